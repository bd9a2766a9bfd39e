/*
 * Holds one suggested user as strings, an int status and a list of TingInfo, each with a getter
 * and setter, extending BaseInfo.
 */
package com.zennovia.client.model;

import java.util.List;

/**
 * 推荐用户.
 */
public class OtherUser extends BaseInfo {

    /**
     * id and uid are separate fields; nothing here ties one to the other.
     */
    private String id;

    private String uid;

    private String uname;

    private String icon;

    private String desc;

    private int status;

    /**
     * tings starts null and is returned by reference, so callers must check for null before
     * iterating.
     */
    private List<TingInfo> tings;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<TingInfo> getTings() {
        return tings;
    }

    public void setTings(List<TingInfo> tings) {
        this.tings = tings;
    }
}
