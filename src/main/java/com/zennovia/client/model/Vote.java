/*
 * Holds one vote option through plain accessors: an int item number, an int count and a nested
 * VoteDetail with the option's text and image.
 */
package com.zennovia.client.model;

/**
 * 投票选项.
 */
public class Vote extends BaseInfo {

    private int item;

    private int count;

    private VoteDetail detail;

    public int getItem() {
        return item;
    }

    public void setItem(int item) {
        this.item = item;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public VoteDetail getDetail() {
        return detail;
    }

    public void setDetail(VoteDetail detail) {
        this.detail = detail;
    }
}
