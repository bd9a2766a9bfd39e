/*
 * Holds total and unread counts as ints that read 0 until set and are stored as given.
 */
package com.zennovia.client.model;

/**
 * 消息计数.
 */
public class MessageInfo extends BaseInfo {

    private int total;

    private int unread;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getUnread() {
        return unread;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }
}
