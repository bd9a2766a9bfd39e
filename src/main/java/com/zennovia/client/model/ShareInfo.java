/*
 * Bundles what a share needs as five strings: an id, a title, text, a picture and a url, each with
 * a getter and setter.
 */
package com.zennovia.client.model;

/**
 * 分享信息.
 */
public class ShareInfo extends BaseInfo {

    /**
     * None of the setters checks a value or derives one field from another, so each field must be
     * filled on its own; unset fields stay null.
     */
    private String shareId;

    private String title;

    private String text;

    private String pic;

    private String url;

    public String getShareId() {
        return shareId;
    }

    public void setShareId(String shareId) {
        this.shareId = shareId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
