/*
 * Holds two int counts, like and comment, each read and written through its own getter and setter;
 * both read 0 until set.
 */
package com.zennovia.client.model;

/**
 * 计数.
 */
public class CounterListInfo extends BaseInfo {

    private int like;

    private int comment;

    public int getLike() {
        return like;
    }

    public void setLike(int like) {
        this.like = like;
    }

    public int getComment() {
        return comment;
    }

    public void setComment(int comment) {
        this.comment = comment;
    }
}
