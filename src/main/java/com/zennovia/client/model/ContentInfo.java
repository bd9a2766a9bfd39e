/*
 * Holds one content item as plain fields, each with a getter and setter, extending BaseInfo. No
 * method derives or checks anything: each getter returns what its setter last stored. Primitive
 * fields read 0 until set. Lists and nested objects are held by reference, so changes made through
 * a returned list or object show up in this instance. Only updates is created up front, as an
 * empty ArrayList; every other reference field starts null.
 */
package com.zennovia.client.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 内容信息（文章/话题/音乐/图片等）.
 */
public class ContentInfo extends BaseInfo {

    /**
     * sortid and id are separate string fields; setting one leaves the other unchanged, and both
     * stay null until set.
     */
    private String sortid;

    private String id;

    private String title;

    private String text;

    private String html;

    private String coverimg;

    private String img;

    private String bgimg;

    private String buyurl;

    private String tag;

    /**
     * tagCount and isTag are independent ints; setting one never changes the other, and both read
     * 0 when never set.
     */
    private int tagCount;

    private int isTag;

    private int type;

    /**
     * Held as a long, as is playedtimes, so it takes values beyond the int range used by views,
     * likes and comments; it is stored exactly as the setter received it.
     */
    private long addtime;

    private int minutes;

    private int views;

    private int likes;

    private int comments;

    /**
     * isLike and secret are ints, not booleans, and no code here limits them to 0 and 1, so any
     * number set is returned unchanged.
     */
    private int isLike;

    private int secret;

    private int topicUsers;

    private long playedtimes;

    /**
     * width and height are kept as given and read 0 when never set, so a ratio such as width /
     * height must guard against 0.
     */
    private int width;

    private int height;

    private String voice;

    private String songid;

    /**
     * images and vote start null, unlike updates, so callers must check for null before iterating
     * them.
     */
    private List<String> images;

    private List<Vote> vote;

    private UserInfo userinfo;

    private CollInfo collInfo;

    private ShareInfo shareInfo;

    private TingInfo tingInfo;

    private TodayInfo todayInfo;

    private SongInfo songInfo;

    private OnlineSong onlineSong;

    private String updatetimeStr;

    /**
     * This is the only field given a starting value, a new empty ArrayList for each instance.
     * Until setUpdates replaces it, getUpdates returns a list that can be added to without a null
     * check.
     */
    private List<String> updates = new ArrayList<String>();

    public String getSortid() {
        return sortid;
    }

    public void setSortid(String sortid) {
        this.sortid = sortid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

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

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public String getCoverimg() {
        return coverimg;
    }

    public void setCoverimg(String coverimg) {
        this.coverimg = coverimg;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getBgimg() {
        return bgimg;
    }

    public void setBgimg(String bgimg) {
        this.bgimg = bgimg;
    }

    public String getBuyurl() {
        return buyurl;
    }

    public void setBuyurl(String buyurl) {
        this.buyurl = buyurl;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getTagCount() {
        return tagCount;
    }

    public void setTagCount(int tagCount) {
        this.tagCount = tagCount;
    }

    public int getIsTag() {
        return isTag;
    }

    public void setIsTag(int isTag) {
        this.isTag = isTag;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getAddtime() {
        return addtime;
    }

    public void setAddtime(long addtime) {
        this.addtime = addtime;
    }

    public int getMinutes() {
        return minutes;
    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }

    public int getViews() {
        return views;
    }

    public void setViews(int views) {
        this.views = views;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public int getComments() {
        return comments;
    }

    public void setComments(int comments) {
        this.comments = comments;
    }

    public int getIsLike() {
        return isLike;
    }

    public void setIsLike(int isLike) {
        this.isLike = isLike;
    }

    public int getSecret() {
        return secret;
    }

    public void setSecret(int secret) {
        this.secret = secret;
    }

    public int getTopicUsers() {
        return topicUsers;
    }

    public void setTopicUsers(int topicUsers) {
        this.topicUsers = topicUsers;
    }

    public long getPlayedtimes() {
        return playedtimes;
    }

    public void setPlayedtimes(long playedtimes) {
        this.playedtimes = playedtimes;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getVoice() {
        return voice;
    }

    public void setVoice(String voice) {
        this.voice = voice;
    }

    public String getSongid() {
        return songid;
    }

    public void setSongid(String songid) {
        this.songid = songid;
    }

    /**
     * Returns the stored list itself, not a copy, so adding to or clearing it changes this object.
     */
    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public List<Vote> getVote() {
        return vote;
    }

    public void setVote(List<Vote> vote) {
        this.vote = vote;
    }

    /**
     * Nested objects such as this one are returned by reference; changing their fields changes
     * what this ContentInfo holds.
     */
    public UserInfo getUserinfo() {
        return userinfo;
    }

    public void setUserinfo(UserInfo userinfo) {
        this.userinfo = userinfo;
    }

    public CollInfo getCollInfo() {
        return collInfo;
    }

    public void setCollInfo(CollInfo collInfo) {
        this.collInfo = collInfo;
    }

    public ShareInfo getShareInfo() {
        return shareInfo;
    }

    public void setShareInfo(ShareInfo shareInfo) {
        this.shareInfo = shareInfo;
    }

    public TingInfo getTingInfo() {
        return tingInfo;
    }

    public void setTingInfo(TingInfo tingInfo) {
        this.tingInfo = tingInfo;
    }

    public TodayInfo getTodayInfo() {
        return todayInfo;
    }

    public void setTodayInfo(TodayInfo todayInfo) {
        this.todayInfo = todayInfo;
    }

    public SongInfo getSongInfo() {
        return songInfo;
    }

    public void setSongInfo(SongInfo songInfo) {
        this.songInfo = songInfo;
    }

    public OnlineSong getOnlineSong() {
        return onlineSong;
    }

    public void setOnlineSong(OnlineSong onlineSong) {
        this.onlineSong = onlineSong;
    }

    public String getUpdatetimeStr() {
        return updatetimeStr;
    }

    public void setUpdatetimeStr(String updatetimeStr) {
        this.updatetimeStr = updatetimeStr;
    }

    public List<String> getUpdates() {
        return updates;
    }

    /**
     * Replaces the list reference outright; passing null discards the empty list made at
     * construction, after which getUpdates returns null.
     */
    public void setUpdates(List<String> updates) {
        this.updates = updates;
    }
}
