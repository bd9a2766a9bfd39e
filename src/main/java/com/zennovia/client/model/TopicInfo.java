/*
 * Describes a topic with its content id, title, body text, cover image and group name as strings,
 * and a comment count as an int.
 */
package com.zennovia.client.model;

/**
 * 话题信息.
 */
public class TopicInfo extends BaseInfo {

    private String contentid;

    private String title;

    /**
     * content holds text as a plain String, unlike the nested ContentInfo objects in other models;
     * its getter and setter take and return strings.
     */
    private String content;

    private String coverimg;

    private String groupname;

    /**
     * commentnum defaults to 0, and nothing here checks its sign.
     */
    private int commentnum;

    public String getContentid() {
        return contentid;
    }

    public void setContentid(String contentid) {
        this.contentid = contentid;
    }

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

    public String getCoverimg() {
        return coverimg;
    }

    public void setCoverimg(String coverimg) {
        this.coverimg = coverimg;
    }

    public String getGroupname() {
        return groupname;
    }

    public void setGroupname(String groupname) {
        this.groupname = groupname;
    }

    public int getCommentnum() {
        return commentnum;
    }

    public void setCommentnum(int commentnum) {
        this.commentnum = commentnum;
    }
}
