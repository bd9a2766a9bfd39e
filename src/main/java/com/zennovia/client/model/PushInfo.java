/*
 * Holds a pushed message as an int type code and a string id, each read and written through plain
 * accessors.
 */
package com.zennovia.client.model;

/**
 * 推送消息.
 */
public class PushInfo extends BaseInfo {

    private int type;

    private String id;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
