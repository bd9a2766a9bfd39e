/*
 * Shows a topic feed: a list whose header holds an auto-advancing carousel with dot indicators, a
 * horizontal hot-channel strip and a hot-topic list, followed by the newest topics, which page in
 * through a load-more footer. onCreateView inflates and wires the views once and caches rootView.
 * progressLogic then fires the requests once after that setup. Pull-to-refresh and a community
 * refresh broadcast both run onRefresh. loadMore pages the newest topics by a minId cursor. Each
 * request sets its own loading flag and clears it in onFinish, and the refresh and paging paths
 * skip any section whose flag is still set.
 */
package com.zennovia.client.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.linearlistview.LinearListView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zennovia.client.R;
import com.zennovia.client.adapter.CarouselAdapter;
import com.zennovia.client.adapter.HotChannelAdapter;
import com.zennovia.client.adapter.HotTopicListAdapter;
import com.zennovia.client.adapter.NewTopicListAdapter;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.model.CarouselInfo;
import com.zennovia.client.model.ContentInfo;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.model.TagInfo;
import com.zennovia.client.ui.activity.TopicHotActivity;
import com.zennovia.client.view.CustomSwipeToRefresh;
import com.zennovia.client.view.LoadMore;
import com.zennovia.client.view.LoadMoreFooter;
import com.zennovia.client.view.LoadMoreListView;
import com.zennovia.client.utils.AnalyticsUtil;
import com.zennovia.client.utils.DensityUtil;
import com.zennovia.client.utils.ToastUtils;

import cz.msebera.android.httpclient.Header;

import java.util.List;

public class TopicFragment extends BaseFragment implements ViewPager.OnPageChangeListener, SwipeRefreshLayout.OnRefreshListener,
        AbsListView.OnScrollListener, LoadMore {
    private static final String TAG = TopicFragment.class.getSimpleName();
    private View rootView;
    @BindView(R.id.fragment_topic_new_list)
    LoadMoreListView mNewTopicList;
    RecyclerView mHotChannelRecyclerView;
    private LinearListView mHotTopicListView;
    private View mMoreHotTopicView;
    @BindView(R.id.fragment_topic_refresh)
    CustomSwipeToRefresh mTopicRefresh;
    /**
     * Last non-empty carousel list. onPageSelected and setCurDot read its size, so it must be set
     * before the pager has an adapter.
     */
    private List<CarouselInfo> carouselInfos;
    /**
     * One parsed page of newest topics, consumed by setNewTopicData.
     */
    private List<ContentInfo> newTopicData;
    private NewTopicListAdapter newTopicAdapter;
    /**
     * Paging cursor sent as minId. It starts null, onRefresh clears it, and loadMore sets it to a
     * topic's sortid.
     */
    private String id;
    /**
     * Each loading flag is set when its request starts and cleared in that request's onFinish,
     * whether the request succeeded or failed.
     */
    private boolean isCarouselLoading;
    private boolean isHotTopicLoading;
    private boolean isNewTopicLoading;
    private View mNewTopicListViewHead;
    private ViewPager mCarouselViewPager;
    /**
     * Created with the looper of the thread that constructs the fragment. It runs cycleTimeTask.
     */
    private Handler mHandler = new Handler();
    private LinearLayout mPointLinearLayout;
    private ImageView[] points;
    /**
     * Index of the one enabled dot in points.
     */
    private int currentIndex;
    private boolean isCycle = true;
    private Runnable cycleTimeTask = new Runnable() {
        @Override
        public void run() {
            // Advances one page every 10 seconds. The pager position keeps growing and
            // onPageSelected maps it back to a dot by modulo.
            if (isCycle) {
                mCarouselViewPager.setCurrentItem(mCarouselViewPager.getCurrentItem() + 1, true);
            }
            // Reposts itself whether or not it advanced, so the loop runs until removeCallbacks in
            // getCarousel or onDestroy.
            mHandler.postDelayed(this, 10000);
        }
    };
    /**
     * All newest topics shown so far, backing newTopicAdapter. It is null until the first
     * non-empty page, and that page's own list object then receives the later pages.
     */
    private List<ContentInfo> allNewTopicData;
    private boolean isChannelLoading;
    private BroadcastReceiver broadcastReceiver;
    private LoadMoreFooter footUpdate;
    /**
     * Mirrors mToTop's visibility, so onScroll changes the view only when the scroll position
     * crosses the threshold.
     */
    private boolean isShowTop;
    @BindView(R.id.fragment_topic_top_img)
    ImageView mToTop;
    /**
     * Set once the views are built. progressLogic clears it so the initial loads run a single
     * time.
     */
    private boolean isPrepared;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached across onCreateView calls, so binding, listeners and the
        // receiver are set up only on the first call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_topic, container, false);
            ButterKnife.bind(this, rootView);

            initView(rootView);
            setListener();
            registerBroadcast();

            isPrepared = true;
        }
        // A cached rootView can still be attached to an earlier container. Detaching it first
        // avoids an exception when the caller adds it again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    @Override
    protected void initView(View layout) {
        // The header is inflated without a parent, and its children are found here by id because
        // ButterKnife bound only the fragment layout.
        mNewTopicListViewHead = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_topic_header, null);
        mHotTopicListView = (LinearListView) ButterKnife.findById(mNewTopicListViewHead, R.id.fragment_topic_recommend_topic_list);
        mMoreHotTopicView = ButterKnife.findById(mNewTopicListViewHead, R.id.fragment_topic_recommended_topic_more);
        mHotChannelRecyclerView = (RecyclerView) ButterKnife.findById(mNewTopicListViewHead, R.id.include_topic_channel_grid);
        mCarouselViewPager = (ViewPager) ButterKnife.findById(mNewTopicListViewHead, R.id.carousel_pager);
        mPointLinearLayout = (LinearLayout) ButterKnife.findById(mNewTopicListViewHead, R.id.carousel_pager_point_ll);
        // Added as a list header so the carousel, channels and hot topics scroll with the newest
        // topics. This happens before the adapter is set in setNewTopicData.
        mNewTopicList.addHeaderView(mNewTopicListViewHead);
        footUpdate = new LoadMoreFooter();
        // The footer gets this fragment as its LoadMore callback, which leads to loadMore.
        footUpdate.setup(mNewTopicList, LayoutInflater.from(getActivity()), this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mHotChannelRecyclerView.setLayoutManager(linearLayoutManager);
        ViewGroup.LayoutParams params = mCarouselViewPager.getLayoutParams();
        // Fixes the carousel height at 210 dp, converted to pixels for this display.
        params.height = DensityUtil.dp2px(getActivity(), 210.0F);
        mCarouselViewPager.setLayoutParams(params);
    }

    @Override
    protected void setListener() {
        mCarouselViewPager.addOnPageChangeListener(this);
        mTopicRefresh.setOnRefreshListener(this);
        mNewTopicList.setLoadMoreListener(this);
        mNewTopicList.setMyScrollListener(this);
        mMoreHotTopicView.setOnClickListener(this);
        mToTop.setOnClickListener(this);
    }

    @Override
    protected void progressLogic() {
        // The newest-topic request is skipped when topics are already held. The other three
        // sections always load.
        if (isPrepared) {
            isPrepared = false;
            getCarousel();
            getHotChannel();
            getHotTopicsList();
            if (allNewTopicData == null || allNewTopicData.size() == 0) {
                getNewTopicsList();
            }
        }
    }

    @Override
    protected void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.fragment_topic_top_img:
                // Position 0 is the header, so this scrolls back to the carousel.
                mNewTopicList.setSelection(0);
                break;
            case R.id.fragment_topic_recommended_topic_more:
                startActivity(new Intent(getActivity(), TopicHotActivity.class));
                AnalyticsUtil.trackEvent("px4_Topic_hotTopicAll");
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // 滚动时无需ui交互
    }

    @Override
    public void onPageSelected(int position) {
        // Maps the growing page position back to a dot index. For example, position 5 with 2
        // carousel items gives dot 1.
        setCurDot(position % carouselInfos.size());
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Requests hot channels with type 4 and, on success, installs a fresh horizontal layout
     * manager and adapter on the strip. Failures do nothing apart from onFinish clearing
     * isChannelLoading.
     */
    private void getHotChannel() {
        isChannelLoading = true;
        RequestParams params = new RequestParams();
        params.put("type", 4);
        ApiClient.get("http://api5.service.example/version5.0/pub/hotChannels.php", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                try {
                    ResultInfo resultInfo = JSON.parseObject(s, ResultInfo.class);

                    // A response marked unsuccessful shows its error message as a toast. Parse
                    // errors are caught and printed.
                    if (resultInfo.isSuccess()) {
                        List<TagInfo> tagInfoList = JSON.parseArray(resultInfo.getData(), TagInfo.class);
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
                        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                        mHotChannelRecyclerView.setLayoutManager(linearLayoutManager);
                        mHotChannelRecyclerView.setAdapter(new HotChannelAdapter(getActivity(), tagInfoList, 2));
                    } else {
                        ToastUtils.show(getActivity(), resultInfo.getErrorMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                isChannelLoading = false;
            }
        });
    }

    /**
     * An empty page shows the end marker if topics were loaded before, or the empty state
     * otherwise. A non-empty page with no adapter (first load, or after onRefresh nulls it)
     * becomes allNewTopicData and a new adapter. Any later page is appended and the adapter
     * notified. For example, a refresh returning 20 topics replaces the old list instead of adding
     * to it.
     */
    private void setNewTopicData() {
        if (newTopicData == null || newTopicData.size() == 0) {
            if (allNewTopicData != null) {
                footUpdate.showEnd();
            } else {
                footUpdate.showEmpty();
            }
        } else {
            if (newTopicAdapter == null) {
                allNewTopicData = newTopicData;
                newTopicAdapter = new NewTopicListAdapter(getActivity(), allNewTopicData);
                mNewTopicList.setAdapter(newTopicAdapter);
                footUpdate.showLoading();
            } else {
                allNewTopicData.addAll(newTopicData);
                newTopicAdapter.notifyDataSetChanged();
                footUpdate.showLoading();
            }
        }
    }

    private void getHotTopicsList() {
        RequestParams params = new RequestParams();
        // Asks for six hot topics for the header list.
        params.put("pageSize", 6);

        isHotTopicLoading = true;
        ApiClient.get("http://api5.service.example/version5.0/topic/listByHot.php", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                try {
                    ResultInfo resultInfo = JSON.parseObject(s, ResultInfo.class);

                    if (resultInfo.isSuccess()) {
                        List<ContentInfo> goodList = JSON.parseArray(resultInfo.getData(), ContentInfo.class);
                        mHotTopicListView.setAdapter(new HotTopicListAdapter(getActivity(), goodList));
                    } else {
                        ToastUtils.show(getActivity(), resultInfo.getErrorMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                isHotTopicLoading = false;
            }
        });
    }

    private void getNewTopicsList() {
        RequestParams params = new RequestParams();
        // The cursor set by loadMore or cleared by onRefresh.
        params.put("minId", id);

        isNewTopicLoading = true;
        ApiClient.get("http://api5.service.example/version5.0/topic/listByNew.php", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                try {
                    ResultInfo resultInfo = JSON.parseObject(s, ResultInfo.class);

                    if (resultInfo.isSuccess()) {
                        newTopicData = JSON.parseArray(resultInfo.getData(), ContentInfo.class);
                        setNewTopicData();
                    } else {
                        ToastUtils.show(getActivity(), resultInfo.getErrorMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                isNewTopicLoading = false;
            }
        });
    }

    /**
     * Only a non-empty list replaces carouselInfos, rebuilds the dots and restarts the 10-second
     * timer. Removing the task first keeps a single loop running across refreshes.
     */
    private void getCarousel() {
        isCarouselLoading = true;
        RequestParams params = new RequestParams();
        params.put("type", 5);

        ApiClient.get("http://api5.service.example/version5.0/pub/ad.php", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                try {
                    ResultInfo resultInfo = JSON.parseObject(s, ResultInfo.class);
                    if (resultInfo.isSuccess()) {
                        List<CarouselInfo> carouselList = JSON.parseArray(resultInfo.getData(), CarouselInfo.class);
                        if (carouselList != null && carouselList.size() > 0) {
                            carouselInfos = carouselList;
                            mCarouselViewPager.setAdapter(new CarouselAdapter(getActivity(), carouselInfos, 2));
                            initPoint();
                            mHandler.removeCallbacks(cycleTimeTask);
                            mHandler.postDelayed(cycleTimeTask, 10000);
                        }
                    } else {
                        ToastUtils.show(getActivity(), resultInfo.getErrorMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                isCarouselLoading = false;
                // The refresh spinner stops when the carousel request finishes, even if other
                // sections are still loading.
                mTopicRefresh.setRefreshing(false);
            }
        });
    }

    /**
     * Rebuilds one equally weighted dot per carousel item, all disabled, then enables dot 0. It
     * reads points[0], so it needs at least one item; getCarousel only calls it after checking for
     * that.
     */
    private void initPoint() {
        points = new ImageView[carouselInfos.size()];

        if (mPointLinearLayout.getChildCount() > 0) {
            mPointLinearLayout.removeAllViews();
        }
        for (int i = 0; i < carouselInfos.size(); i++) {
            ImageView img = new ImageView(getActivity());
            img.setImageResource(R.drawable.pager_dot_selector);
            img.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtil.dp2px(getActivity(), 4.0F), 1.0f));
            mPointLinearLayout.addView(img);
            points[i] = img;

            points[i].setEnabled(false);
            points[i].setTag(i);
        }
        currentIndex = 0;
        points[currentIndex].setEnabled(true);
    }

    private void setCurDot(int position) {
        // Out-of-range positions and the current dot are ignored. Otherwise the enabled state
        // moves from the old dot to the new one.
        if (points == null || position < 0 || position > carouselInfos.size() - 1 || currentIndex == position || points[position] == null) {
            return;
        }

        points[position].setEnabled(true);
        points[currentIndex].setEnabled(false);

        currentIndex = position;
    }

    @Override
    public void onRefresh() {
        // Reloads each section that is not already loading. A busy section keeps its in-flight
        // request instead of starting a second one.
        if (!isCarouselLoading) {
            getCarousel();
        }
        if (!isHotTopicLoading) {
            getHotTopicsList();
        }
        if (!isNewTopicLoading) {
            // Restarts the newest list: the cleared cursor requests the first page, and the null
            // adapter makes setNewTopicData build a new list instead of appending.
            id = "";
            newTopicAdapter = null;
            getNewTopicsList();
        }
        if (!isChannelLoading) {
            getHotChannel();
        }
    }

    @Override
    public void loadMore() {
        if (!isNewTopicLoading) {
            if (allNewTopicData != null && allNewTopicData.size() > 0) {
                // The cursor is the sortid of the last topic unless that item is a tag (getIsTag
                // not 0), in which case the one before it is used. For example, with 20 items
                // where item 19 is a tag, item 18's sortid is sent. A single tag item leaves id
                // unchanged.
                if (allNewTopicData.get(allNewTopicData.size() - 1).getIsTag() == 0) {
                    id = allNewTopicData.get(allNewTopicData.size() - 1).getSortid();
                } else if (allNewTopicData.size() > 1) {
                    id = allNewTopicData.get(allNewTopicData.size() - 2).getSortid();
                }
            }
            getNewTopicsList();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The button shows once the first visible row passes 6 and hides below 6. At exactly 6
        // neither branch runs, so the current state holds.
        if (firstVisibleItem > 6) {
            if (!isShowTop) {
                mToTop.setVisibility(View.VISIBLE);
                isShowTop = true;
            }
        }
        if (firstVisibleItem < 6) {
            if (isShowTop) {
                mToTop.setVisibility(View.GONE);
                isShowTop = false;
            }
        }
    }

    private void registerBroadcast() {
        // Registered on the activity once per fragment and unregistered in onDestroy.
        if (broadcastReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(CommunityFragment.BROADCAST_REFRESH_COMMUNITY_FRAGMENT);
            broadcastReceiver = new MyBroadcastReceiver();
            getActivity().registerReceiver(broadcastReceiver, filter);
        }
    }

    private class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // On the community refresh action, shows the spinner, scrolls to the top and reloads,
            // just as a pull-to-refresh would.
            if (intent.getAction().equals(CommunityFragment.BROADCAST_REFRESH_COMMUNITY_FRAGMENT)) {
                mTopicRefresh.setRefreshing(true);
                if (mNewTopicList != null) {
                    mNewTopicList.setSelection(0);
                }
                onRefresh();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the carousel loop so the handler no longer touches the destroyed fragment's pager.
        mHandler.removeCallbacks(cycleTimeTask);
        if (broadcastReceiver != null) {
            getActivity().unregisterReceiver(broadcastReceiver);
        }
    }
}
