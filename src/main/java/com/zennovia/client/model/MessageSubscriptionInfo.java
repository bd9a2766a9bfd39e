/*
 * Holds one subscription record as a plain bean: an id, an integer type, the subscribing user, the
 * original author, and the serial and radio items it points to. Each getter returns the stored
 * reference unchanged, and nothing is checked or copied.
 */
package com.zennovia.client.model;

public class MessageSubscriptionInfo extends BaseInfo {
    private String id;
    private int type;// 订阅类型
    private UserInfo subscriber;// 订阅用户信息
    private UserInfo author;//原始用户
    private CollInfo collInfo;// 连载相关信息

    /**
     * A boxed Long, unlike the other number field. It stays null until set, so unboxing
     * getAddtime() into a long would throw NullPointerException.
     */
    private Long addtime; // 订阅时间

    private RadioInfo radioInfo;

    public RadioInfo getRadioInfo() {
        return radioInfo;
    }

    public void setRadioInfo(RadioInfo radioInfo) {
        this.radioInfo = radioInfo;
    }

    public Long getAddtime() {
        return addtime;
    }

    public void setAddtime(Long addtime) {
        this.addtime = addtime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public UserInfo getSubscriber() {
        return subscriber;
    }

    public void setSubscriber(UserInfo subscriber) {
        this.subscriber = subscriber;
    }

    public UserInfo getAuthor() {
        return author;
    }

    public void setAuthor(UserInfo author) {
        this.author = author;
    }

    public CollInfo getCollInfo() {
        return collInfo;
    }

    public void setCollInfo(CollInfo collInfo) {
        this.collInfo = collInfo;
    }

}
