/*
 * Carries the detail view of one status: body text, the author and users who liked it, image URLs,
 * interaction statistics, optional media and location, and share data. Lists and nested objects
 * are stored and returned by reference, so a change made through a getter's result is seen by
 * every holder of this object.
 */
package com.zennovia.client.model;

import java.util.List;

/**
 * 状态详情参数.
 * 
 */
@SuppressWarnings("serial")
public class FeedDetailInfo extends BaseInfo {

    private String url;

    /**
     * 状态ID
     */
    private String contentid;

    /**
     * 状态详情 包括提到别人的跳转
     */
    private String body;
    
    /**
     * 听的信息
     */
    private TingInfo tingInfo;

    /**
     * 状态相关的图片
     */
    private List<String> images;

    /**
     * 喜欢的用户的列表
     */
    private List<FeedUserInfo> liked;

    // 用户信息
    private FeedUserInfo userInfo;

    // 互动信息
    private Statistics statistics;

    // 音乐路径
    private String musicUrl;

    // 语音
    private String voice;

    // 位置
    private LocationInfo location;

    /***
     * 动态播放音乐信息 放在状态的0位置
     */
    private SongInfo song;

    // 分享信息
    private ShareInfo shareInfo;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public LocationInfo getLocation() {
        return location;
    }

    public void setLocation(LocationInfo location) {
        this.location = location;
    }

    public Statistics getStatistics() {
        return statistics;
    }

    public void setStatistics(Statistics statistics) {
        this.statistics = statistics;
    }

    /**
     * Returns the same list that was passed to setLiked, not a copy, or null when it was never
     * set.
     */
    public List<FeedUserInfo> getLiked() {
        return liked;
    }

    public void setLiked(List<FeedUserInfo> liked) {
        this.liked = liked;
    }

    /**
     * Returns the stored list itself, or null if it was never set; callers cannot assume an empty
     * list.
     */
    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public ShareInfo getShareInfo() {
        return shareInfo;
    }

    public void setShareInfo(ShareInfo shareInfo) {
        this.shareInfo = shareInfo;
    }

    public String getVoice() {
        return voice;
    }

    public void setVoice(String voice) {
        this.voice = voice;
    }

    /**
     * song and musicUrl are independent. A status may carry either, both or neither, and nothing
     * here keeps them consistent.
     */
    public SongInfo getSong() {
        return song;
    }

    public void setSong(SongInfo song) {
        this.song = song;
    }

	public TingInfo getTingInfo() {
		return tingInfo;
	}

	public void setTingInfo(TingInfo tingInfo) {
		this.tingInfo = tingInfo;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getMusicUrl() {
		return musicUrl;
	}

	public void setMusicUrl(String musicUrl) {
		this.musicUrl = musicUrl;
	}

    public FeedUserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(FeedUserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public String getContentid() {
        return contentid;
    }

    public void setContentid(String contentid) {
        this.contentid = contentid;
    }
}
