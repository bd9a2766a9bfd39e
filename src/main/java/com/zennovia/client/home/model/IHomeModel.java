/*
 * Contract for the home screen's data: a paged feed list and the recommended chat rooms, each
 * delivered as an Observable.
 */
package com.zennovia.client.home.model;

import com.zennovia.client.model.NewFeedItemInfo;

import java.util.List;

import rx.Observable;

public interface IHomeModel {

    Observable<List<NewFeedItemInfo>> getRecommendList(String minId,String action,int pageNum);

    Observable<List<NewFeedItemInfo>>getRecommendChatRoom();
}
