/*
 * Contract for fetching recommended feed items as an Rx Observable, by time and page.
 */
package com.zennovia.client.home.model;

import com.zennovia.client.model.NewFeedItemInfo;

import java.util.List;

import rx.Observable;

public interface IHomeRecommendModel {
    Observable<List<NewFeedItemInfo>> getRecommendList(String time, int page);
}
