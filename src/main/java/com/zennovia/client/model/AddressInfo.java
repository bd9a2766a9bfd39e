/*
 * Holds six String fields with plain getters and setters and no checks, so every field stays null
 * until it is set. The fields are name, phone, prov, city, district and desc.
 */
package com.zennovia.client.model;

/**
 * 收货地址.
 */
public class AddressInfo extends BaseInfo {

    private String name;

    private String phone;

    /**
     * prov, city and district are separate strings, and nothing checks their format or that they
     * agree with each other.
     */
    private String prov;

    private String city;

    private String district;

    private String desc;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getProv() {
        return prov;
    }

    public void setProv(String prov) {
        this.prov = prov;
    }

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

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
