/*
 * Each of the three public methods fills a RequestParams with its paging keys and passes it, with
 * an endpoint, to getFeedList. getFeedList wraps an ApiClient.get call in Observable.create, so
 * nothing is sent until a subscriber arrives. The result then comes back through the
 * TextHttpResponseHandler callbacks, and each callback ends the stream on its own. No state is
 * kept between calls.
 */
package com.zennovia.client.community.model;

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
 * Hot, nearby and newest community posts. A failed request reaches the presenter as onError; a
 * refused one shows the server's message and emits null. Each subscription sends its own request.
 */
public class CommunityModelImpl implements ICommunityModel {

    @Override
    public Observable<List<NewFeedItemInfo>> getHotFeedList(int page) {
        RequestParams params = new RequestParams();
        // pageNum is the only key here, because the hot list takes no minId.
        params.put("pageNum", page);
        return getFeedList(ApiUrls.hotContentHotListUrl, params);
    }

    @Override
    public Observable<List<NewFeedItemInfo>> getNearByFeedList(String minId, String city, int page) {
        RequestParams params = new RequestParams();
        // minId and city are put into the params exactly as the caller gave them.
        params.put("minId", minId);
        params.put("city", city);
        params.put("pageNum", page);
        return getFeedList(ApiUrls.vicinityListUrl, params);
    }

    @Override
    public Observable<List<NewFeedItemInfo>> getNewFeedList(String minId, int page) {
        RequestParams params = new RequestParams();
        params.put("minId", minId);
        params.put("pageNum", page);
        return getFeedList(ApiUrls.contentNewListUrl, params);
    }

    /**
     * url and params are final so that the anonymous OnSubscribe can capture them, and the same
     * params object is used again if the Observable is subscribed again.
     */
    private Observable<List<NewFeedItemInfo>> getFeedList(final String url, final RequestParams params) {
        return Observable.create(new Observable.OnSubscribe<List<NewFeedItemInfo>>() {
            @Override
            public void call(final Subscriber<? super List<NewFeedItemInfo>> subscriber) {
                ApiClient.get(url, params, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        // The throwable from the HTTP failure is passed on unchanged, and
                        // onCompleted is not called on this path.
                        subscriber.onError(throwable);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        // The list starts as null, so a refused reply or any exception in the try
                        // block ends in onNext(null); that includes a NullPointerException at
                        // isSuccess when parseObject yields null.
                        List<NewFeedItemInfo> feedItemInfoList = null;
                        try {
                            ResultInfo resultInfo = JSON.parseObject(responseString, ResultInfo.class);
                            if (resultInfo.isSuccess()) {
                                feedItemInfoList = JSON.parseArray(resultInfo.getData(), NewFeedItemInfo.class);
                            } else {
                                // Only the refusal shows a message, and the subscriber still gets
                                // null, so it cannot tell a refusal from a parse error.
                                ToastUtils.showToast(GlobalApp.mContext, resultInfo.getErrorMsg());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Every success path reaches this line after the try, so a successful HTTP
                        // call always gives one onNext followed by onCompleted.
                        subscriber.onNext(feedItemInfoList);
                        subscriber.onCompleted();
                    }
                });
            }
        });
    }
}
