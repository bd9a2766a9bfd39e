/*
 * Shows a paged subscription list with pull-to-refresh, load-more, a back-to-top button, a
 * settings entry, a one-time guide hint and a red new-message dot. getDataFromServer sends the
 * current cursor as minId; onSuccess parses a ResultInfo and its data array into data, and setData
 * either starts a new adapter over that page or appends it to allData. isLoading, hasMore, id and
 * adapter are the paging state shared by loadMore, onRefresh and the response callbacks; loadMore
 * and onRefresh start a request only when none is running, and onFinish clears isLoading after
 * success and failure alike. The view is inflated once and reused on later onCreateView calls.
 */
package com.zennovia.client.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zennovia.client.R;
import com.zennovia.client.adapter.SubscriptionAdapter;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.model.SubscriptionInfo;
import com.zennovia.client.ui.activity.SetActivity;
import com.zennovia.client.utils.PreferenceUtils;
import com.zennovia.client.utils.ToastUtils;
import com.zennovia.client.view.LoadMore;
import com.zennovia.client.view.LoadMoreFooter;
import com.zennovia.client.view.LoadMoreListView;
import com.zennovia.client.utils.NetworkUtils;

import cz.msebera.android.httpclient.Header;

import java.util.List;

public class SubscriptionFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener, LoadMore {
    private static final String TAG = SubscriptionFragment.class.getSimpleName();
    private LoadMoreListView listView;
    private LoadMoreFooter footUpdate;
    /**
     * Starts true, so loadMore and onRefresh ignore calls until the first request finishes and
     * onFinish clears it.
     */
    private boolean isLoading = true;
    private View drawerView;
    /**
     * data holds only the latest page; allData is the list the adapter shows, taken from a first
     * page and then grown by appending.
     */
    private List<SubscriptionInfo> data, allData;
    private SubscriptionAdapter adapter;
    /**
     * Paging cursor sent as minId: null before any request, "" after a refresh, and otherwise the
     * id of the last item in allData.
     */
    private String id;
    private TextView guideTextView;
    private ImageView topImageView;
    /**
     * Remembers whether the top button is showing, so onScroll changes its visibility only when
     * the threshold is crossed.
     */
    private boolean isShowTop;
    private ImageView dotImageView;
    private View rootView;
    private boolean isPrepared;
    private TextView noContentTextView;
    private View noContentView;
    private MessageBroadcastReceiver myBroadcastReceiver;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Cleared when a page comes back empty while rows exist; only onRefresh sets it again.
     */
    private boolean hasMore = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated and wired only on the first call; later calls reuse rootView, its
        // list and its loaded data.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_subscription, container, false);
            initView(rootView);
            setListener();
        }
        // A reused view still attached to the old container is detached first, because Android
        // refuses to add a view that already has a parent.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        isPrepared = true;
        return rootView;
    }

    @Override
    protected void initView(View view) {
        // The empty-state view is made visible by setData and onFailure when nothing could be
        // shown, and hidden once a first page arrives.
        noContentView = view.findViewById(R.id.fragment_cafe_no_content_other);
        noContentTextView = (TextView) view.findViewById(R.id.fragment_cafe_no_content_tx);
        noContentTextView.setText("\u4e0d\u8981\u8ba9\u8fd9\u91cc\u50cf\u5927\u8111\u4e00\u6837\u7a7a\u767d");
        guideTextView = (TextView) view.findViewById(R.id.fragment_subscription_guide_tx);
        listView = (LoadMoreListView) view.findViewById(R.id.fragment_subscription_list);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.fragment_subscription_refresh);
        drawerView = view.findViewById(R.id.fragment_subscription_drawer_view);
        // The footer is attached to the list with this fragment as its LoadMore callback, and
        // shows the loading, end or error state set by setData and onFailure.
        footUpdate = new LoadMoreFooter();
        footUpdate.setup(listView, LayoutInflater.from(getActivity()), this);
        dotImageView = (ImageView) view.findViewById(R.id.fragment_shop_red_dot_img);
        topImageView = (ImageView) view.findViewById(R.id.fragment_subscription_top_img);
        if (PreferenceUtils.getBoolean("com.zennovia.client.new.message", false)) {
            dotImageView.setVisibility(View.VISIBLE);
        } else {
            dotImageView.setVisibility(View.GONE);
        }
        registerBroadcast();
    }

    @Override
    protected void setListener() {
        drawerView.setOnClickListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        listView.setLoadMoreListener(this);
        guideTextView.setOnClickListener(this);
        listView.setMyScrollListener(this);
        topImageView.setOnClickListener(this);
    }

    @Override
    protected void progressLogic() {
        if (isPrepared) {
            // A request is made only while nothing is loaded, so coming back after data has
            // arrived keeps the list instead of reloading it.
            if (allData == null || allData.size() == 0) {
                getDataFromServer();
            }
        }
    }

    @Override
    protected void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.fragment_subscription_drawer_view:
                startActivity(new Intent(getActivity(), SetActivity.class));
                break;
            case R.id.fragment_subscription_guide_tx:
                guideTextView.setVisibility(View.GONE);
                PreferenceUtils.putBoolean("com.zennovia.client.guide.subscription", true);
                break;
            case R.id.fragment_subscription_top_img:
                // Jumps straight to the first row; onScroll then hides the button once the first
                // visible row falls below 10.
                listView.setSelection(0);
                break;
        }
    }

    @Override
    public void loadMore() {
        // Example: with 20 items loaded, id becomes the 20th item's id and is sent as minId for
        // the next page; with allData empty, id keeps its previous value.
        if (!isLoading && hasMore) {
            if (allData != null && allData.size() > 0) {
                id = allData.get(allData.size() - 1).getId();
            }
            getDataFromServer();
        }
    }

    @Override
    public void onRefresh() {
        if (!isLoading) {
            // An empty id asks for the first page again, a null adapter makes setData replace
            // allData instead of appending to it, and hasMore is reset in case the end had been
            // reached.
            id = "";
            adapter = null;
            hasMore = true;
            getDataFromServer();
        }
    }

    private void getDataFromServer() {
        // Set before the request is sent; onFinish resets it after both success and failure.
        isLoading = true;
        RequestParams requestParams = new RequestParams();
        String nonce = NetworkUtils.getNonce();
        requestParams.put("minId", id);
        ApiClient.get("http://api.service.example/version4.0/subscribe/list.php" + getSigString(nonce), requestParams, nonce, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    // Any exception thrown while parsing or showing the page is caught and
                    // printed, so the list stays as it was and onFinish still runs.
                    ResultInfo info = JSON.parseObject(responseString, ResultInfo.class);
                    if (info.isSuccess()) {
                        data = JSON.parseArray(info.getData(), SubscriptionInfo.class);
                        setData();
                    } else {
                        // When the server reports a failure, its message is shown as a toast and
                        // the list is left unchanged.
                        ToastUtils.show(getActivity(), info.getErrorMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Request failures show the error footer; the c() callback still resets the loading state.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // With nothing loaded yet the empty view appears; otherwise the rows already shown
                // stay and only the footer shows the error.
                if (allData == null) {
                    noContentView.setVisibility(View.VISIBLE);
                }
                footUpdate.showError();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                isLoading = false;
                // Stops the refresh spinner whatever the outcome, including after a failed
                // pull-to-refresh.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    private void setData() {
        // An empty page means the end when rows already exist, and hasMore becomes false so
        // loadMore does nothing more; with no rows yet it is treated like a failure and the empty
        // view is shown.
        if (data == null || data.size() == 0) {
            if (allData != null) {
                footUpdate.showEnd();
                hasMore = false;
            } else {
                noContentView.setVisibility(View.VISIBLE);
                footUpdate.showError();
            }
        } else {
            // A null adapter means a first page or the first page after onRefresh: the page
            // becomes allData, a new adapter is set and the guide hint may appear; otherwise the
            // page is appended and the adapter notified.
            if (adapter == null) {
                noContentTextView.setVisibility(View.GONE);
                noContentView.setVisibility(View.GONE);
                allData = data;
                adapter = new SubscriptionAdapter(getActivity(), allData);
                listView.setAdapter(adapter);
                footUpdate.showLoading();
                initGuide();
            } else {
                allData.addAll(data);
                adapter.notifyDataSetChanged();
                footUpdate.showLoading();
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    private class MessageBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reacts only to the "new_message" action; a broadcast without the hasNew extra hides
            // the dot.
            if (intent.getAction().equals("new_message")) {
                if (intent.getBooleanExtra("hasNew", false)) {
                    dotImageView.setVisibility(View.VISIBLE);
                } else {
                    dotImageView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the receiver from the same activity it was registered on in registerBroadcast.
        if (myBroadcastReceiver != null) {
            getActivity().unregisterReceiver(myBroadcastReceiver);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: a first visible row of 11 shows the button and 9 hides it; at exactly 10
        // neither branch runs, so the button keeps its current state.
        if (firstVisibleItem > 10 && !isShowTop) {
            topImageView.setVisibility(View.VISIBLE);
            isShowTop = true;
        }
        if (firstVisibleItem < 10 && isShowTop) {
            topImageView.setVisibility(View.GONE);
            isShowTop = false;
        }

    }

    private void initGuide() {
        // Called only from setData after a first page has loaded; once the hint is tapped, the
        // stored flag keeps it hidden.
        if (!PreferenceUtils.getBoolean("com.zennovia.client.guide.subscription", false)) {
            guideTextView.setVisibility(View.VISIBLE);
        }
    }

    private void registerBroadcast() {
        // The null check keeps a single receiver per fragment instance.
        if (myBroadcastReceiver == null) {
            IntentFilter myIntentFilter = new IntentFilter();
            myIntentFilter.addAction("new_message");
            myBroadcastReceiver = new MessageBroadcastReceiver();
            getActivity().registerReceiver(myBroadcastReceiver, myIntentFilter);
        }
    }
}
