/*
 * Holds a single picurl string, null until setPicurl is called.
 */
package com.zennovia.client.model;

/**
 * 封面图片.
 */
public class PhotoInfo extends BaseInfo {
    private String picurl;

    public String getPicurl() {
        return picurl;
    }

    public void setPicurl(String picurl) {
        this.picurl = picurl;
    }
}
