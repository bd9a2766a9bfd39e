/*
 * Shows subscription messages in a paged list with pull-to-refresh and load-more. progressLogic
 * only sets the title and sends no request itself, so fetching starts from loadMore or onRefresh.
 * Each request sends the minId cursor, and setData either starts a new list under a fresh adapter
 * or appends the page to allData. isLoading, set at the start of getDataFromServer and cleared in
 * onFinish, keeps requests from overlapping. There is no end flag, so load-more keeps sending
 * requests after an empty page.
 */
package com.zennovia.client.ui.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zennovia.client.R;
import com.zennovia.client.adapter.MessageSubscriptionAdapter;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.model.MessageSubscriptionInfo;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.view.LoadMore;
import com.zennovia.client.view.LoadMoreListView;
import com.zennovia.client.view.LoadMoreFooter;
import com.zennovia.client.utils.NetworkUtils;
import com.zennovia.client.utils.ToastUtils;

import cz.msebera.android.httpclient.Header;

import java.util.List;

public class SubscriptionMessageActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        LoadMore {
    private LoadMoreListView listView;
    /**
     * Defaults to false, so the first loadMore or onRefresh call is not blocked.
     */
    private boolean isLoading;
    private SwipeRefreshLayout refreshLayout;
    private List<MessageSubscriptionInfo> data;
    private List<MessageSubscriptionInfo> allData;
    private MessageSubscriptionAdapter adapter;
    private String id;
    private LoadMoreFooter footUpdate;
    private View backView;
    private TextView titleTextView;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_message;
    }

    @Override
    protected void initView() {
        listView = (LoadMoreListView) findViewById(R.id.message_list);
        backView = findViewById(R.id.title_bar_back_view);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.message_refresh);
        titleTextView = (TextView) findViewById(R.id.title_bar_title_tx);
        footUpdate = new LoadMoreFooter();
        footUpdate.setup(listView, LayoutInflater.from(this), this);
    }

    @Override
    protected void setListener() {
        backView.setOnClickListener(this);
        listView.setLoadMoreListener(this);
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    protected void progressLogic() {
        titleTextView.setText("订阅");
    }

    @Override
    protected void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.title_bar_back_view:
                finish();
                break;
        }
    }

    @Override
    public void loadMore() {
        if (!isLoading) {
            if (allData != null && allData.size() > 0) {
                // The cursor is the id of the last message loaded. When the list is empty, id
                // keeps its earlier value, which is null before any refresh.
                id = allData.get(allData.size() - 1).getId();
            }
            getDataFromServer();
        }
    }

    @Override
    public void onRefresh() {
        if (!isLoading) {
            id = "";
            // With the adapter cleared, the next page replaces allData instead of being appended
            // to it.
            adapter = null;
            getDataFromServer();
        }
    }

    private void getDataFromServer() {
        isLoading = true;
        RequestParams params = new RequestParams();
        NetworkUtils.checkNetwork();
        params.put("minId", id);
        ApiClient.get("http://api5.content.example/version5.0/subscribe/getSubscribeMsgByUid.php", params,
                new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultInfo resultInfo = JSON.parseObject(responseString, ResultInfo.class);
                    if (resultInfo.isSuccess()) {
                        data = JSON.parseArray(resultInfo.getData(), MessageSubscriptionInfo.class);
                        setData();
                    } else {
                        ToastUtils.show(SubscriptionMessageActivity.this, resultInfo.getErrorMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Unreadable responses mark the footer as an error, and onFinish still resets
                    // the flags.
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
                refreshLayout.setRefreshing(false);
            }
        });
    }

    private void setData() {
        // This screen has no empty-state view: an empty first page only shows the error footer,
        // and an empty later page shows the end footer. A refresh that comes back empty leaves the
        // old list shown with the end footer.
        if (data != null && data.size() != 0) {
            if (adapter == null) {
                allData = data;
                adapter = new MessageSubscriptionAdapter(this, allData);
                listView.setAdapter(adapter);
                footUpdate.showLoading();
            } else {
                allData.addAll(data);
                adapter.notifyDataSetChanged();
                footUpdate.showLoading();
                refreshLayout.setRefreshing(false);
            }
        } else {
            if (allData != null) {
                footUpdate.showEnd();
            } else {
                footUpdate.showError();
            }
        }
    }
}
