/*
 * Shows the subscription list from a fixed endpoint, paged with a minId cursor. progressLogic
 * makes the first request only when nothing is loaded yet. loadMore takes the cursor from the last
 * item's id and stops once hasMore is false, and onRefresh resets the cursor, the adapter and
 * hasMore. setData creates the adapter or appends to allData and updates the footer. onScroll
 * shows a back-to-top button once the list is scrolled past row 10. The back button sends a
 * broadcast before finishing.
 */
package com.zennovia.client.ui.activity;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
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
import com.zennovia.client.view.LoadMore;
import com.zennovia.client.view.LoadMoreListView;
import com.zennovia.client.view.LoadMoreFooter;
import com.zennovia.client.utils.NetworkUtils;
import com.zennovia.client.utils.ToastUtils;

import cz.msebera.android.httpclient.Header;

import java.util.List;

public class SubscriptionActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        AbsListView.OnScrollListener, LoadMore {
    private static final String TAG = SubscriptionActivity.class.getSimpleName();
    private SubscriptionAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LoadMoreListView listView;
    private View noContentView;
    /**
     * Tracks whether the top button is shown, so onScroll only changes visibility when the
     * threshold is crossed.
     */
    private boolean isShowTop;
    private ImageView dotImageView;
    private View rootView;
    private ImageView topImageView;
    private List<SubscriptionInfo> data;
    private List<SubscriptionInfo> allData;
    private String id;
    private LoadMoreFooter footUpdate;
    private TextView noContentTextView;
    private boolean isLoading = true;
    /**
     * Cleared when a later page comes back empty, which stops loadMore, and set again on refresh.
     */
    private boolean hasMore = true;
    private View backView;
    private TextView titleTextView;

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_subscription;
    }

    @Override
    protected void initView() {
        noContentView = findViewById(R.id.fragment_cafe_no_content_other);
        noContentTextView = (TextView) findViewById(R.id.fragment_cafe_no_content_tx);
        titleTextView = (TextView) findViewById(R.id.title_bar_title_tx);
        noContentTextView.setText("不要让这里像大脑一样空白");
        backView = findViewById(R.id.title_bar_back_view);
        listView = (LoadMoreListView) findViewById(R.id.fragment_subscription_list);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.fragment_subscription_refresh);
        footUpdate = new LoadMoreFooter();
        footUpdate.setup(listView, LayoutInflater.from(this), this);
        topImageView = (ImageView) findViewById(R.id.fragment_subscription_top_img);
        titleTextView.setText("订阅");
    }

    @Override
    protected void setListener() {
        swipeRefreshLayout.setOnRefreshListener(this);
        listView.setLoadMoreListener(this);
        listView.setMyScrollListener(this);
        topImageView.setOnClickListener(this);
        backView.setOnClickListener(this);
    }

    @Override
    protected void progressLogic() {

        // Skips the initial request when allData already holds items.
        if (allData == null || allData.size() == 0) {
            getDataFromServer();
        }
    }

    @Override
    protected void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.title_bar_back_view:
                Intent i = new Intent();
                // Broadcasts this action on leaving, so receivers registered for it are told
                // before finish.
                i.setAction("new_notice_subscribe_message");
                sendBroadcast(i);
                finish();
                break;
            case R.id.fragment_subscription_top_img:
                listView.setSelection(0);
                break;
        }
    }

    @Override
    public void loadMore() {
        // Unlike the refresh path, this also needs hasMore, so once the end is reached no more
        // requests are sent.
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
            id = "";
            adapter = null;
            hasMore = true;
            getDataFromServer();
        }
    }

    private void getDataFromServer() {
        isLoading = true;
        RequestParams params = new RequestParams();
        NetworkUtils.checkNetwork();
        // The cursor is null on the first request, empty after a refresh, and otherwise the last
        // item's id.
        params.put("minId", id);
        ApiClient.get("http://api5.content.example/version5.0/subscribe/list.php", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultInfo resultInfo = JSON.parseObject(responseString, ResultInfo.class);
                    if (resultInfo.isSuccess()) {
                        data = JSON.parseArray(resultInfo.getData(), SubscriptionInfo.class);
                        setData();
                    } else {
                        ToastUtils.show(SubscriptionActivity.this, resultInfo.getErrorMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Unlike a network failure, a response that cannot be parsed also marks the
                    // footer as an error here.
                    footUpdate.showError();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                footUpdate.showError();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                isLoading = false;
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    private void setData() {
        if (data != null && data.size() != 0) {
            // Example: a first page of 15 becomes allData with a new adapter, and a next page of
            // 15 makes 30. An empty page after data shows the end footer and clears hasMore. An
            // empty first page shows the no-content view and an error footer.
            if (adapter == null) {
                noContentTextView.setVisibility(View.GONE);
                noContentView.setVisibility(View.GONE);
                allData = data;
                adapter = new SubscriptionAdapter(this, allData);
                listView.setAdapter(adapter);
                footUpdate.showLoading();
            } else {
                allData.addAll(data);
                adapter.notifyDataSetChanged();
                footUpdate.showLoading();
                swipeRefreshLayout.setRefreshing(false);
            }
        } else {
            if (allData != null) {
                footUpdate.showEnd();
                hasMore = false;
            } else {
                noContentView.setVisibility(View.VISIBLE);
                footUpdate.showError();
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    @Override
    public void onScroll(AbsListView absListView, int i, int i1, int i2) {
        // The first visible position decides visibility: 11 shows the button and 9 hides it.
        // Exactly 10 matches neither test, so the current state stays.
        if (i > 10 && !isShowTop) {
            topImageView.setVisibility(View.VISIBLE);
            isShowTop = true;
        }
        if (i < 10 && isShowTop) {
            topImageView.setVisibility(View.GONE);
            isShowTop = false;
        }
    }
}
