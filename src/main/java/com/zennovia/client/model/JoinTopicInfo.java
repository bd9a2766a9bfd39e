/*
 * Holds one joined-topic record: its own id, the topicid and topicTitle, the content and an
 * addtime, each with a getter and setter.
 */
package com.zennovia.client.model;

/**
 * 我参与的话题.
 */
public class JoinTopicInfo extends BaseInfo {

    /**
     * id and topicid are separate fields; setting one leaves the other unchanged.
     */
    private String id;

    private String topicid;

    private String topicTitle;

    private String content;

    private long addtime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTopicid() {
        return topicid;
    }

    public void setTopicid(String topicid) {
        this.topicid = topicid;
    }

    public String getTopicTitle() {
        return topicTitle;
    }

    public void setTopicTitle(String topicTitle) {
        this.topicTitle = topicTitle;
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
}
