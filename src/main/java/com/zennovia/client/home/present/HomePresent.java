/*
 * Drives the home screen. Each method subscribes to one IHomeModel stream, switches delivery to
 * the Android main thread and passes the result to the matching IHomeView method. HomeModel
 * reports failures as a null list through onNext, and the onError branches also send null, so the
 * view receives the same value whichever path a failure takes. onCompleted is left empty.
 */
package com.zennovia.client.home.present;

import com.zennovia.client.home.model.HomeModel;
import com.zennovia.client.home.model.IHomeModel;
import com.zennovia.client.home.view.IHomeView;
import com.zennovia.client.model.NewFeedItemInfo;

import java.util.List;

import rx.Observer;

public class HomePresent implements IHomePresent {
    private static final String TAG = HomePresent.class.getSimpleName();
    private IHomeView view;
    private IHomeModel model;

    public HomePresent(IHomeView view) {
        this.view = view;
        model = new HomeModel();

    }

    @Override
    public void showFeedList(String minId, String action, int pageNum) {
        model.getRecommendList(minId, action, pageNum)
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
                        view.showFeedList(null);
                    }

                    public void showResult(List<NewFeedItemInfo> list) {
                        view.showFeedList(list);
                    }
                });
    }

    @Override
    public void showChatRoomList() {
        // observeOn makes sure the view builds and sets its RecyclerView adapter on the main
        // thread, whichever thread the model emits from.
        model.getRecommendChatRoom().observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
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
                        view.showChatRoomList(null);
                    }

                    public void showResult(List<NewFeedItemInfo> list) {
                        view.showChatRoomList(list);
                    }
                });
    }
}
