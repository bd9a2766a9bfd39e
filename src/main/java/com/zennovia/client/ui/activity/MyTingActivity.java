package com.zennovia.client.ui.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zennovia.client.R;
import com.zennovia.client.adapter.MyTingAdapter;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.http.ApiUrls;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.model.TingInfo;
import com.zennovia.client.utils.ToastUtils;
import com.zennovia.client.view.LoadMore;
import com.zennovia.client.view.LoadMoreFooter;
import com.zennovia.client.view.LoadMoreListView;

import cz.msebera.android.httpclient.Header;

import java.util.List;

/**
 * The tings a user (the anchor, EXTRA_ID) has recorded, page by page.
 */
public class MyTingActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, LoadMore {

    public static final String EXTRA_ID = "extra_id";
    private View backView;
    private TextView titleTextView;
    private LoadMoreListView listView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LoadMoreFooter footUpdate;
    private MyTingAdapter adapter;
    private List<TingInfo> data;
    private List<TingInfo> allData;
    private String uid;
    private int pageNum = 1;
    private boolean isLoading;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_my_ting;
    }

    @Override
    protected void initView() {
        backView = findViewById(R.id.title_bar_back_view);
        titleTextView = (TextView) findViewById(R.id.title_bar_title_tx);
        listView = (LoadMoreListView) findViewById(R.id.my_ting_list);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.my_ting_refresh);
        footUpdate = new LoadMoreFooter();
        footUpdate.setup(listView, LayoutInflater.from(this), this);
    }

    @Override
    protected void setListener() {
        backView.setOnClickListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        listView.setLoadMoreListener(this);
    }

    @Override
    protected void progressLogic() {
        titleTextView.setText("TING");
        uid = getIntent().getStringExtra(EXTRA_ID);
        if (TextUtils.isEmpty(uid)) {
            ToastUtils.showToast(this, "参数异常");
            finish();
            return;
        }
        getDataFromServer();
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
            pageNum++;
            getDataFromServer();
        }
    }

    @Override
    public void onRefresh() {
        if (!isLoading) {
            pageNum = 1;
            // a new adapter takes the first page instead of appending it
            adapter = null;
            getDataFromServer();
        }
    }

    private void getDataFromServer() {
        isLoading = true;
        RequestParams params = new RequestParams();
        params.put("uid", uid);
        params.put("pageNum", pageNum);
        ApiClient.get(ApiUrls.tingListByNjUrl, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultInfo resultInfo = JSON.parseObject(responseString, ResultInfo.class);
                    if (resultInfo.isSuccess()) {
                        data = JSON.parseArray(resultInfo.getData(), TingInfo.class);
                        setData();
                    } else {
                        ToastUtils.showToast(MyTingActivity.this, resultInfo.getErrorMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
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

    /**
     * An empty page ends the list, or shows the error footer when nothing is loaded yet.
     */
    private void setData() {
        if (data == null || data.size() == 0) {
            if (allData != null) {
                footUpdate.showEnd();
            } else {
                footUpdate.showError();
            }
        } else if (adapter == null) {
            allData = data;
            adapter = new MyTingAdapter(this, allData);
            listView.setAdapter(adapter);
            footUpdate.showLoading();
        } else {
            allData.addAll(data);
            adapter.notifyDataSetChanged();
            footUpdate.showLoading();
        }
    }
}
