/*
 * Holds one paragraph of edited content: its text plus imageUrl and localUrl strings, each with a
 * getter and setter.
 */
package com.zennovia.client.model;

/**
 * 图文编辑中的一段.
 */
public class GraphicInfo extends BaseInfo {

    /**
     * Starts non-null, so getContent can be used without a null check until setContent(null) is
     * called.
     */
    private String content = "";

    private String imageUrl;

    private String localUrl;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }
}
