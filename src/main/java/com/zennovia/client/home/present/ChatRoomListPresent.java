/*
 * Connects a chat-room list view to ChatRoomListModel. showChatRoomList subscribes to the model's
 * Observable, moves delivery onto the Android main thread and hands each emitted list to the
 * view's showChatRoom. An error reaches the view as showChatRoom(null). Completion does nothing,
 * so when the server rejects the request the view is not called at all.
 */
package com.zennovia.client.home.present;

import com.zennovia.client.home.model.ChatRoomListModel;
import com.zennovia.client.home.model.IChatRoomListModel;
import com.zennovia.client.home.view.IChatRoomListView;
import com.zennovia.client.model.NewFeedItemInfo;

import java.util.List;

import rx.Observer;

public class ChatRoomListPresent implements IChatRoomListPresent {
    private static final String TAG = ChatRoomListPresent.class.getSimpleName();
    private IChatRoomListView view;
    private IChatRoomListModel model;

    /**
     * The model is created here rather than passed in, so each presenter owns its own
     * ChatRoomListModel.
     */
    public ChatRoomListPresent(IChatRoomListView view) {
        this.view = view;
        model = new ChatRoomListModel();
    }

    @Override
    public void showChatRoomList(String minId) {
        model.getChatRoom(minId)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onNext(Object o) {
                        showResult((List<NewFeedItemInfo>) o);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        view.showChatRoom(null);
                    }

                    public void showResult(List<NewFeedItemInfo> list) {
                        view.showChatRoom(list);
                    }
                });


    }
}
