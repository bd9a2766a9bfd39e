/*
 * Shows feed items near the user's current city in pages, and handles location permission.
 * progressLogic runs its setup once per prepared view: it creates LocationUtils, registers a
 * receiver for location broadcasts, and then either shows a settings hint or starts
 * LocationService. Coordinates from that receiver go to LocationUtils, whose listener stores the
 * LocationInfo and asks the presenter for page 1. The presenter returns results through
 * showNearByList, and setData either starts the list or appends to it. Pull-to-refresh, load-more
 * and a community refresh broadcast all lead back to getData. Both receivers are registered only
 * once and are unregistered in onDestroy.
 */
package com.zennovia.client.ui.fragment;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AbsListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.bumptech.glide.Glide;
import com.zennovia.client.R;
import com.zennovia.client.adapter.HomeFeedListAdapter;
import com.zennovia.client.common.LocationService;
import com.zennovia.client.community.present.CommunityPresenter;
import com.zennovia.client.community.present.ICommunityPresent;
import com.zennovia.client.community.view.INearByView;
import com.zennovia.client.model.LocationInfo;
import com.zennovia.client.model.NewFeedItemInfo;
import com.zennovia.client.utils.DialogUtil;
import com.zennovia.client.utils.LocationUtils;
import com.zennovia.client.utils.LogUtil;
import com.zennovia.client.utils.NetworkUtils;
import com.zennovia.client.utils.ToastUtils;
import com.zennovia.client.view.LoadMore;
import com.zennovia.client.view.LoadMoreFooter;
import com.zennovia.client.view.LoadMoreListView;

import java.util.List;

public class NearByFragment extends BaseFragment implements INearByView, LoadMore {
    private static final String TAG = NearByFragment.class.getSimpleName();
    private List<NewFeedItemInfo> allData;
    /**
     * Page number sent with each request. It is reset to 1 whenever a new list starts and is
     * raised by loadMore.
     */
    private int pageNum;
    private boolean isPrepared;
    /**
     * Set when a request is sent in getData or onRefresh, and cleared when showNearByList receives
     * a result.
     */
    private boolean isLoading;
    private ICommunityPresent mCommunityPresent;
    private LocationUtils locationUtils;
    private LocationBroadcastReceiver locationBroadcastReceiver;
    private LoadMoreFooter mFootUpdate;
    private HomeFeedListAdapter mAdapter;
    /**
     * Stays null until the first location callback; until then getData sends nothing, and a
     * refresh restarts the location service instead.
     */
    private LocationInfo locationInfo;
    private MyBroadCast myBroadCast;
    private View rootView;
    @BindView(R.id.swipe_target)
    LoadMoreListView mHomeRecommendListView;

    @BindView(R.id.nearby_swipe_refresh_layout)
    SwipeToLoadLayout homeSwipeRefreshLayout;

    @BindView(R.id.fragment_nearby_null_view)
    View nullView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Binding, setup and receiver registration happen only on the first inflate. isPrepared is
        // also set only here, so progressLogic does its setup for the first view only.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_nearby, container, false);
            ButterKnife.bind(this, rootView);
            initView(rootView);
            setListener();
            registerBroadCast();
            isPrepared = true;
            LogUtil.debug(TAG, "initView");
        }
        // Reset on every call, including when the cached view is reused.
        pageNum = 1;
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
            LogUtil.debug(TAG, "removeView");
        }
        // The annotated fields are bound again on every call; the view is the same cached one, so
        // they point to the same children.
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    @Override
    protected void initView(View view) {
        // The header is inflated with the refresh layout as parent only for its layout params;
        // setRefreshHeaderView attaches it.
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.refresh_header_layout, homeSwipeRefreshLayout, false);
        homeSwipeRefreshLayout.setRefreshHeaderView(headerView);
        homeSwipeRefreshLayout.setDragRatio(0.4f);
        homeSwipeRefreshLayout.setLoadMoreEnabled(true);
        //上拉加载更多的尾部视图
        mFootUpdate = new LoadMoreFooter();
        mFootUpdate.setup(mHomeRecommendListView, LayoutInflater.from(getActivity()), this);

        // The presenter is created once and kept even when the view is rebuilt.
        if (mCommunityPresent == null) {
            mCommunityPresent = new CommunityPresenter(this);
        }
    }

    @Override
    protected void setListener() {
        homeSwipeRefreshLayout.setOnRefreshListener(refreshListener);
        mHomeRecommendListView.setMyScrollListener(onScrollListener);
        mHomeRecommendListView.setLoadMoreListener(this);
    }

    @Override
    protected void progressLogic() {
        LogUtil.debug(TAG, "progressLogic");
        // initLocation runs before the permission check, so the location receiver is registered
        // even without permission; a later refresh that starts the service can still deliver
        // locations.
        if (isPrepared) {
            initLocation();
            isPrepared = false;
            if (!checkPermission()) {
                showHint();
            } else {
                sendService();
            }
        }
    }

    private void initLocation() {
        // A new LocationUtils is created on every call, but the receiver below is registered only
        // once.
        locationUtils = new LocationUtils(getContext(), listener);
        if (locationBroadcastReceiver == null) {
            locationBroadcastReceiver = new LocationBroadcastReceiver();
            IntentFilter intentFilter1 = new IntentFilter();
            intentFilter1.addAction("location_action");
            intentFilter1.addAction("location_disable");
            // Registered on the context and unregistered in onDestroy.
            getContext().registerReceiver(locationBroadcastReceiver, intentFilter1);
        }
    }

    /**
     * 启动服务
     */
    private void sendService() {
        Intent intent = new Intent();
        intent.setClass(getContext(), LocationService.class);
        getContext().startService(intent);
    }

    private void showHint() {
        DialogUtil.showCustomConfirmDialog(getContext(), new DialogUtil.ConfirmListener() {
            @Override
            public void sure() {
                NetworkUtils.openAppSettings(getContext());
            }

            @Override
            public void cancel() {

            }
        }, "温馨提示", "去设置", "取消", "本应用需要使用地理位置权限才能正常展示附近的动态");
        // The empty view shown here is hidden again only when showNearByList receives a non-empty
        // list.
        nullView.setVisibility(View.VISIBLE);
    }

    private void registerBroadCast() {
        // The null check stops a second registration when this runs again.
        if (myBroadCast == null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(CommunityFragment.BROADCAST_REFRESH_COMMUNITY_FRAGMENT);
            myBroadCast = new MyBroadCast();
            getActivity().registerReceiver(myBroadCast, intentFilter);
        }
    }

    @Override
    protected void onClickEvent(View v) {

    }

    @Override
    public void onDestroy() {
        // Both receivers are removed here, matching the single registration of each.
        super.onDestroy();
        if (myBroadCast != null) {
            getActivity().unregisterReceiver(myBroadCast);
        }
        if (locationBroadcastReceiver != null) {
            getContext().unregisterReceiver(locationBroadcastReceiver);
        }
    }

    @Override
    public void loadMore() {
        // The counter advances on every call. With items loaded, the request pairs the last item's
        // content id with the new page, so after page 1 it sends (last id, 2).
        pageNum++;
        if (allData != null && allData.size() > 0) {
            getData(allData.get(allData.size() - 1).getContent().getContentId(), pageNum);
        }
    }

    /**
     * Each location update stores the location and requests page 1 with an empty cursor. The
     * adapter is reset first, so that page replaces the list.
     */
    private LocationUtils.LocationInfoListener listener = new LocationUtils.LocationInfoListener() {
        @Override
        public void getLocation(LocationInfo locationInfo) {
            NearByFragment.this.locationInfo = locationInfo;
            mAdapter = null;
            pageNum = 1;
            getData("", pageNum);
        }
    };

    @Override
    public void showNearByList(List<NewFeedItemInfo> newFeedList) {
        // Clears the loading state and the spinner for every result. A null or empty list keeps
        // the shown items; setData ends the footer, or shows the empty view when nothing is shown.
        isLoading = false;
        homeSwipeRefreshLayout.setRefreshing(false);
        if (newFeedList != null && newFeedList.size() > 0) {
            nullView.setVisibility(View.GONE);
        }
        setData(newFeedList);
    }

    //接受广播
    private class MyBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Scrolls to the top only once a location is known, then shows the refresh header.
            if (intent.getAction().equals(CommunityFragment.BROADCAST_REFRESH_COMMUNITY_FRAGMENT)) {
                LogUtil.e("====1", "===");
                if (locationInfo != null) {
                    mHomeRecommendListView.setSelection(0);
                }
                homeSwipeRefreshLayout.setRefreshing(true);
            }
        }
    }

    private OnRefreshListener refreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Without permission the hint is shown and the spinner is stopped straight away,
            // because no request is sent.
            if (!checkPermission()) {
                showHint();
                homeSwipeRefreshLayout.setRefreshing(false);
            } else {
                // With a location and no request running, the adapter and page are reset so the
                // result replaces the list. Otherwise the location service is started again and
                // the spinner stops.
                if (locationInfo != null && !isLoading) {
                    isLoading = true;
                    mAdapter = null;
                    pageNum = 1;
                    getData("", pageNum);
                } else {
                    sendService();
                    homeSwipeRefreshLayout.setRefreshing(false);
                }
            }

        }

    };

    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int i) {
            // Glide image loads are paused only while the list flings and resume when it is idle
            // or dragged, so images are not fetched for rows that fly past.
            switch (i) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE://静止
                    Glide.with(getActivity()).resumeRequests();//恢复请求
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL://滑动中
                    Glide.with(getActivity()).resumeRequests();
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING://惯性滚动
                    Glide.with(getActivity()).pauseRequests();//暂停请求
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView absListView, int i, int i1, int i2) {
        }
    };

    private class LocationBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("location_action")) {
                double[] location = new double[2];
                // A missing extra reads as 0.0 for that coordinate.
                location[0] = intent.getDoubleExtra("location_latitude", 0.0);
                location[1] = intent.getDoubleExtra("location_longitude", 0.0);
                locationUtils.locate(location[0], location[1]);
            } else if (intent.getAction().equals("location_disable")) {
                ToastUtils.showToast(getContext(), "请检查定位服务是否开启");
                nullView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * @param time 上一次加载最后一项的id,如果是第一次加载数据的话,传空字符串。
     */
    private void getData(String time, int pageNum) {
        // Nothing is sent without a location. isLoading is set only when a request actually goes
        // out, carrying the cursor, the stored city and the page number.
        if (locationInfo != null) {
            mCommunityPresent.showNearByList(time, locationInfo.getCity(), pageNum);
            isLoading = true;
        }
    }

    private void setData(List<NewFeedItemInfo> newFeedList) {
        if (newFeedList != null && newFeedList.size() != 0) {
            if (mAdapter == null) {
                // The adapter holds this same list, so the addAll below shows up once
                // notifyDataSetChanged is called.
                allData = newFeedList;
                mAdapter = new HomeFeedListAdapter(getActivity(), allData);
                mHomeRecommendListView.setAdapter(mAdapter);
                //初次提交数据，将FootView更改变动（显示加载更多）
                mFootUpdate.showLoading();
            } else {
                //将新获取的数据添加到集合中去
                allData.addAll(newFeedList);

                mAdapter.notifyDataSetChanged();
                mFootUpdate.showLoading();
            }
        } else {
            // An empty result ends paging when items are already shown; with nothing shown, both
            // the empty view and the error footer appear.
            if (allData != null) {
                mFootUpdate.showEnd();
            } else {
                nullView.setVisibility(View.VISIBLE);
                mFootUpdate.showError();
            }
        }
    }

    private boolean checkPermission() {
        // Both the fine and the coarse location permission must be granted; if either is missing,
        // the result is false.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            return true;
        }
        return false;
    }
}
