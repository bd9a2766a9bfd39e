/*
 * Declares an Observable lookup of one feed item by action and channel id.
 */
package com.zennovia.client.randomPlayer.model;

import com.zennovia.client.model.NewFeedItemInfo;

import rx.Observable;

public interface IRandomPlayerModel {

    Observable<NewFeedItemInfo> getPlayerInfo(String action, String channelId);
}
