/*
 * Holds a play status string, an int view count and a long start time. Unlike most models here, it
 * does not extend BaseInfo, so it is not Serializable.
 */
package com.zennovia.client.model;

public class LiveStatus {

    private String playStatus;
    private int view;
    private long startTime;

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public String getPlayStatus() {
        return playStatus;
    }

    public void setPlayStatus(String playStatus) {
        this.playStatus = playStatus;
    }

    public int getView() {
        return view;
    }

    public void setView(int view) {
        this.view = view;
    }
}
