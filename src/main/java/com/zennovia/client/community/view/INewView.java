/*
 * Receives one page of new feed items, or null when loading failed.
 */
package com.zennovia.client.community.view;

import com.zennovia.client.model.NewFeedItemInfo;

import java.util.List;

public interface INewView {
    void showNewView(List<NewFeedItemInfo> list);
}
