/*
 * Holds one article record: its id, a UserInfo, a display time string, an HTML string, a song id,
 * tag info, type id and name, like and favourite flags, a TingInfo, images, a topic, share data,
 * comments and counters. Every field starts at its Java default (null, false or 0) and changes
 * only through its setter. Getters return the stored reference, so a caller that edits a returned
 * list edits this object's list. Serialization comes from BaseBean and succeeds only if each
 * non-null referenced object is itself Serializable.
 */
package com.zennovia.client.model;

import java.util.List;

public class ArticleInfo extends BaseBean {
    private String contentid;
    private UserInfo userinfo;
    private String addtime_f;
    private String html;
    private String songid;
    private TagInfo tag_info;
    private String typename;
    /**
     * islike and isfav start false, so an object built without calling their setters reads as
     * neither liked nor favourited.
     */
    private boolean islike;
    private boolean isfav;
    private TingInfo tingInfo;
    private List<ImageInfo> imglist;
    private TopicInfo topicInfo;
    private ShareInfo shareinfo;
    private List<CommentInfo> commentlist;
    private CounterListInfo counterList;
    /**
     * typeid is an int that reads 0 until set, while typename is a separate String; no code here
     * keeps the two in agreement.
     */
    private int typeid;

    public TagInfo getTag_info() {
        return tag_info;
    }

    public void setTag_info(TagInfo tag_info) {
        this.tag_info = tag_info;
    }

    public TingInfo getTingInfo() {
        return tingInfo;
    }

    public void setTingInfo(TingInfo tingInfo) {
        this.tingInfo = tingInfo;
    }

    /**
     * For a boolean property named isfav, the JavaBeans rule of "is" plus the capitalised name
     * gives isIsfav.
     */
    public boolean isIsfav() {
        return isfav;
    }

    public void setIsfav(boolean isfav) {
        this.isfav = isfav;
    }

    public ShareInfo getShareinfo() {
        return shareinfo;
    }

    public void setShareinfo(ShareInfo shareinfo) {
        this.shareinfo = shareinfo;
    }

    public String getSongid() {
        return songid;
    }

    public void setSongid(String songid) {
        this.songid = songid;
    }

    public String getAddtime_f() {
        return addtime_f;
    }

    public void setAddtime_f(String addtime_f) {
        this.addtime_f = addtime_f;
    }

    public List<CommentInfo> getCommentlist() {
        return commentlist;
    }

    public void setCommentlist(List<CommentInfo> commentlist) {
        this.commentlist = commentlist;
    }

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

    public CounterListInfo getCounterList() {
        return counterList;
    }

    public void setCounterList(CounterListInfo counterList) {
        this.counterList = counterList;
    }

    public boolean isIslike() {
        return islike;
    }

    public void setIslike(boolean islike) {
        this.islike = islike;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public List<ImageInfo> getImglist() {
        return imglist;
    }

    /**
     * Stores the given list by reference, so later changes the caller makes to that list show
     * through getImglist.
     */
    public void setImglist(List<ImageInfo> imglist) {
        this.imglist = imglist;
    }

    public TopicInfo getTopicInfo() {
        return topicInfo;
    }

    public void setTopicInfo(TopicInfo topicInfo) {
        this.topicInfo = topicInfo;
    }

    public int getTypeid() {
        return typeid;
    }

    public void setTypeid(int typeid) {
        this.typeid = typeid;
    }

    public String getTypename() {
        return typename;
    }

    public void setTypename(String typename) {
        this.typename = typename;
    }
}
