/*
 * Groups several message categories, each in its own MessageInfo slot with a getter and setter.
 * The slots are independent, start as null and are stored by reference, so a caller must
 * null-check a category before reading it.
 */
package com.zennovia.client.model;

/**
 * 消息盒子.
 * 
 */
public class MessageBoxInfo extends BaseInfo {

    private MessageInfo fans;

    private MessageInfo comment;

    private MessageInfo contain;

    private MessageInfo like;

    // 推荐（我发出的）
    private MessageInfo manuscriptSent;

    // 收到的稿件（推荐）
    private MessageInfo manuscriptReceived;
    
    /**
     * subscribers has no link in code to fans; both are separate MessageInfo slots that are filled
     * independently.
     */
    private MessageInfo subscribers;

    public MessageInfo getSubscribers() {
        return subscribers;
    }

    public void setSubscribers(MessageInfo subscribers) {
        this.subscribers = subscribers;
    }

    /**
     * Sent and received manuscripts are two separate slots, and setting one never fills the other.
     */
    public MessageInfo getManuscriptSent() {
        return manuscriptSent;
    }

    public void setManuscriptSent(MessageInfo manuscriptSent) {
        this.manuscriptSent = manuscriptSent;
    }

    public MessageInfo getManuscriptReceived() {
        return manuscriptReceived;
    }

    public void setManuscriptReceived(MessageInfo manuscriptReceived) {
        this.manuscriptReceived = manuscriptReceived;
    }

    public MessageInfo getLike() {
        return like;
    }

    public void setLike(MessageInfo like) {
        this.like = like;
    }

    public MessageInfo getComment() {
        return comment;
    }

    public void setComment(MessageInfo comment) {
        this.comment = comment;
    }

    public MessageInfo getContain() {
        return contain;
    }

    public void setContain(MessageInfo contain) {
        this.contain = contain;
    }

    public MessageInfo getFans() {
        return fans;
    }

    public void setFans(MessageInfo fans) {
        this.fans = fans;
    }

}
