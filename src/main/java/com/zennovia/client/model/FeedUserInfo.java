/*
 * Holds one user entry of a feed as plain string, long and int fields with getters and setters,
 * extending BaseInfo; no value is derived or validated.
 */
package com.zennovia.client.model;

/**
 * 动态中的用户信息.
 */
public class FeedUserInfo extends BaseInfo {

    private String desc;

    private String uid;

    private String uname;

    private String icon;

    private String plus;

    private String action;

    /**
     * time is a long stored as given and reads 0 when never set.
     */
    private long time;

    /**
     * isFollowed is an int, not a boolean; any number set is returned unchanged, so callers decide
     * which values count as followed.
     */
    private int isFollowed;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getPlus() {
        return plus;
    }

    public void setPlus(String plus) {
        this.plus = plus;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getIsFollowed() {
        return isFollowed;
    }

    public void setIsFollowed(int isFollowed) {
        this.isFollowed = isFollowed;
    }
}
