/*
 * Shows the user's collected feed items as a paged list. Pages are requested with the last loaded
 * item's id as minId, and each page is appended to allData. onRefresh clears id and the adapter so
 * the next page replaces the list. isLoading blocks overlapping loads, and a pull made while a
 * load is running is ignored. A failed request shows a toast and puts the footer into its error
 * state.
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
import com.zennovia.client.adapter.MessageFavAdapter;
import com.zennovia.client.model.FeedItemInfo;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.view.LoadMore;
import com.zennovia.client.view.LoadMoreFooter;
import com.zennovia.client.view.LoadMoreListView;
import com.zennovia.client.utils.ToastUtils;

import cz.msebera.android.httpclient.Header;

import java.util.List;

/**
 * 收藏界面
 */
public class MessageFavActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,LoadMore {

    private LoadMoreListView listView;
    private View backView;
    private TextView titleTextView;
    private SwipeRefreshLayout refreshLayout;
    private LoadMoreFooter footUpdate;
    /**
     * After the first page, the adapter holds this same list, so pages appended here show up after
     * notifyDataSetChanged.
     */
    private List<FeedItemInfo> allData; //数据
    private List<FeedItemInfo> data; // 每次请求到的数据
    /**
     * Sent as minId: null for the first request, "" after a refresh, otherwise the last loaded
     * item's id.
     */
    private String id;
    private MessageFavAdapter adapter;
    /**
     * Set in getDataFromServer and cleared only in its onFinish.
     */
    private boolean isLoading; // 是否正在加载数据

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_message;
    }

    @Override
    protected void initView() {
        listView = (LoadMoreListView) findViewById(R.id.message_list);
        backView = findViewById(R.id.title_bar_back_view);
        titleTextView = (TextView) findViewById(R.id.title_bar_title_tx);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.message_refresh);
        footUpdate = new LoadMoreFooter();
        footUpdate.setup(listView, LayoutInflater.from(this),this);
    }

    @Override
    protected void setListener() {
        backView.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        listView.setLoadMoreListener(this);
    }

    @Override
    protected void progressLogic() {
        titleTextView.setText("收录");
        // The first request goes out with id null and no adapter, so setData builds the list.
        getDataFromServer();
    }

    @Override
    protected void onClickEvent(View v) {
        switch (v.getId()){
            case R.id.title_bar_back_view:
                finish();
                break;
        }
    }

    @Override
    public void loadMore() {
        if (!isLoading) {
            if (allData != null && allData.size() > 0) {
                // For example, a last item with id "87" makes the next request send minId=87.
                id = allData.get(allData.size() - 1).getId();
            }
            getDataFromServer();
        }
    }

    @Override
    public void onRefresh() {
        if (!isLoading) {
            id = "";
            // A null adapter makes setData replace allData with the next non-empty page.
            adapter = null;
            getDataFromServer();
        }
    }

    private void getDataFromServer(){
        isLoading = true;
        RequestParams params = new RequestParams();
        params.put("minId", id);
        ApiClient.get("http://api5.service.example/version5.0/messagebox/contain.php",params,new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                try {
                    ResultInfo resultInfo = JSON.parseObject(s, ResultInfo.class);
                    if (resultInfo.isSuccess()) {
                        data = JSON.parseArray(resultInfo.getData(), FeedItemInfo.class);
                        setData();
                    } else {
                        ToastUtils.show(MessageFavActivity.this, resultInfo.getErrorMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                // The toast and the error footer cover page loads as well as refreshes.
                ToastUtils.show(MessageFavActivity.this, "网络错误，请稍后重试");
                footUpdate.showError();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Cleared after success and after failure, so the next load or pull is allowed
                // again.
                isLoading = false;
                refreshLayout.setRefreshing(false);
            }
        });
    }

    private void setData(){
        if (data == null || data.size() == 0) {
            // An empty page after any earlier load shows the end marker; only a first load with no
            // data shows the empty state.
            if (allData != null) {
                footUpdate.showEnd();
            } else {
                footUpdate.showEmpty();
            }
        }else{
            if (adapter == null){
                // The adapter keeps a reference to this list, so later addAll calls reach it.
                allData = data;
                adapter = new MessageFavAdapter(MessageFavActivity.this,allData);
                listView.setAdapter(adapter);
                footUpdate.showLoading();
            }else {
                allData.addAll(data);
                // Appends only; rows already shown keep their positions.
                adapter.notifyDataSetChanged();
                footUpdate.showLoading();
                refreshLayout.setRefreshing(false);
            }
        }
    }
}
