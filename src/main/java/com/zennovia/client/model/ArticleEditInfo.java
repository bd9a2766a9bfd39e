/*
 * Holds a title, a content string and a songid, all Strings with plain getters and setters.
 * Nothing is checked, so each one stays null until it is set.
 */
package com.zennovia.client.model;

/**
 * 待编辑的文章.
 */
public class ArticleEditInfo extends BaseInfo {

    private String title;

    private String content;

    private String songid;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSongid() {
        return songid;
    }

    public void setSongid(String songid) {
        this.songid = songid;
    }
}
