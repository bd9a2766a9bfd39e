/*
 * Wraps a single url string behind a getter and setter.
 */
package com.zennovia.client.model;

/**
 * 上传后返回的地址.
 */
public class UrlInfo extends BaseInfo {

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
