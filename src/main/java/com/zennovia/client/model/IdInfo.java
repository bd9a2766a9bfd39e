/*
 * Holds a single string id, null until setId is called.
 */
package com.zennovia.client.model;

/**
 * 仅含ID的返回.
 */
public class IdInfo extends BaseInfo {

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
