/*
 * Carries one feed entry: two user records, a content record, a list of row details, free text, an
 * update time and statistics. Each field is only stored and returned, and no field is worked out
 * from another.
 */
package com.zennovia.client.model;

import java.util.List;

public class NewFeedItemInfo extends BaseInfo {
    private FeedUserInfo authorInfo;
    private FeedUserInfo userInfo;
    private FeedContentInfo content;

    private List<HomeRowInfo> row;//详细信息
    private String text;
    /**
     * This is a primitive, so an entry that was never given a time reads as 0 rather than null.
     */
    private long updatetime;

    private Statistics statistics;// 统计信息（评论/点赞）

    /**
     * Returns the same list object the setter received, so a change made through either reference
     * shows in both. It is null until set.
     */
    public List<HomeRowInfo> getRow() {
        return row;
    }

    public void setRow(List<HomeRowInfo> row) {
        this.row = row;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public long getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(long updatetime) {
        this.updatetime = updatetime;
    }

    public FeedContentInfo getContent() {
        return content;
    }

    public void setContent(FeedContentInfo content) {
        this.content = content;
    }

    public FeedUserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(FeedUserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public FeedUserInfo getAuthorInfo() {
        return authorInfo;
    }

    public void setAuthorInfo(FeedUserInfo authorInfo) {
        this.authorInfo = authorInfo;
    }

    public Statistics getStatistics() {
        return statistics;
    }

    public void setStatistics(Statistics statistics) {
        this.statistics = statistics;
    }
}
