/*
 * Receives one page of hot feed items, or null when loading failed.
 */
package com.zennovia.client.community.view;

import com.zennovia.client.model.NewFeedItemInfo;

import java.util.List;

public interface IHotView {
    void showHotList(List<NewFeedItemInfo> list);
}
