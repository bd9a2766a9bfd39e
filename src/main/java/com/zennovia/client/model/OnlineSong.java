package com.zennovia.client.model;

/**
 * 歌曲信息: the music service's song (the SDK's OnlineSong, whose listen file is given as a playable link) with
 * the post it belongs to, its chat room and whether the reader likes it.
 */
public class OnlineSong extends com.selvanix.sdk.entities.OnlineSong {

    private String contentId;

    private String talkId;

    private boolean like;

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getTalkId() {
        return talkId;
    }

    public void setTalkId(String talkId) {
        this.talkId = talkId;
    }

    public boolean isLike() {
        return like;
    }

    public void setLike(boolean like) {
        this.like = like;
    }
}
