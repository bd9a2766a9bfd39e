/*
 * Connects the live-info model to one of two view types. Each constructor creates the HTTP model
 * and stores either a begin view or a prepare view, leaving the other null. getLivingInfo
 * subscribes to the model, moves delivery to the Android main thread and passes each emitted
 * value, or null on error, to whichever view is set.
 */
package com.zennovia.client.living.present;

import com.zennovia.client.living.model.HttpLivingModel;
import com.zennovia.client.living.model.ILivingModel;
import com.zennovia.client.living.view.ILivingBeginView;
import com.zennovia.client.living.view.ILivingPrepareView;
import com.zennovia.client.model.LivingInfo;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

public class LivingPresenter implements ILivingPresent {

    private ILivingModel livingModel;

    private ILivingBeginView beginView;

    private ILivingPrepareView prepareView;

    public LivingPresenter(ILivingBeginView beginView) {
        livingModel = new HttpLivingModel();
        this.beginView = beginView;
    }

    public LivingPresenter(ILivingPrepareView prepareView) {
        livingModel = new HttpLivingModel();
        this.prepareView = prepareView;
    }

    @Override
    public void getLivingInfo(String contentId) {
        // No subscribeOn is applied, so the model's request is started on the calling thread.
        // observeOn moves only the callbacks to the main thread, where the view updates are made.
        livingModel.getLivingInfo(contentId).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<LivingInfo>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Errors are reported to the view as a null result, the same signal the model
                // sends for server errors and parse failures.
                if (beginView != null) {
                    beginView.livingInfo(null);
                }
                if (prepareView != null) {
                    prepareView.livingInfo(null);
                }
            }

            @Override
            public void onNext(LivingInfo livingInfo) {
                dispatchLivingInfo(livingInfo);
            }

            public void dispatchLivingInfo(LivingInfo livingInfo) {
                if (beginView != null) {
                    beginView.livingInfo(livingInfo);
                }
                if (prepareView != null) {
                    prepareView.livingInfo(livingInfo);
                }
            }
        });
    }
}
