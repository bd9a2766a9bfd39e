/*
 * Holds one entry with title, text, author, img, audio and video strings, a daily count and a
 * nested ShareInfo, each read and written through a getter and setter; nothing is derived.
 */
package com.zennovia.client.model;

/**
 * 静（安静一刻）内容.
 */
public class JingInfo extends BaseInfo {

    private String title;

    private String text;

    private String author;

    private String img;

    private String audio;

    private String video;

    /**
     * today_count reads 0 until set; its getter and setter keep the underscore, as getToday_count
     * and setToday_count.
     */
    private int today_count;

    /**
     * shareinfo starts null and is returned by reference.
     */
    private ShareInfo shareinfo;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public int getToday_count() {
        return today_count;
    }

    public void setToday_count(int today_count) {
        this.today_count = today_count;
    }

    public ShareInfo getShareinfo() {
        return shareinfo;
    }

    public void setShareinfo(ShareInfo shareinfo) {
        this.shareinfo = shareinfo;
    }
}
