/*
 * Callbacks for delivering a recommendation page and signalling that loading finished.
 */
package com.zennovia.client.home.view;

import com.zennovia.client.model.NewFeedItemInfo;

import java.util.List;

public interface IHomeRecommendView {
    void showRecommendList(List<NewFeedItemInfo> infoList);

    void showLoadingCompete();

}
