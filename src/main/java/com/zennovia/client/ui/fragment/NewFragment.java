/*
 * Shows a paged feed list with pull-to-refresh and load-more, fetching every page through the
 * community presenter's showNewList(minId, page) and receiving results in showNewView. The first
 * page is requested from progressLogic once onCreateView has built the cached view.
 * Pull-to-refresh, the refresh broadcast and reaching the footer trigger later requests. isLoading
 * keeps one request in flight at a time, and refreshPending queues a refresh behind it. setData
 * either starts a new adapter over the returned list or appends to the current one, depending on
 * whether mAdapter was cleared.
 */
package com.zennovia.client.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.zennovia.client.community.present.CommunityPresenter;
import com.zennovia.client.community.present.ICommunityPresent;
import com.zennovia.client.community.view.INewView;
import com.zennovia.client.model.NewFeedItemInfo;
import com.zennovia.client.utils.LogUtil;
import com.zennovia.client.view.LoadMore;
import com.zennovia.client.view.LoadMoreFooter;
import com.zennovia.client.view.LoadMoreListView;

import java.util.List;

public class NewFragment extends BaseFragment implements INewView, LoadMore {
    private static final String TAG = NewFragment.class.getSimpleName();
    @BindView(R.id.swipe_target)
    LoadMoreListView mHomeRecommendListView;
    @BindView(R.id.hot_swipe_refresh_layout)
    SwipeToLoadLayout homeSwipeRefreshLayout;

    private HomeFeedListAdapter mAdapter;
    /**
     * Set only when rootView is first inflated and cleared by progressLogic, so that path requests
     * the first page at most once per instance.
     */
    private boolean isPrepared;
    private View rootView;
    private ICommunityPresent mCommunityPresent;
    /**
     * True from each showNewList call until showNewView runs; refresh, load-more, progressLogic
     * and the broadcast all check it to avoid overlapping requests.
     */
    private boolean isLoading;
    /**
     * Set when a pull to refresh arrives while another request is running. The refresh starts
     * once that request's response is received, and that response is dropped.
     */
    private boolean refreshPending;
    /**
     * The same list the adapter was built on, so appending to it and notifying the adapter shows
     * the new rows.
     */
    private List<NewFeedItemInfo> allData;
    private MyBroadCast myBroadCast;
    private LoadMoreFooter mFootUpdate;
    /**
     * Page number sent with each request; it starts at 1 and loadMore raises it by one.
     */
    private int page;
    /**
     * Content id of the last loaded item, sent along with the page; empty for the first page.
     */
    private String minId;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //缓存View 避免多次add
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_hot, container, false);
            ButterKnife.bind(this, rootView);
            initView(rootView);
            setListener();
            registerBroadCast();
            //标记视图已准备好，数据在progressLogic中加载
            isPrepared = true;
            LogUtil.log(TAG, "initView");
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            //必须要先移除当前View 否则后续要add时会报IllegalStateException
            parent.removeView(rootView);
            LogUtil.log(TAG, "removeView");
        }
        // Binding again reassigns the view fields from the cached rootView on every call, not just
        // the first.
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    @Override
    protected void initView(View view) {
        View headView = LayoutInflater.from(getActivity()).inflate(R.layout.refresh_header_layout, homeSwipeRefreshLayout, false);
        homeSwipeRefreshLayout.setRefreshHeaderView(headView);
        homeSwipeRefreshLayout.setDragRatio(0.4f);
        homeSwipeRefreshLayout.setLoadMoreEnabled(true);
        mFootUpdate = new LoadMoreFooter();
        mFootUpdate.setup(mHomeRecommendListView, LayoutInflater.from(getActivity()), this);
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
        if (isPrepared) {
            page = 1;
            minId = "";
            isPrepared = false;
            LogUtil.log(TAG, "progressLogic");
            // If a request is already running, isPrepared is still cleared, so this first-page
            // request is skipped rather than retried.
            if (!isLoading) {
                mCommunityPresent.showNewList(minId, page);
                isLoading = true;
            }
        }
    }

    private OnRefreshListener refreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh() {
            if (isLoading) {
                refreshPending = true;
                return;
            }
            isLoading = true;
            // Dropping the adapter makes the next setData build a new one over the returned list
            // instead of appending to the old rows.
            mAdapter = null;
            page = 1;
            minId = "";
            mCommunityPresent.showNewList(minId, page);
        }
    };


    /**
     * Pauses Glide image requests while the list flings and resumes them when the list is idle or
     * dragged by touch.
     */
    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    Glide.with(getActivity()).resumeRequests();
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    Glide.with(getActivity()).resumeRequests();
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    Glide.with(getActivity()).pauseRequests();
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };

    @Override
    protected void onClickEvent(View v) {

    }

    private class MyBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(CommunityFragment.BROADCAST_REFRESH_COMMUNITY_FRAGMENT)) {
                // Ignored while a refresh is shown or any request is running, so the broadcast
                // never queues a refresh.
                if (!homeSwipeRefreshLayout.isRefreshing() && !isLoading) {
                    mHomeRecommendListView.setSelection(0);
                    // Showing the header calls refreshListener, which clears the list and loads
                    // the first page.
                    homeSwipeRefreshLayout.setRefreshing(true);
                }
            }
        }
    }

    private void registerBroadCast() {
        if (myBroadCast == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(CommunityFragment.BROADCAST_REFRESH_COMMUNITY_FRAGMENT);
            myBroadCast = new MyBroadCast();
            // Registered once per instance because myBroadCast is only created when null;
            // onDestroy unregisters it.
            getActivity().registerReceiver(myBroadCast, filter);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (myBroadCast != null) {
            getActivity().unregisterReceiver(myBroadCast);
        }
    }


    @Override
    public void loadMore() {
        if (!isLoading) {
            isLoading = true;
            // Example: after page 1 fills allData with 20 items, page becomes 2 and minId becomes
            // the content id of the item at index 19. With allData still null, minId stays as it
            // was.
            page++;
            if (allData != null && allData.size() > 0) {
                minId = allData.get(allData.size() - 1).getContent().getContentId();
            }
            mCommunityPresent.showNewList(minId, page);
        }
    }

    @Override
    public void showNewView(List<NewFeedItemInfo> mData) {
        if (refreshPending) {
            refreshPending = false;
            // isLoading must be cleared before calling onRefresh, or onRefresh would see a request
            // in flight, set refreshPending again and return without loading. The swipe header is
            // left showing for the new request.
            isLoading = false;
            refreshListener.onRefresh();
            return;
        }
        isLoading = false;
        homeSwipeRefreshLayout.setRefreshing(false);
        setData(mData);
    }

    private void setData(List<NewFeedItemInfo> mData) {
        // An empty or null page shows the end footer once data has been loaded, or the error
        // footer when nothing ever was; the list and adapter stay unchanged.
        if (mData == null || mData.size() == 0) {
            if (allData != null) {
                mFootUpdate.showEnd();
            } else {
                mFootUpdate.showError();
            }
            return;
        }
        if (mAdapter == null) {
            // The returned list itself becomes allData, so later pages are added into the list the
            // presenter handed over.
            allData = mData;
            mAdapter = new HomeFeedListAdapter(getActivity(), allData);
            mHomeRecommendListView.setAdapter(mAdapter);
            mFootUpdate.showLoading();
        } else {
            allData.addAll(mData);
            mAdapter.notifyDataSetChanged();
            mFootUpdate.showLoading();
        }
    }
}
