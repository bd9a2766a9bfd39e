/*
 * Models one radio item: its identifiers (content, radio and talk ids), media and page URLs, title
 * and text, counts for comments, likes and plays, an integer like flag, and the linked serial,
 * share, creator and author records. Every member is stored and returned as given, and none is
 * worked out from another. The creator and the author are separate UserInfo fields, so the same
 * user may appear in both.
 */
package com.zennovia.client.model;

public class TingInfo extends BaseInfo {

    private String contentid;
    private String tingid;
    private String imgUrl;
    private String musicUrl;
    private String webview_url;
    private String title;
    private String text;
    private long addtime;
    private long comments;
    private long likes;
    /**
     * Stored as an int, not a boolean. The class puts no limit on its values.
     */
    private int isLike;
    private long plays;
    private String talkId;

    private CollInfo collInfo;
    /**
     * The accessors for shareinfo, userinfo and authorinfo keep the lowercase "info", so their
     * bean property names are cased differently from collInfo.
     */
    private ShareInfo shareinfo;// 分享信息
    private UserInfo userinfo;// 创建用户
    private UserInfo authorinfo;// 作者信息

    public String getTalkId() {
        return talkId;
    }

    public void setTalkId(String talkId) {
        this.talkId = talkId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public CollInfo getCollInfo() {
        return collInfo;
    }

    public void setCollInfo(CollInfo collInfo) {
        this.collInfo = collInfo;
    }

    public long getAddtime() {
        return addtime;
    }

    public void setAddtime(long addtime) {
        this.addtime = addtime;
    }

    public String getContentid() {
        return contentid;
    }

    public void setContentid(String contentid) {
        this.contentid = contentid;
    }

    public String getTingid() {
        return tingid;
    }

    public void setTingid(String tingid) {
        this.tingid = tingid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getMusicUrl() {
        return musicUrl;
    }

    public void setMusicUrl(String musicUrl) {
        this.musicUrl = musicUrl;
    }

    public String getWebview_url() {
        return webview_url;
    }

    public void setWebview_url(String webview_url) {
        this.webview_url = webview_url;
    }

    public int getIsLike() {
        return isLike;
    }

    public void setIsLike(int isLike) {
        this.isLike = isLike;
    }

    public long getComments() {
        return comments;
    }

    public void setComments(long comments) {
        this.comments = comments;
    }

    public long getLikes() {
        return likes;
    }

    public void setLikes(long likes) {
        this.likes = likes;
    }

    public long getPlays() {
        return plays;
    }

    public void setPlays(long plays) {
        this.plays = plays;
    }

    /**
     * This overloads setLikes(long). A call with an int argument binds here and is widened into
     * the same long field, so both setters overwrite one count: setLikes(5) and setLikes(5L) both
     * leave likes at 5.
     */
    public void setLikes(int count) {
        this.likes = count;
    }

    public UserInfo getUserinfo() {
        return userinfo;
    }

    public void setUserinfo(UserInfo userinfo) {
        this.userinfo = userinfo;
    }

    public UserInfo getAuthorinfo() {
        return authorinfo;
    }

    public void setAuthorinfo(UserInfo authorinfo) {
        this.authorinfo = authorinfo;
    }

    public ShareInfo getShareinfo() {
        return shareinfo;
    }

    public void setShareinfo(ShareInfo shareinfo) {
        this.shareinfo = shareinfo;
    }
}
