/*
 * Shows the recommendation feed as a pull-to-refresh list with a load-more footer, acting as the
 * view for HomeRecommendPresenter. A load starts either from progressLogic after creation or from
 * onCreateAnimation when the parent container swaps this list in, and both go through refreshData;
 * loadMore asks for the next page. Results come back through showRecommendList, which builds or
 * extends the adapter, and showLoadingCompete, which clears isLoading so the next request may
 * start. Pulling to refresh does not reload the list; it asks the parent to swap back to the home
 * page.
 */
package com.zennovia.client.home.view;

import android.os.Bundle;
import android.os.Handler;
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
import com.fragment.animation.util.FragmentAnimationUtil;
import com.zennovia.client.R;
import com.zennovia.client.adapter.HomeRecommendAdapter;
import com.zennovia.client.home.present.HomeRecommendPresenter;
import com.zennovia.client.home.present.IHomeRecommendPresent;
import com.zennovia.client.model.NewFeedItemInfo;
import com.zennovia.client.ui.activity.MainActivity;
import com.zennovia.client.ui.fragment.BaseFragment;
import com.zennovia.client.utils.LogUtil;
import com.zennovia.client.view.LoadMore;
import com.zennovia.client.view.LoadMoreFooter;
import com.zennovia.client.view.LoadMoreListView;

import java.util.List;

public class HomeRecommendFragment extends BaseFragment implements IHomeRecommendView, LoadMore {

    private static final String TAG = HomeRecommendFragment.class.getSimpleName();
    @BindView(R.id.swipe_target)
    LoadMoreListView swipeTarget;
    @BindView(R.id.home_recommend_swipe_refresh_layout)
    SwipeToLoadLayout homeRecommendSwipeRefreshLayout;
    private View rootView;
    private HomeRecommendAdapter mAdapter;
    private List<NewFeedItemInfo> allData;
    private Handler mHandler;
    /**
     * Page index sent with each request; refreshData resets it to 1 and loadMore increments it.
     */
    private int page = 1;
    /**
     * Guards against overlapping requests; it is set when a request is sent and cleared only in
     * showLoadingCompete.
     */
    private boolean isLoading;

    private boolean isPrepared;//创建标识

    private IHomeRecommendPresent present;

    public HomeRecommendFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // As in the container, the view is inflated and the presenter created only once; later
        // calls reuse the cached view after detaching it from its old parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_home_recommend, container, false);
            ButterKnife.bind(this, rootView);
            initView(rootView);
            setListener();
            present = new HomeRecommendPresenter(this);
            isPrepared = true;
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        LogUtil.log(TAG, "onCreateAnimation");
        // Custom animations apply only while the parent's isReplace flag is up, that is, within a
        // second of a swap; other transitions fall back to the default.
        if (((HomeContainerFragment) getParentFragment()).isReplace()) {
            if (enter) {
                // isLoading is set at once so that a pending progressLogic refresh skips its load;
                // the request itself waits 500 ms, the length of the enter animation.
                isLoading = true;
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshData();
                    }
                }, 500);
                return FragmentAnimationUtil.createAnimation(1, enter, 500L);
            } else {
                return FragmentAnimationUtil.createAnimation(2, enter, 500L);
            }
        }
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    @Override
    protected void initView(View rootView) {
        mHandler = new Handler();
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.refresh_home_header_layout,
                homeRecommendSwipeRefreshLayout, false);
        homeRecommendSwipeRefreshLayout.setRefreshHeaderView(header);
        // 加载更多
        footUpdate = new LoadMoreFooter();
        // The footer is attached to the list with this fragment as its LoadMore callback.
        footUpdate.setup(swipeTarget, LayoutInflater.from(getActivity()), this);
    }

    @Override
    protected void setListener() {
        homeRecommendSwipeRefreshLayout.setOnRefreshListener(refreshListener);
        swipeTarget.setLoadMoreListener(this);
        swipeTarget.setOnDetectScrollListener(onDetectScrollListener);
        swipeTarget.setMyScrollListener(onScrollListener);
    }

    @Override
    protected void progressLogic() {
        LogUtil.log(TAG, "progressLogic");
        // The first load runs only once after creation; the 500 ms delay plus the isLoading check
        // keep it from repeating a load already started by the swap animation.
        if (isPrepared) {
            isPrepared = false;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isLoading) {
                        refreshData();
                    }
                }
            }, 500);
        }
    }

    private void refreshData() {
        isLoading = true;
        // Dropping the adapter makes setData treat the next result as a fresh list instead of
        // appending to it; the first page is requested with an empty time string.
        mAdapter = null;
        page = 1;
        present.getRecommendList("", page);
    }

    @Override
    protected void onClickEvent(View v) {

    }

    /*
     * 刷新视图
     */
    private OnRefreshListener refreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Pull-to-refresh swaps back to the home page after 200 ms and stops the spinner after
            // 1000 ms, without reloading this list.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((HomeContainerFragment) getParentFragment()).replace();
                }
            }, 200);

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    homeRecommendSwipeRefreshLayout.setRefreshing(false);
                }
            }, 1000);
        }
    };

    private LoadMoreFooter footUpdate;

    /**
     * 滚动状态监听
     */
    private LoadMoreListView.OnDetectScrollListener onDetectScrollListener = new LoadMoreListView.OnDetectScrollListener() {
        // Scrolling up hides the other channels in MainActivity and scrolling down shows them; the
        // cast expects the host activity to be MainActivity.
        @Override
        public void onUpScrolling() {
            ((MainActivity) getActivity()).hideOtherChannel();
        }

        @Override
        public void onDownScrolling() {
            ((MainActivity) getActivity()).showOtherChannel();
        }
    };

    /**
     * 滑动监听
     */
    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        /**
         * call:
         *       this.SCROLL_STATE_FLING = 2;
         *       this.SCROLL_STATE_IDLE = 0;
         *       this.SCROLL_STATE_TOUCH_SCROLL = 1;
         */
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Image loads are paused during a fling and resumed on idle or touch scroll, so fast
            // scrolling does not start requests for rows that quickly pass out of view.
            switch (scrollState) {
                // 当不滚动时
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    Glide.with(getActivity()).resumeRequests();
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: //拖动
                    Glide.with(getActivity()).resumeRequests();
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING: //飞速滚动
                    Glide.with(getActivity()).pauseRequests();
                    break;
            }

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };

    @Override
    public void showRecommendList(List<NewFeedItemInfo> infoList) {
        setData(infoList);
    }


    @Override
    public void showLoadingCompete() {
        isLoading = false;
    }

    private void setData(List<NewFeedItemInfo> infoList) {
        // A null or empty result shows the end footer when a list already exists and the error
        // footer otherwise; page is left unchanged.
        if (infoList == null || infoList.size() == 0) {
            if (allData != null) {
                footUpdate.showEnd();
            } else {
                footUpdate.showError();
            }
            return;
        }
        if (mAdapter == null) {
            // The first result list itself becomes allData, so later pages are appended into that
            // same list; for example, 20 items followed by 15 more leaves 35 rows.
            allData = infoList;
            mAdapter = new HomeRecommendAdapter(getActivity(), allData);
            swipeTarget.setAdapter(mAdapter);
            footUpdate.showLoading();
        } else {
            allData.addAll(infoList);
            mAdapter.notifyDataSetChanged();
            footUpdate.showLoading();
        }
    }

    @Override
    public void loadMore() {
        if (!isLoading) {
            // Existing data is needed because the next request uses the updatetime of the last
            // item, passed as a string together with the incremented page, such as page 2 after
            // the first load.
            if (allData != null && allData.size() > 0) {
                isLoading = true;
                page++;
                present.getRecommendList(allData.get(allData.size() - 1).getUpdatetime()+"",page);
            }
        }
    }
}
