/*
 * Shows the home screen: a pull-to-refresh, load-more feed list with a horizontal row of
 * recommended chat rooms in its header. It also shows a guide dialog and a dialog for one
 * secret-timeline item. It acts as the view for HomePresent, which calls showFeedList and
 * showChatRoomList with data or with null. The isLoading flag is shared by refresh, the first
 * load, loadMore, the broadcast receiver and the secret-timeline request, and keeps a new page
 * request from starting while one is pending. pageNum and allData hold the paging state, and
 * loadMore sends the last item's sortId with the next page number.
 */
package com.zennovia.client.home.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.bumptech.glide.Glide;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zennovia.client.R;
import com.zennovia.client.adapter.HomeChatRoomListRecycleAdapter;
import com.zennovia.client.adapter.HomeFeedListAdapter;
import com.zennovia.client.home.present.HomePresent;
import com.zennovia.client.home.present.IHomePresent;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.model.NewFeedItemInfo;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.ui.activity.ChatRoomListActivity;
import com.zennovia.client.ui.dialog.GuideDialog;
import com.zennovia.client.ui.dialog.SecretTimeLineDialog;
import com.zennovia.client.ui.fragment.BaseFragment;
import com.zennovia.client.ui.fragment.HomePageFragment;
import com.zennovia.client.utils.LogUtil;
import com.zennovia.client.utils.PreferenceUtils;
import com.zennovia.client.utils.ToastUtils;
import com.zennovia.client.view.LoadMore;
import com.zennovia.client.view.LoadMoreFooter;
import com.zennovia.client.view.LoadMoreListView;

import cz.msebera.android.httpclient.Header;

import java.util.List;

public class HomeFragment extends BaseFragment implements IHomeView, LoadMore {

    /**
     * Sent as the action parameter on every feed request, first page or later.
     */
    private static final String FEED_ACTION = "hide";
    private static final String TAG = HomeFragment.class.getSimpleName();

    @BindView(R.id.home_swipe_refresh_layout)
    SwipeToLoadLayout homeSwipeRefreshLayout;
    @BindView(R.id.swipe_target)
    LoadMoreListView mHomeRecommendListView;
    /**
     * Null means the next non-empty page replaces allData and gets a new adapter; refresh relies
     * on this to start the list over.
     */
    private HomeFeedListAdapter mAdapter;
    private LoadMoreFooter mFootUpdate;
    /**
     * Set before each feed request and cleared in showFeedList. getNextChatRoom also sets it and
     * clears it on success, so that request's outcome can change it while a feed page is pending.
     */
    private boolean isLoading;
    /**
     * Page counter starting at 1. It is reset on each onCreateView and refresh, and incremented
     * only when loadMore actually sends a request.
     */
    private int pageNum;
    private MyBroadCast myBroadCast;
    private RecyclerView chatRoomRecycleView;
    private TextView allChatRoomTextView;
    private IHomePresent homeFeedListPresent;
    private View rootView;
    private GuideDialog guideDialog;
    /**
     * True once the root view is built, until progressLogic has run, so the guide, first load and
     * secret-timeline request happen only on that first run.
     */
    private boolean isPrepared;
    /**
     * The same list object the adapter displays: later pages are appended to it in place, and its
     * last item supplies the next request's cursor.
     */
    private List<NewFeedItemInfo> allData;
    private SecretTimeLineDialog secretTimeLineDialog;

    /**
     * Dropping mAdapter makes setData treat the incoming page as a fresh list; pageNum returns to
     * 1 and the chat-room row is reloaded too. It uses the same empty minId as the first load in
     * progressLogic.
     */
    private OnRefreshListener refreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh() {
            isLoading = true;
            mAdapter = null;
            pageNum = 1;
            homeFeedListPresent.showFeedList("", FEED_ACTION, pageNum);
            homeFeedListPresent.showChatRoomList();
        }
    };

    /**
     * Pauses Glide image requests during a fling and resumes them when the list is touched or
     * comes to rest, so images are not fetched for rows flying past.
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
                default:
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated root is kept across view recreations, so binding, listeners, the receiver
        // and the presenter are set up only the first time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_home_new, container, false);
            ButterKnife.bind(this, rootView);
            initView(rootView);
            setListener();
            registerBroadCast();
            isPrepared = true;
            LogUtil.d(TAG, "initView");
        }
        // pageNum resets here while allData and mAdapter are kept, so a later loadMore requests
        // page 2 with the stored cursor.
        pageNum = 1;
        // A kept root may still be attached to the previous container, and adding a view that
        // already has a parent throws, so it is detached before being returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
            LogUtil.d(TAG, "removeView");
        }
        // Bound on every call, so the @BindView fields point at the kept root's views even when it
        // is reused.
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    @Override
    protected void initView(View rootView) {
        // Inflated with the swipe layout as parent only for layout params and not attached;
        // setRefreshHeaderView adds it.
        View refreshHeader = LayoutInflater.from(getActivity()).inflate(R.layout.refresh_header_layout, homeSwipeRefreshLayout, false);
        homeSwipeRefreshLayout.setRefreshHeaderView(refreshHeader);
        homeSwipeRefreshLayout.setDragRatio(0.4f);
        homeSwipeRefreshLayout.setLoadMoreEnabled(true);
        initListHeardView();
        // The footer is tied to the list and to this fragment as its LoadMore callback; setData
        // later switches it between loading, end and error states.
        mFootUpdate = new LoadMoreFooter();
        mFootUpdate.setup(mHomeRecommendListView, LayoutInflater.from(getActivity()), this);
        // Created once and kept along with rootView across view recreation.
        if (homeFeedListPresent == null) {
            homeFeedListPresent = new HomePresent(this);
        }
    }

    /**
     * Builds the header holding the horizontal chat-room RecyclerView and the all-chat-rooms link.
     * It is added before setData sets any adapter, which older ListView versions require.
     */
    private void initListHeardView() {
        View headView = LayoutInflater.from(getActivity()).inflate(R.layout.header_home_fragment, null);
        allChatRoomTextView = ButterKnife.findById(headView, R.id.header_home_all_chat_room_textView);
        chatRoomRecycleView = ButterKnife.findById(headView, R.id.header_home_chat_room_recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        chatRoomRecycleView.setLayoutManager(layoutManager);
        mHomeRecommendListView.addHeaderView(headView);
    }

    /**
     * Shows the guide only while the stored flag is false, which is also its default. The dialog
     * is created once and reused.
     */
    private void showGuide() {
        boolean isGuide = PreferenceUtils.getBooleanOrDefault("com.zennovia.client.guide_home", false);
        if (!isGuide) {
            if (guideDialog == null) {
                guideDialog = new GuideDialog(getContext(), 1);
            }
            guideDialog.show();
        }
    }

    @Override
    protected void setListener() {
        homeSwipeRefreshLayout.setOnRefreshListener(refreshListener);
        mHomeRecommendListView.setLoadMoreListener(this);
        allChatRoomTextView.setOnClickListener(this);
        mHomeRecommendListView.setMyScrollListener(onScrollListener);
    }

    /**
     * Runs the one-time first load after the view is prepared: guide, first feed page and chat
     * rooms (skipped if a refresh already started), then the secret-timeline request. Clearing
     * isPrepared first keeps a repeated call from loading again.
     */
    @Override
    protected void progressLogic() {
        if (isPrepared) {
            showGuide();
            isPrepared = false;
            LogUtil.d(TAG, "progressLogic");
            if (!isLoading) {
                homeFeedListPresent.showFeedList("", FEED_ACTION, pageNum);
                homeFeedListPresent.showChatRoomList();
                isLoading = true;
            }
            //请求神秘时间轴
            getNextChatRoom();
        }
    }

    /**
     * Registers at most one receiver for the home-refresh broadcast on the activity; onDestroy
     * unregisters it from the same activity.
     */
    private void registerBroadCast() {
        if (myBroadCast == null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(HomePageFragment.BROADCAST_REFRESH_HOME_FRAGMENT);
            myBroadCast = new MyBroadCast();
            getActivity().registerReceiver(myBroadCast, intentFilter);
        }
    }

    @Override
    protected void onClickEvent(View view) {
        switch (view.getId()) {
            case R.id.header_home_all_chat_room_textView:
                Intent intent2ChatRoomList = new Intent(getActivity(), ChatRoomListActivity.class);
                startActivity(intent2ChatRoomList);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (myBroadCast != null) {
            getActivity().unregisterReceiver(myBroadCast);
        }
    }

    /**
     * Ignored while a request is pending or before any page has arrived. Otherwise it advances
     * pageNum and sends the last loaded item's sortId as minId. For example, after pages 1 and 2
     * are shown, pageNum becomes 3 and the cursor comes from page 2's last item.
     */
    @Override
    public void loadMore() {
        Log.e("===", isLoading + "===");
        if (isLoading) {
            return;
        }
        if (allData != null && allData.size() > 0) {
            Log.e("===", "===");
            isLoading = true;
            pageNum++;
            homeFeedListPresent.showFeedList(allData.get(allData.size() - 1).getContent().getSortId(), FEED_ACTION, pageNum);
        }
    }

    /**
     * HomePresent calls this for every feed response, including null for failures, so the pending
     * flag and the refresh spinner are cleared whatever the outcome.
     */
    @Override
    public void showFeedList(List<NewFeedItemInfo> list) {
        isLoading = false;
        homeSwipeRefreshLayout.setRefreshing(false);
        setData(list);
    }

    @Override
    public void showChatRoomList(List<NewFeedItemInfo> list) {
        // A new adapter is built for each response and replaces the row; a null list is passed
        // straight to it.
        HomeChatRoomListRecycleAdapter recycleAdapter = new HomeChatRoomListRecycleAdapter(getActivity(), list);
        chatRoomRecycleView.setAdapter(recycleAdapter);
    }

    /**
     * A null or empty page shows the end footer if any data was loaded before, otherwise the error
     * footer. The first non-empty page becomes allData and the adapter's list, and later pages are
     * appended to that same list. For example, two pages of 10 give one adapter over 20 items.
     */
    private void setData(List<NewFeedItemInfo> list) {
        if (list == null || list.size() == 0) {
            if (allData != null) {

                mFootUpdate.showEnd();
            } else {
                mFootUpdate.showError();
            }
            return;
        }
        if (mAdapter == null) {
            allData = list;
            mAdapter = new HomeFeedListAdapter(getActivity(), allData);
            mHomeRecommendListView.setAdapter(mAdapter);
            mFootUpdate.showLoading();
        } else {
            allData.addAll(list);
            mAdapter.notifyDataSetChanged();
            mFootUpdate.showLoading();
        }
    }

    /**
     * Scrolls to the top and starts a refresh only when no refresh or feed load is running, so
     * broadcasts that arrive during loading are dropped.
     */
    private class MyBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(HomePageFragment.BROADCAST_REFRESH_HOME_FRAGMENT)) {
                if (!homeSwipeRefreshLayout.isRefreshing() && !isLoading) {
                    mHomeRecommendListView.setSelection(0);
                    // Showing the header calls refreshListener, which clears the list and loads
                    // the first page.
                    homeSwipeRefreshLayout.setRefreshing(true);
                }
            }
        }
    }

    /**
     * 请求神秘时间轴内容，获取成功后弹窗展示
     */
    private void getNextChatRoom() {
        // Defaults to true, so the request runs unless the setting has been turned off.
        boolean isChecked = PreferenceUtils.getBooleanOrDefault("com.zennovia.client.secret_timeline_feed", true);

        if (isChecked) {
            // Marks loading so loadMore waits; only a successful envelope clears it here.
            isLoading = true;
            final String url = "https://api.service.example/version5.0/newTimeLine/secret.php";

            RequestParams requestParams = new RequestParams();
            requestParams.put("force", 1);
            requestParams.put("flag", 1);
            ApiClient.get(url, requestParams, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    try {
                        ResultInfo resultInfo = JSON.parseObject(responseString, ResultInfo.class);
                        // The dialog appears only for a successful envelope whose data parses to a
                        // non-null item. A server rejection shows its message as a toast, and
                        // transport failures are ignored.
                        if (resultInfo.isSuccess()) {
                            isLoading = false;
                            NewFeedItemInfo content = JSON.parseObject(resultInfo.getData(), NewFeedItemInfo.class);
                            if (content != null) {
                                secretTimeLineDialog = new SecretTimeLineDialog(getContext(), content);
                                secretTimeLineDialog.show();
                            }
                        } else {
                            ToastUtils.showToast(getContext(), resultInfo.getErrorMsg());
                        }

                    } catch (Exception e) {
                        // Parse errors are only logged, and isLoading keeps its current value.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }
            });
        }

    }
}
