/*
 * Describes one subscription through plain getters and setters: two string ids, an int type,
 * counts of subscribers and new items, and a nested ContentInfo.
 */
package com.zennovia.client.model;

/**
 * 订阅信息.
 */
public class SubscriptionInfo extends BaseInfo {

    private String id;

    /**
     * sid is held apart from id; nothing here derives one from the other.
     */
    private String sid;

    private int type;

    private int subscribes;

    private int newsNum;

    /**
     * The nested content is null until set, and the getter returns that same object.
     */
    private ContentInfo content;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSubscribes() {
        return subscribes;
    }

    public void setSubscribes(int subscribes) {
        this.subscribes = subscribes;
    }

    public int getNewsNum() {
        return newsNum;
    }

    public void setNewsNum(int newsNum) {
        this.newsNum = newsNum;
    }

    public ContentInfo getContent() {
        return content;
    }

    public void setContent(ContentInfo content) {
        this.content = content;
    }
}
