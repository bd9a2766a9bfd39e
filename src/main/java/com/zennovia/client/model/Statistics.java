/*
 * Collects six int values for an item through plain accessors: a like count, an isLike value,
 * counts of comments, forwards and views, and hideBottom.
 */
package com.zennovia.client.model;

/**
 * 统计信息（评论/点赞）.
 */
public class Statistics extends BaseInfo {

    private int like;

    /**
     * isLike and hideBottom are ints, not booleans; this class gives no meaning to their values,
     * and each reads 0 until set.
     */
    private int isLike;

    private int comments;

    private int forward;

    private int view;

    private int hideBottom;

    public int getLike() {
        return like;
    }

    public void setLike(int like) {
        this.like = like;
    }

    public int getIsLike() {
        return isLike;
    }

    public void setIsLike(int isLike) {
        this.isLike = isLike;
    }

    public int getComments() {
        return comments;
    }

    public void setComments(int comments) {
        this.comments = comments;
    }

    public int getForward() {
        return forward;
    }

    public void setForward(int forward) {
        this.forward = forward;
    }

    public int getView() {
        return view;
    }

    public void setView(int view) {
        this.view = view;
    }

    public int getHideBottom() {
        return hideBottom;
    }

    public void setHideBottom(int hideBottom) {
        this.hideBottom = hideBottom;
    }
}
