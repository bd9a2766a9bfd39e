/*
 * Declares the presenter call that requests a feed item by action and channel.
 */
package com.zennovia.client.randomPlayer.present;

public interface IRandomPlayerPresent {
    void getPlayerInfo(String action, String channelId);
}
