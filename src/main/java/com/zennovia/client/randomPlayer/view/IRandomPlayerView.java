/*
 * Callback through which the presenter hands the view a feed item, or null.
 */
package com.zennovia.client.randomPlayer.view;

import com.zennovia.client.model.NewFeedItemInfo;

public interface IRandomPlayerView {
    void getPlayerInfo(NewFeedItemInfo itemInfo);
}
