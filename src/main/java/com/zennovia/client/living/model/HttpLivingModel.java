/*
 * Supplies live-broadcast details as an RxJava Observable. When subscribed, it sends an HTTP GET
 * carrying the content id, parses the JSON envelope with fastjson and pushes the result to the
 * subscriber. On the success path it emits one value, possibly null, then completes, even for
 * server-reported errors and parse failures. Only transport failures reach onError.
 */
package com.zennovia.client.living.model;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.http.ApiUrls;
import com.zennovia.client.model.LivingInfo;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.utils.ToastUtils;

import cz.msebera.android.httpclient.Header;

import rx.Observable;
import rx.Subscriber;

public class HttpLivingModel implements ILivingModel {

    @Override
    public Observable<LivingInfo> getLivingInfo(final String contentId) {
        // Observable.create defers the request until subscription, and each new subscription sends
        // its own request.
        return Observable.create(new Observable.OnSubscribe<LivingInfo>() {
            @Override
            public void call(Subscriber<? super LivingInfo> subscriber) {
                HttpLivingModel.this.requestLivingInfo(subscriber, contentId);
            }
        });
    }

    private void requestLivingInfo(final Subscriber<? super LivingInfo> subscriber, String contentId) {
        RequestParams params = new RequestParams();
        params.add("contentid", contentId);
        ApiClient.get(ApiUrls.broadcastInfoUrl, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int code, Header[] headers, String s, Throwable error) {
                subscriber.onError(error);
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                try {
                    ResultInfo resultInfo = JSON.parseObject(s, ResultInfo.class);
                    if (resultInfo.isSuccess()) {
                        // The envelope's data field is parsed a second time into LivingInfo. A
                        // null parse still emits null, so the subscriber always gets one value
                        // before completion.
                        LivingInfo news = JSON.parseObject(resultInfo.getData(), LivingInfo.class);
                        if (news != null) {
                            subscriber.onNext(news);
                        } else {
                            subscriber.onNext(null);
                        }
                        subscriber.onCompleted();
                    } else {
                        // A server-reported error is shown to the user as a toast and then handled
                        // like an empty result.
                        ToastUtils.showToast(GlobalApp.mContext, resultInfo.getErrorMsg());
                        subscriber.onNext(null);
                        subscriber.onCompleted();
                    }
                } catch (Exception e) {
                    // Parse failures also end the stream normally with null, so downstream code
                    // cannot tell them apart from a missing result.
                    e.printStackTrace();
                    subscriber.onNext(null);
                    subscriber.onCompleted();
                }
            }
        });
    }
}
