/*
 * Holds an img string and a text string, both stored without any checks and null until they are
 * set.
 */
package com.zennovia.client.model;

/**
 * 内容头部信息.
 */
public class ContentHeader extends BaseInfo {

    private String img;

    private String text;

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
