/*
 * Receives one page of nearby feed items, or null when loading failed.
 */
package com.zennovia.client.community.view;

import com.zennovia.client.model.NewFeedItemInfo;

import java.util.List;

public interface INearByView {

    void showNearByList(List<NewFeedItemInfo> list);

}
