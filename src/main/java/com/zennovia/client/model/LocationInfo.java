/*
 * Holds one place as city, district and detail strings plus latitude and longitude doubles, with
 * getters and setters, extending BaseInfo.
 */
package com.zennovia.client.model;

/**
 * 位置信息.
 */
public class LocationInfo extends BaseInfo {

    private String city;

    private String district;

    private String detail;

    /**
     * Latitude and longitude are not range-checked, and both read 0.0 when unset. Since 0.0 is
     * also a valid coordinate, an unset location cannot be told from one at 0.0, 0.0.
     */
    private double latitude;

    private double longitude;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
