/*
 * Supplies the home screen's two data streams: a paged feed list and a recommended chat-room row.
 * Each public method wraps a private loader in Observable.create, so the HTTP call starts only on
 * subscription: a GET for the feed and a POST for the chat rooms. Both loaders unwrap the
 * ResultInfo envelope with fastjson and report every outcome through onNext. That is the parsed
 * list on success, and null on transport failure, a server-side rejection or a parse exception.
 * Neither loader calls onError or onCompleted, so subscribers must treat a null list as the
 * failure signal.
 */
package com.zennovia.client.home.model;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.model.FeedInfo;
import com.zennovia.client.model.NewFeedItemInfo;
import com.zennovia.client.model.ResultInfo;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import rx.Observable;
import rx.Subscriber;

public class HomeModel implements IHomeModel {

    private static final String TAG = HomeModel.class.getSimpleName();

    @Override
    public Observable<List<NewFeedItemInfo>> getRecommendList(final String minId, final String action, final int pageNum) {
        return Observable.create(new Observable.OnSubscribe<List<NewFeedItemInfo>>() {
            @Override
            public void call(Subscriber<? super List<NewFeedItemInfo>> subscriber) {
                loadRecommendList(minId, action, subscriber, pageNum);
            }
        });
    }

    @Override
    public Observable<List<NewFeedItemInfo>> getRecommendChatRoom() {
        return Observable.create(new Observable.OnSubscribe<List<NewFeedItemInfo>>() {
            @Override
            public void call(Subscriber<? super List<NewFeedItemInfo>> subscriber) {
                loadRecommendChatRoom(subscriber);
            }
        });
    }

    /**
     * Posts an empty parameter set, so which chat rooms come back is decided by the server alone.
     * Here the data field is a bare JSON array and is parsed directly into the list.
     */
    private void loadRecommendChatRoom(final Subscriber<? super List<NewFeedItemInfo>> subscriber) {
        final String url = "https://api.service.example/version5.0/chatroom/recommendList.php";
        RequestParams requestParams = new RequestParams();
        ApiClient.post(url, requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Failure is mapped to a null item instead of onError, so HomePresent's onNext
                // forwards null to the view.
                subscriber.onNext(null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                List<NewFeedItemInfo> feedItemInfoList;
                try {
                    ResultInfo resultInfo = JSON.parseObject(responseString, ResultInfo.class);
                    if (resultInfo.isSuccess()) {
                        feedItemInfoList = JSON.parseArray(resultInfo.getData(), NewFeedItemInfo.class);
                        subscriber.onNext(feedItemInfoList);
                    } else {
                        subscriber.onNext(null);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onNext(null);
                }

            }
        });
    }

    /**
     * Builds the feed request from the caller's cursor, action and page, plus adv, row and video,
     * each fixed at 1. Unlike the chat-room loader, data here is an object whose list field holds
     * the items, so it is parsed through FeedInfo first.
     */
    private void loadRecommendList(String minId, String action, final Subscriber<? super List<NewFeedItemInfo>> subscriber, int pageNum) {
        final String url = "https://api.service.example/version5.0/feed/list.php";
        RequestParams requestParams = new RequestParams();
        requestParams.put("minId", minId);
        requestParams.put("action", action);
        requestParams.put("adv", 1);
        requestParams.put("row", 1);
        requestParams.put("video", 1);
        requestParams.put("pageNum", pageNum);
        ApiClient.get(url, requestParams, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                subscriber.onNext(null);
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                List<NewFeedItemInfo> feedItemInfoList;
                try {
                    ResultInfo resultInfo = JSON.parseObject(s, ResultInfo.class);
                    if (resultInfo.isSuccess()) {
                        // If FeedInfo.getList() returns null, null is emitted, which
                        // HomeFragment.setData treats the same as an empty page.
                        FeedInfo feedInfo = JSON.parseObject(resultInfo.getData(), FeedInfo.class);
                        feedItemInfoList = feedInfo.getList();
                        subscriber.onNext(feedItemInfoList);
                    } else {
                        subscriber.onNext(null);
                    }
                } catch (Exception e) {
                    // Any exception while parsing or unwrapping still ends in one emission, so the
                    // subscriber always hears back from a successful HTTP response.
                    e.printStackTrace();
                    subscriber.onNext(null);
                }
            }
        });
    }

}
