/*
 * Summarizes a chat room with an int people count and a long end time; both read 0 until their
 * setters run.
 */
package com.zennovia.client.model;

public class ChatRoomSumInfo extends BaseInfo{
    private int peopleCount;
    private long talkEndTime;

    public int getPeopleCount() {
        return peopleCount;
    }

    public void setPeopleCount(int peopleCount) {
        this.peopleCount = peopleCount;
    }

    public long getTalkEndTime() {
        return talkEndTime;
    }

    public void setTalkEndTime(long talkEndTime) {
        this.talkEndTime = talkEndTime;
    }
}
