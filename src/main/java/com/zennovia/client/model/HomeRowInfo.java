/*
 * Holds one row entry of the home page as five string fields, text, summary, image, plus and url,
 * each with a getter and setter; all start null and are stored exactly as passed in.
 */
package com.zennovia.client.model;

/**
 * 首页行内条目.
 */
public class HomeRowInfo extends BaseInfo {

    private String text;

    private String summary;

    private String image;

    private String plus;

    private String url;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getPlus() {
        return plus;
    }

    public void setPlus(String plus) {
        this.plus = plus;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
