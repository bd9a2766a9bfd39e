/*
 * Connects the player view to RandomPlayerModel: each getPlayerInfo call subscribes to a new model
 * request and delivers results to the view on the Android main thread. Every outcome reaches the
 * view through its single getPlayerInfo callback, with null standing for any failure.
 */
package com.zennovia.client.randomPlayer.present;

import com.zennovia.client.model.NewFeedItemInfo;
import com.zennovia.client.randomPlayer.model.IRandomPlayerModel;
import com.zennovia.client.randomPlayer.model.RandomPlayerModel;
import com.zennovia.client.randomPlayer.view.IRandomPlayerView;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

public class RandomPlayerPresenter implements IRandomPlayerPresent {
    private IRandomPlayerView view;
    private IRandomPlayerModel model = new RandomPlayerModel();

    public RandomPlayerPresenter(IRandomPlayerView view) {
        this.view = view;
    }

    @Override
    public void getPlayerInfo(String action, String channelId) {
        model.getPlayerInfo(action, channelId).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<NewFeedItemInfo>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // A transport error is mapped to null, so the view cannot tell it apart
                        // from an empty or failed result.
                        if (view != null)
                            view.getPlayerInfo(null);
                    }

                    @Override
                    public void onNext(NewFeedItemInfo itemInfo) {
                        if (view != null)
                            view.getPlayerInfo(itemInfo);
                    }
                });
    }
}
