/*
 * Fetches the full chat-room list from the server as an RxJava Observable. getChatRoom wraps
 * loadChatRooms in Observable.create, so no request is sent until something subscribes, and each
 * subscription sends its own GET. The response handler unwraps the ResultInfo envelope, parses its
 * data string into NewFeedItemInfo items and emits them once. Transport and parse errors go to
 * onError, while a server-side rejection shows a toast and emits nothing. onFinish then calls
 * onCompleted.
 */
package com.zennovia.client.home.model;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.model.NewFeedItemInfo;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.utils.ToastUtils;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import rx.Observable;
import rx.Subscriber;

public class ChatRoomListModel implements IChatRoomListModel {

    @Override
    public Observable<List<NewFeedItemInfo>> getChatRoom(final String minId) {
        return Observable.create(new Observable.OnSubscribe<List<NewFeedItemInfo>>() {
            @Override
            public void call(Subscriber<? super List<NewFeedItemInfo>> subscriber) {
                loadChatRooms(minId, subscriber);
            }
        });
    }

    /**
     * minId is passed through unchanged as the only query parameter.
     */
    private void loadChatRooms(String minId, final Subscriber<? super List<NewFeedItemInfo>> subscriber) {
        String url = "https://api.service.example/version5.0/chatroom/listOfAll.php";
        RequestParams requestParams = new RequestParams();
        requestParams.add("minId", minId);
        ApiClient.get(url, requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                subscriber.onError(throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultInfo resultInfo = JSON.parseObject(responseString, ResultInfo.class);
                    // When isSuccess is false no list is emitted, so the subscriber only hears
                    // onCompleted from onFinish, and ChatRoomListPresent leaves the view
                    // untouched.
                    if (resultInfo.isSuccess()) {
                        List<NewFeedItemInfo> feedItemInfoList = JSON.parseArray(resultInfo.getData(), NewFeedItemInfo.class);
                        subscriber.onNext(feedItemInfoList);
                    } else {
                        ToastUtils.showToast(GlobalApp.mContext, resultInfo.getErrorMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }

            }

            // onFinish runs after either onSuccess or onFailure, so completion follows any emitted
            // list.
            @Override
            public void onFinish() {
                super.onFinish();
                subscriber.onCompleted();
            }
        });

    }

}
