/*
 * Fetches one feed item for the player from a remote endpoint and exposes it as an RxJava
 * Observable. Each subscription issues its own HTTP request through ApiClient, sending action and
 * channelid as parameters. A successful response is parsed with fastjson into ResultInfo, whose
 * data is parsed again into NewFeedItemInfo; transport failures go to onError, while a failed
 * result, a missing item or content, or a parse exception is emitted as null. onCompleted comes
 * from the handler's onFinish.
 */
package com.zennovia.client.randomPlayer.model;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.model.NewFeedItemInfo;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.utils.ToastUtils;

import cz.msebera.android.httpclient.Header;

import rx.Observable;
import rx.Subscriber;

public class RandomPlayerModel implements IRandomPlayerModel {
    private static final String TAG = RandomPlayerModel.class.getSimpleName();
    @Override
    public Observable<NewFeedItemInfo> getPlayerInfo(final String action, final String channelId) {
        // Nothing is requested until subscribe is called, and each subscriber triggers a separate
        // request.
        return Observable.create(new Observable.OnSubscribe<NewFeedItemInfo>() {
            @Override
            public void call(Subscriber<? super NewFeedItemInfo> subscriber) {
                loadPlayerInfo(subscriber, action, channelId);
            }
        });
    }

    private void loadPlayerInfo(final Subscriber<? super NewFeedItemInfo> subscriber, String action, String channelId) {
        RequestParams params = new RequestParams();
        params.add("action", action);
        params.add("channelid", channelId);
        ApiClient.request("https://api5.app.example/version5.0/headline/randomRadio.php", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                subscriber.onError(throwable);
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                try {
                    ResultInfo resultInfo = JSON.parseObject(s, ResultInfo.class);
                    if (resultInfo.isSuccess()) {
                        NewFeedItemInfo itemInfo = JSON.parseObject(resultInfo.getData(), NewFeedItemInfo.class);
                        // An item without content is treated as no item, so subscribers see null
                        // rather than a partial NewFeedItemInfo.
                        if (itemInfo != null && itemInfo.getContent() != null) {
                            subscriber.onNext(itemInfo);
                        } else {
                            subscriber.onNext(null);
                        }
                    } else {
                        subscriber.onNext(null);
                        // The server's error message is shown as a toast after null has been
                        // emitted.
                        ToastUtils.showToast(GlobalApp.mContext,resultInfo.getErrorMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onNext(null);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // loopj calls onFinish after either onSuccess or onFailure, so completion is
                // signalled on both paths.
                subscriber.onCompleted();
            }
        });
    }
}
