/*
 * Describes a radio channel through plain accessors: an id, a title, a description and guide text,
 * three image strings, counts for plays, subscribers and music visits, a subscribed flag and the
 * owner's UserInfo.
 */
package com.zennovia.client.model;

/**
 * 电台信息.
 */
public class RadioInfo extends BaseInfo {

    private String id;

    private String title;

    private String desc;

    private String guide;

    private String coverimg;

    private String baseimg;

    private String userimg;

    /**
     * plays is a long while the other counters are ints, so it can hold values past
     * Integer.MAX_VALUE (2,147,483,647).
     */
    private long plays;

    private int subscribes;

    private int musicvisitnum;

    /**
     * An int rather than a boolean, so it holds whatever number was set, 0 if none; this class
     * gives no meaning to any value.
     */
    private int isSubscribed;

    /**
     * Holds a reference to a nested UserInfo; the getter returns that same object, and it is null
     * until set.
     */
    private UserInfo userinfo;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getGuide() {
        return guide;
    }

    public void setGuide(String guide) {
        this.guide = guide;
    }

    public String getCoverimg() {
        return coverimg;
    }

    public void setCoverimg(String coverimg) {
        this.coverimg = coverimg;
    }

    public String getBaseimg() {
        return baseimg;
    }

    public void setBaseimg(String baseimg) {
        this.baseimg = baseimg;
    }

    public String getUserimg() {
        return userimg;
    }

    public void setUserimg(String userimg) {
        this.userimg = userimg;
    }

    public long getPlays() {
        return plays;
    }

    public void setPlays(long plays) {
        this.plays = plays;
    }

    public int getSubscribes() {
        return subscribes;
    }

    public void setSubscribes(int subscribes) {
        this.subscribes = subscribes;
    }

    public int getMusicvisitnum() {
        return musicvisitnum;
    }

    public void setMusicvisitnum(int musicvisitnum) {
        this.musicvisitnum = musicvisitnum;
    }

    public int getIsSubscribed() {
        return isSubscribed;
    }

    public void setIsSubscribed(int isSubscribed) {
        this.isSubscribed = isSubscribed;
    }

    public UserInfo getUserinfo() {
        return userinfo;
    }

    public void setUserinfo(UserInfo userinfo) {
        this.userinfo = userinfo;
    }
}
