package com.zennovia.client.community.model;

import com.zennovia.client.model.NewFeedItemInfo;

import java.util.List;

import rx.Observable;

/**
 * Source of the community feeds, one page at a time. minId is the content id of the last item
 * shown, or empty for the first page.
 */
public interface ICommunityModel {

    Observable<List<NewFeedItemInfo>> getHotFeedList(int page);

    Observable<List<NewFeedItemInfo>> getNearByFeedList(String minId, String city, int page);

    Observable<List<NewFeedItemInfo>> getNewFeedList(String minId, int page);
}
