package com.zennovia.client.home.present;

/**
 * Single entry point for loading the chat-room list starting at minId.
 */
public interface IChatRoomListPresent {
    void showChatRoomList(String minId);
}
