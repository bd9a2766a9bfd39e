/*
 * Holds one live session: ids, a title and summary, a play address, status strings, two start
 * times, a view count, a UserInfo and a list of recent NewFeedItemInfo entries, each with a getter
 * and setter, extending BaseInfo. Nothing is derived; nested objects and the list are kept by
 * reference.
 */
package com.zennovia.client.model;

import java.util.List;

/**
 * 直播信息.
 */
public class LivingInfo extends BaseInfo {

    private String id;

    private String title;

    private String summary;

    private String talkId;

    private String playUrl;

    /**
     * playStatus and statusStr are independent strings; setting one does not update the other.
     */
    private String playStatus;

    private String statusStr;

    /**
     * startTime and liveStartTime are separate longs, each 0 until set; no code here orders or
     * compares them.
     */
    private long startTime;

    private long liveStartTime;

    private int view;

    private UserInfo njInfo;

    /**
     * recent starts null, and getRecent returns the stored list itself, so additions made through
     * it change this object.
     */
    private List<NewFeedItemInfo> recent;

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

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getTalkId() {
        return talkId;
    }

    public void setTalkId(String talkId) {
        this.talkId = talkId;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public String getPlayStatus() {
        return playStatus;
    }

    public void setPlayStatus(String playStatus) {
        this.playStatus = playStatus;
    }

    public String getStatusStr() {
        return statusStr;
    }

    public void setStatusStr(String statusStr) {
        this.statusStr = statusStr;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getLiveStartTime() {
        return liveStartTime;
    }

    public void setLiveStartTime(long liveStartTime) {
        this.liveStartTime = liveStartTime;
    }

    public int getView() {
        return view;
    }

    public void setView(int view) {
        this.view = view;
    }

    public UserInfo getNjInfo() {
        return njInfo;
    }

    public void setNjInfo(UserInfo njInfo) {
        this.njInfo = njInfo;
    }

    public List<NewFeedItemInfo> getRecent() {
        return recent;
    }

    public void setRecent(List<NewFeedItemInfo> recent) {
        this.recent = recent;
    }
}
