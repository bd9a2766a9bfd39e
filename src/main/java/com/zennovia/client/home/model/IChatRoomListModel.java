/*
 * Contract for fetching the chat-room list as an Observable, starting from minId.
 */
package com.zennovia.client.home.model;

import com.zennovia.client.model.NewFeedItemInfo;

import java.util.List;

import rx.Observable;

public interface IChatRoomListModel {
    Observable<List<NewFeedItemInfo>> getChatRoom(String minId);
}
