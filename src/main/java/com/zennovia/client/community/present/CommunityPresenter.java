/*
 * Connects one of three feed screens to the community model. Each constructor stores a single view
 * and builds its own model, so an instance serves only that view and the other two view fields
 * stay null. Each show method asks the model for one page of feed items and moves delivery to the
 * Android main thread with RxJava's observeOn. It then hands the list to its view, or null when
 * the request fails. Calling a show method for a view the instance was not built with does
 * nothing, because of the null checks.
 */
package com.zennovia.client.community.present;

import com.zennovia.client.community.model.CommunityModelImpl;
import com.zennovia.client.community.model.ICommunityModel;
import com.zennovia.client.community.view.IHotView;
import com.zennovia.client.community.view.INearByView;
import com.zennovia.client.community.view.INewView;
import com.zennovia.client.model.NewFeedItemInfo;

import java.util.List;

import rx.Observer;

public class CommunityPresenter implements ICommunityPresent {
    private final static String TAG = CommunityPresenter.class.getSimpleName();

    /**
     * Each constructor creates a new model, so presenters never share one.
     */
    private ICommunityModel model;
    private IHotView hotView;
    private INearByView nearByView;
    private INewView newView;

    public CommunityPresenter(IHotView hotView) {
        this.hotView = hotView;
        model = new CommunityModelImpl();
    }

    public CommunityPresenter(INearByView nearByView) {
        this.nearByView = nearByView;
        model = new CommunityModelImpl();
    }

    public CommunityPresenter(INewView newView) {
        this.newView = newView;
        model = new CommunityModelImpl();
    }

    @Override
    public void showHotList(int page) {
        // Only a presenter built with an IHotView loads this list; otherwise the call returns
        // without touching the model.
        if (null != hotView)
            model.getHotFeedList(page)
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Observer() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // Errors reach the view as a null list, so views have to treat null as
                            // a failed load rather than as an empty page.
                            hotView.showHotList(null);
                        }

                        @Override
                        public void onNext(Object o) {
                            // The raw Observer hands items over as Object, and the cast assumes
                            // the model emits List<NewFeedItemInfo> for each page.
                            onHotListReceived((List<NewFeedItemInfo>) o);
                        }

                        public void onHotListReceived(List<NewFeedItemInfo> list) {
                            hotView.showHotList(list);
                        }
                    });
    }

    @Override
    public void showNearByList(String latitude, String longitude, int page) {
        // Latitude and longitude are passed to the model unchanged as strings, with the page
        // number after them.
        if (null != nearByView)
            model.getNearByFeedList(latitude, longitude, page)
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Observer() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // As with the hot list, a failure reaches the nearby view as null.
                            nearByView.showNearByList(null);
                        }

                        @Override
                        public void onNext(Object o) {
                            onNearByListReceived((List<NewFeedItemInfo>) o);
                        }

                        public void onNearByListReceived(List<NewFeedItemInfo> list) {
                            nearByView.showNearByList(list);
                        }
                    });
    }

    @Override
    public void showNewList(String latitude, int page) {
        // Only a presenter built with an INewView runs this request, which sends a latitude but no
        // longitude.
        if (null != newView)
            model.getNewFeedList(latitude, page).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    // Failure is reported as null through showNewView, the same way the other two
                    // lists report it.
                    newView.showNewView(null);
                }

                @Override
                public void onNext(Object o) {
                    onNewListReceived((List<NewFeedItemInfo>) o);
                }

                public void onNewListReceived(List<NewFeedItemInfo> list) {
                    newView.showNewView(list);
                }
            });
    }
}
