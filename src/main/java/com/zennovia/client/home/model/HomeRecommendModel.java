/*
 * getRecommendList only builds an Observable, and loadRecommendList runs the GET with time and
 * pageNum each time that Observable is subscribed. Every outcome in this code ends with onNext and
 * then onCompleted, so a subscriber never gets onError from it. The list is null when the HTTP
 * call fails, when the reply is refused and when parsing throws.
 */
package com.zennovia.client.home.model;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.http.ApiUrls;
import com.zennovia.client.model.NewFeedItemInfo;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.utils.ToastUtils;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import rx.Observable;
import rx.Subscriber;

/**
 * Pages of what reviewers recommended. A failed request is emitted as a null list, like HomeModel;
 * a refused one also shows the server's message.
 */
public class HomeRecommendModel implements IHomeRecommendModel {

    @Override
    public Observable<List<NewFeedItemInfo>> getRecommendList(final String time, final int page) {
        return Observable.create(new Observable.OnSubscribe<List<NewFeedItemInfo>>() {
            @Override
            public void call(Subscriber<? super List<NewFeedItemInfo>> subscriber) {
                // time and page are final in getRecommendList so that the anonymous OnSubscribe
                // can forward them on each subscription.
                loadRecommendList(time, page, subscriber);
            }
        });
    }

    /**
     * time is the updatetime of the last item shown, or empty for page 1.
     */
    private void loadRecommendList(String time, int page, final Subscriber<? super List<NewFeedItemInfo>> subscriber) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("time", time);
        requestParams.put("pageNum", page);
        ApiClient.get(ApiUrls.userRecommendListUrl, requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // The throwable and status code are dropped here, so the caller sees the same null
                // it gets for a refused reply.
                subscriber.onNext(null);
                subscriber.onCompleted();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // The list stays null unless isSuccess is true and parseArray completes. An
                // exception from parsing, or a null resultInfo reaching isSuccess, is caught and
                // also leaves it null.
                List<NewFeedItemInfo> feedItemInfoList = null;
                try {
                    ResultInfo resultInfo = JSON.parseObject(responseString, ResultInfo.class);
                    if (resultInfo.isSuccess()) {
                        feedItemInfoList = JSON.parseArray(resultInfo.getData(), NewFeedItemInfo.class);
                    } else {
                        ToastUtils.showToast(GlobalApp.mContext, resultInfo.getErrorMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This runs after the try on every success path, so each response produces exactly
                // one onNext and one onCompleted.
                subscriber.onNext(feedItemInfoList);
                subscriber.onCompleted();
            }
        });
    }
}
