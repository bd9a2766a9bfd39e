/*
 * Holds one submission record as plain fields, each with a getter and setter, extending BaseInfo.
 * Nothing is computed or checked, and the nested tingInfo and collInfo are kept by reference.
 */
package com.zennovia.client.model;

/**
 * 投稿信息.
 */
public class ContributeInfo extends BaseInfo {

    private String id;

    private String name;

    private String desc;

    /**
     * addTime is a long stored as given; it reads 0 when never set.
     */
    private long addTime;

    private TingInfo tingInfo;

    private int type;

    /**
     * sortId and status are strings, unlike type, which is an int; none of the three is checked
     * against a set of allowed values.
     */
    private String sortId;

    private String status;

    private CollInfo collInfo;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public TingInfo getTingInfo() {
        return tingInfo;
    }

    public void setTingInfo(TingInfo tingInfo) {
        this.tingInfo = tingInfo;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSortId() {
        return sortId;
    }

    public void setSortId(String sortId) {
        this.sortId = sortId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public CollInfo getCollInfo() {
        return collInfo;
    }

    public void setCollInfo(CollInfo collInfo) {
        this.collInfo = collInfo;
    }
}
