/*
 * Holds a launch image as three strings: the image, a description and a url, with a getter and
 * setter for each; each stays null until set.
 */
package com.zennovia.client.model;

/**
 * 启动图.
 */
public class ScreenImageInfo extends BaseInfo {

    private String img;

    private String desc;

    private String url;

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
