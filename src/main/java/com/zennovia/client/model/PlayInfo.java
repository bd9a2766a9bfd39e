/*
 * Holds the data for one playable audio item: ids, image and audio addresses, userinfo and
 * authorinfo users, title, radio fields, like and favourite state, a list of more items, share
 * data and several counts. Each setter replaces one field with no checks, and getters return
 * references, so lists and users are shared with callers.
 */
package com.zennovia.client.model;

import java.io.Serializable;
import java.util.List;

/**
 * Names Serializable itself, so PlayInfo is serializable whatever TingInfo declares; with no
 * serialVersionUID here, the JVM computes one from the class shape, so any field change alters it.
 * Serialization still fails if a non-null field such as userinfo or moreting holds an object that
 * is not Serializable.
 */
public class PlayInfo extends TingInfo implements Serializable {
    /**
     * 播放的id
     */
    private String tingid;
    /**
     * 图片的地址
     */
    private String imgUrl;
    /**
     * 音频资源的地址
     */
    private String musicUrl;
    /**
     * 主播
     */
    private UserInfo userinfo;
    /**
     * 标题
     */
    private String title;
    /**
     * 电台id
     */
    private String radioid;
    /**
     * 电台名字
     */
    private String radioname;
    /**
     * 是否喜欢
     */
    private boolean islike;
    /**
     * 是否收藏。
     */
    private boolean isfav;
    /**
     * 其他的声音
     */
    private List<PlayMoreInfo> moreting;
    /**
     * 分享实体
     */
    private ShareInfo shareinfo;
    /**
     * 评论数量
     */
    private int comment;

    /**
     * ting_contentid is a String kept apart from tingid; nothing here links the two.
     */
    private String ting_contentid;
    /**
     * musicvisitnum and goodnum hold counts as Strings, so they start null and need parsing before
     * arithmetic, unlike the int comment and like fields.
     */
    private String musicvisitnum;
    private String goodnum;
    private String sharepic;
    private String webview_url;
    /**
     * sharepic, sharetext and shareurl are separate from the shareinfo object; no code here copies
     * values between them.
     */
    private String sharetext;
    private String shareurl;
    /**
     * like is an int while islike is a boolean; setLike and setIslike each change only their own
     * field, so the two can disagree.
     */
    private int like;
    /**
     * authorinfo is a second UserInfo next to userinfo and stays null until setAuthorinfo runs.
     */
    private UserInfo authorinfo;
    public boolean isIsfav() {
        return isfav;
    }

    public void setIsfav(boolean isfav) {
        this.isfav = isfav;
    }

    public int getLike() {
        return like;
    }

    public void setLike(int like) {
        this.like = like;
    }

    public ShareInfo getShareinfo() {
        return shareinfo;
    }

    public void setShareinfo(ShareInfo shareinfo) {
        this.shareinfo = shareinfo;
    }

    public int getComment() {
        return comment;
    }

    public void setComment(int comment) {
        this.comment = comment;
    }

    public boolean isIslike() {
        return islike;
    }

    public void setIslike(boolean islike) {
        this.islike = islike;
    }

    public List<PlayMoreInfo> getMoreting() {
        return moreting;
    }

    /**
     * Stores the caller's list itself, so later edits to it show through getMoreting.
     */
    public void setMoreting(List<PlayMoreInfo> moreting) {
        this.moreting = moreting;
    }

    public String getRadioid() {
        return radioid;
    }

    public void setRadioid(String radioid) {
        this.radioid = radioid;
    }

    public String getRadioname() {
        return radioname;
    }

    public void setRadioname(String radioname) {
        this.radioname = radioname;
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

    public String getTingid() {
        return tingid;
    }

    public void setTingid(String tingid) {
        this.tingid = tingid;
    }

    public String getTing_contentid() {
        return ting_contentid;
    }

    public void setTing_contentid(String ting_contentid) {
        this.ting_contentid = ting_contentid;
    }



    public String getMusicvisitnum() {
        return musicvisitnum;
    }

    public void setMusicvisitnum(String musicvisitnum) {
        this.musicvisitnum = musicvisitnum;
    }

    public String getGoodnum() {
        return goodnum;
    }

    public void setGoodnum(String goodnum) {
        this.goodnum = goodnum;
    }

    public String getSharepic() {
        return sharepic;
    }

    public void setSharepic(String sharepic) {
        this.sharepic = sharepic;
    }

    public String getWebview_url() {
        return webview_url;
    }

    public void setWebview_url(String webview_url) {
        this.webview_url = webview_url;
    }

    public String getSharetext() {
        return sharetext;
    }

    public void setSharetext(String sharetext) {
        this.sharetext = sharetext;
    }

    public String getShareurl() {
        return shareurl;
    }

    public void setShareurl(String shareurl) {
        this.shareurl = shareurl;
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
}
