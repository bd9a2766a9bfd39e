/*
 * Pairs the unread like count with the unread comment count, each in its own detail object. Unlike
 * the other models here, it does not extend BaseInfo.
 */
package com.zennovia.client.model;

public class UnreadCountInfo {
    private UnreadCountDetailInfo like;// 点赞未读数量
    private UnreadCountDetailInfo comment;// 评论未读数量

    public UnreadCountDetailInfo getLike() {
        return like;
    }

    public void setLike(UnreadCountDetailInfo like) {
        this.like = like;
    }

    public UnreadCountDetailInfo getComment() {
        return comment;
    }

    public void setComment(UnreadCountDetailInfo comment) {
        this.comment = comment;
    }
}
