/*
 * The constructor builds its own HomeRecommendModel, so the view cannot supply a different model.
 * getRecommendList subscribes at once and uses observeOn to deliver the callbacks on the Android
 * main thread, so the view methods run there. The subscription is not kept, so the request cannot
 * be cancelled from here.
 */
package com.zennovia.client.home.present;

import com.zennovia.client.home.model.HomeRecommendModel;
import com.zennovia.client.home.model.IHomeRecommendModel;
import com.zennovia.client.home.view.IHomeRecommendView;
import com.zennovia.client.model.NewFeedItemInfo;

import java.util.List;

import rx.Observer;

/**
 * Presenter for the recommended list. Every request ends with showLoadingCompete, after the page
 * (or null on failure) has been shown.
 */
public class HomeRecommendPresenter implements IHomeRecommendPresent {
    private IHomeRecommendView view;
    private IHomeRecommendModel model;

    public HomeRecommendPresenter(IHomeRecommendView view) {
        this.view = view;
        model = new HomeRecommendModel();
    }

    @Override
    public void getRecommendList(String time, int page) {
        model.getRecommendList(time, page)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<NewFeedItemInfo>>() {
                    @Override
                    public void onCompleted() {
                        view.showLoadingCompete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // After onError, Rx does not call onCompleted, so showLoadingCompete is
                        // repeated here and the view still leaves its loading state.
                        view.showRecommendList(null);
                        view.showLoadingCompete();
                    }

                    @Override
                    public void onNext(List<NewFeedItemInfo> list) {
                        view.showRecommendList(list);
                    }
                });
    }
}
