/*
 * Holds an img string, a url string and an int topicUsers, all set and read without checks.
 * topicUsers is 0 until it is set.
 */
package com.zennovia.client.model;

/**
 * 轮播图.
 */
public class CarouselInfo extends BaseInfo {

    private String img;

    private String url;

    private int topicUsers;

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getTopicUsers() {
        return topicUsers;
    }

    public void setTopicUsers(int topicUsers) {
        this.topicUsers = topicUsers;
    }
}
