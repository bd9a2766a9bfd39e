/*
 * Callbacks HomePresent uses to deliver feed pages and chat rooms, with null meaning failure.
 */
package com.zennovia.client.home.view;

import com.zennovia.client.model.NewFeedItemInfo;

import java.util.List;

public interface IHomeView {
    void showFeedList(List<NewFeedItemInfo>list);

    void showChatRoomList(List<NewFeedItemInfo>list);

}
