/*
 * Describes a tag through plain accessors: its text, a description, image and cover strings, a
 * count and two official flags.
 */
package com.zennovia.client.model;

/**
 * 标签信息.
 */
public class TagInfo extends BaseInfo {

    private String tag;

    private String desc;

    private String img;

    private String cover;

    private int count;

    /**
     * offical and tag_offical are two independent booleans, both false until set; their accessors
     * keep the field names as spelled, including the underscore in isTag_offical and
     * setTag_offical.
     */
    private boolean offical;

    private boolean tag_offical;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isOffical() {
        return offical;
    }

    public void setOffical(boolean offical) {
        this.offical = offical;
    }

    public boolean isTag_offical() {
        return tag_offical;
    }

    public void setTag_offical(boolean tag_offical) {
        this.tag_offical = tag_offical;
    }
}
