/*
 * Callback for the chat-room list screen; the list is null when loading fails.
 */
package com.zennovia.client.home.view;

import com.zennovia.client.model.NewFeedItemInfo;

import java.util.List;

public interface IChatRoomListView {
    void showChatRoom(List<NewFeedItemInfo>list);
}
