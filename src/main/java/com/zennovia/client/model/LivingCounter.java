/*
 * Holds two int counts, online and sum, read and written through getters and setters; both read 0
 * until set and are stored as given.
 */
package com.zennovia.client.model;

/**
 * 直播在线人数.
 */
public class LivingCounter extends BaseInfo {

    private int online;

    private int sum;

    public int getOnline() {
        return online;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public int getSum() {
        return sum;
    }

    public void setSum(int sum) {
        this.sum = sum;
    }
}
