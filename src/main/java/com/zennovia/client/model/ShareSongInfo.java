/*
 * Carries a song's title, singer and cover as three strings, read and written through plain
 * accessors; all are null until set.
 */
package com.zennovia.client.model;

/**
 * 分享歌曲时附带的信息.
 */
public class ShareSongInfo extends BaseInfo {

    private String title;

    private String singer;

    private String cover;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSinger() {
        return singer;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }
}
