/*
 * Holds one comment message: a content id, two users in userinfo and reuserinfo, a display time,
 * text, a SummaryInfo and a CommentExtInfo. Each setter stores its value unchecked, and getters
 * hand back the same objects, so changes made through them show here.
 */
package com.zennovia.client.model;

public class MessageCommentInfo extends BaseBean {
    private String contentid;
    private UserInfo userinfo;
    private UserInfo reuserinfo;
    private String addtime_f;
    private String content;
    private SummaryInfo summary;
    /**
     * commentExt stays null until set, so reading its ctype or recid through getCommentExt needs a
     * null check first to avoid a NullPointerException.
     */
    private CommentExtInfo commentExt;

    public String getContentid() {
        return contentid;
    }

    public void setContentid(String contentid) {
        this.contentid = contentid;
    }

    public UserInfo getUserinfo() {
        return userinfo;
    }

    public void setUserinfo(UserInfo userinfo) {
        this.userinfo = userinfo;
    }

    public UserInfo getReuserinfo() {
        return reuserinfo;
    }

    public void setReuserinfo(UserInfo reuserinfo) {
        this.reuserinfo = reuserinfo;
    }

    public String getAddtime_f() {
        return addtime_f;
    }

    public void setAddtime_f(String addtime_f) {
        this.addtime_f = addtime_f;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public SummaryInfo getSummary() {
        return summary;
    }

    public void setSummary(SummaryInfo summary) {
        this.summary = summary;
    }

    public CommentExtInfo getCommentExt() {
        return commentExt;
    }

    public void setCommentExt(CommentExtInfo commentExt) {
        this.commentExt = commentExt;
    }
}
