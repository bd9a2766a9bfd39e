/*
 * Holds one home-page head entry as strings plus a nested CollInfo and Statistics, each with a
 * getter and setter, extending BaseInfo; nothing is derived or checked.
 */
package com.zennovia.client.model;

/**
 * 首页头部/推荐条目.
 */
public class HomeHeadInfo extends BaseInfo {

    private String title;

    private String summary;

    private String desc;

    private String cover;

    private String url;

    private String detail;

    /**
     * collinfo and statistics start null and are returned by reference. A caller must check them
     * before reading their fields, and changes made through them show in this object.
     */
    private CollInfo collinfo;

    private Statistics statistics;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public CollInfo getCollinfo() {
        return collinfo;
    }

    public void setCollinfo(CollInfo collinfo) {
        this.collinfo = collinfo;
    }

    public Statistics getStatistics() {
        return statistics;
    }

    public void setStatistics(Statistics statistics) {
        this.statistics = statistics;
    }
}
