/*
 * Holds a special's id and name with a cafe name, as three plain strings that are null until set.
 * The accessors keep the underscored field names.
 */
package com.zennovia.client.model;

public class SpecialInfo extends BaseInfo {
    private String cafe_name;
    private String special_id;
    private String special_name;

    public String getSpecial_name() {
        return special_name;
    }

    public void setSpecial_name(String special_name) {
        this.special_name = special_name;
    }

    public String getSpecial_id() {
        return special_id;
    }

    public void setSpecial_id(String special_id) {
        this.special_id = special_id;
    }

    public String getCafe_name() {
        return cafe_name;
    }

    public void setCafe_name(String cafe_name) {
        this.cafe_name = cafe_name;
    }
}
