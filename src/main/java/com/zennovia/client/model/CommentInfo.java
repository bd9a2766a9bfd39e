/*
 * Describes a comment that can nest: replyTo points at another CommentInfo and replyList holds
 * more of them, so comments can form a chain or a tree. Every field is set and read without
 * checks, and lists and nested objects are stored exactly as they were passed in.
 */
package com.zennovia.client.model;

import java.util.List;

/**
 * 评论信息.
 */
public class CommentInfo extends BaseInfo {

    private String id;

    private String contentid;

    private String content;

    private long addtime;

    private int goods;

    /**
     * isGood is an int, not a boolean, so any number can be stored in it. goods is a separate int
     * that this code does not tie to isGood.
     */
    private int isGood;

    private String voice;

    /**
     * voice and mp3Time are both plain Strings, and mp3Time is neither parsed nor checked here.
     */
    private String mp3Time;

    /**
     * images and replyList are null, not empty, until they are set, so callers must check for null
     * before they iterate.
     */
    private List<String> images;

    private UserInfo userinfo;

    private UserInfo replyUserinfo;

    /**
     * Nothing stops replyTo or replyList from referring back to this object, so a recursive walk
     * over the replies can loop forever.
     */
    private CommentInfo replyTo;

    private List<CommentInfo> replyList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContentid() {
        return contentid;
    }

    public void setContentid(String contentid) {
        this.contentid = contentid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getAddtime() {
        return addtime;
    }

    public void setAddtime(long addtime) {
        this.addtime = addtime;
    }

    public int getGoods() {
        return goods;
    }

    public void setGoods(int goods) {
        this.goods = goods;
    }

    public int getIsGood() {
        return isGood;
    }

    public void setIsGood(int isGood) {
        this.isGood = isGood;
    }

    public String getVoice() {
        return voice;
    }

    public void setVoice(String voice) {
        this.voice = voice;
    }

    public String getMp3Time() {
        return mp3Time;
    }

    public void setMp3Time(String mp3Time) {
        this.mp3Time = mp3Time;
    }

    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public UserInfo getUserinfo() {
        return userinfo;
    }

    public void setUserinfo(UserInfo userinfo) {
        this.userinfo = userinfo;
    }

    public UserInfo getReplyUserinfo() {
        return replyUserinfo;
    }

    public void setReplyUserinfo(UserInfo replyUserinfo) {
        this.replyUserinfo = replyUserinfo;
    }

    public CommentInfo getReplyTo() {
        return replyTo;
    }

    public void setReplyTo(CommentInfo replyTo) {
        this.replyTo = replyTo;
    }

    public List<CommentInfo> getReplyList() {
        return replyList;
    }

    public void setReplyList(List<CommentInfo> replyList) {
        this.replyList = replyList;
    }
}
