package com.zennovia.client.home.present;

/**
 * Entry points the home fragment uses to load feed pages and chat rooms.
 */
public interface IHomePresent {
    void showFeedList(String minId,String action,int pageNum);

    void showChatRoomList();
}
