/*
 * Holds two strings, day_night and night_day, as given. The names keep their underscores, so the
 * accessors are getDay_night and getNight_day.
 */
package com.zennovia.client.model;

public class DayNightInfo extends BaseInfo {

    private  String day_night;
    private  String night_day;

    public String getDay_night() {
        return day_night;
    }

    public void setDay_night(String day_night) {
        this.day_night = day_night;
    }

    public String getNight_day() {
        return night_day;
    }

    public void setNight_day(String night_day) {
        this.night_day = night_day;
    }
}
