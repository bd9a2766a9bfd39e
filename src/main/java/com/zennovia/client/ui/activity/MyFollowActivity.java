/*
 * Shows a paged list of users for the uid passed in EXTRA_ID, fetched through ApiClient and drawn
 * by UserInfoAdapter in a LoadMoreListView. progressLogic reads the extra and makes the first
 * request. Swipe-to-refresh and the list's load-more callback both call the same fetch method, and
 * the shared isLoading flag keeps them from overlapping. Each response is parsed with fastjson
 * into OtherUser items and passed to setData, which either builds a new adapter or appends to
 * allData. pageNum and id carry the paging state from one call to the next, and LoadMoreFooter
 * shows loading, end or error.
 */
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
import com.zennovia.client.adapter.UserInfoAdapter;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.model.OtherUser;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.utils.ToastUtils;
import com.zennovia.client.view.LoadMore;
import com.zennovia.client.view.LoadMoreListView;
import com.zennovia.client.view.LoadMoreFooter;

import cz.msebera.android.httpclient.Header;

import java.util.List;

public class MyFollowActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, LoadMore {
    /**
     * Intent extra key for the uid whose list is shown; when the value is empty or missing, the
     * request leaves out the uid parameter.
     */
    public static final String EXTRA_ID = "extra_id";
    private View backView;
    private TextView titleTextView;
    private UserInfoAdapter adapter;

    private String uid;

    private List<OtherUser> data;
    /**
     * Accumulated rows behind the adapter; on a first non-empty page it is the same list object as
     * data, and later pages are appended into it.
     */
    private List<OtherUser> allData;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LoadMoreFooter footUpdate;
    private LoadMoreListView listView;
    /**
     * True from the moment a request is sent until its onFinish runs, so refresh and load-more
     * cannot overlap.
     */
    private boolean isLoading;
    /**
     * Page counter sent as pageNum; it starts at 1, loadMore increments it and onRefresh resets it
     * to 1.
     */
    private int pageNum = 1;
    /**
     * Id of the last loaded user, sent as minId so the server knows where the next page starts.
     */
    private String id;


    @Override
    protected int getLayoutResource() {
        return R.layout.activity_message;
    }

    @Override
    protected void initView() {
        listView = (LoadMoreListView) findViewById(R.id.message_list);
        backView = findViewById(R.id.title_bar_back_view);
        titleTextView = (TextView) findViewById(R.id.title_bar_title_tx);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.message_refresh);

        footUpdate = new LoadMoreFooter();

        // The footer gets the list, an inflater and this activity as its LoadMore implementation.
        footUpdate.setup(listView,
                LayoutInflater.from(this), this);
    }

    @Override
    protected void setListener() {
        backView.setOnClickListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        listView.setLoadMoreListener(this);
    }

    @Override
    protected void progressLogic() {
        titleTextView.setText("关注");
        // The uid is read only after the views and listeners exist, so the first response has
        // views to update.
        getIntentData();
    }

    private void getIntentData() {
        uid = getIntent().getStringExtra(EXTRA_ID);
        getDataFromServer();
    }

    @Override
    protected void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.title_bar_back_view:
                finish();
                break;
            default:
                break;
        }

    }

    @Override
    public void loadMore() {
        // Ignored while a request is in flight, so fast scrolling cannot skip a page.
        if (!isLoading) {
            pageNum++;
            if (allData != null && allData.size() > 0) {
                // Example: with 20 users loaded, the id of the 20th user becomes minId for the
                // request for pageNum 2.
                id = allData.get(allData.size() - 1).getId();
            }
            getDataFromServer();
        }

    }

    @Override
    public void onRefresh() {
        if (!isLoading) {
            pageNum = 1;
            // A null adapter makes setData treat the next response as a first page and replace
            // allData instead of appending to it.
            adapter = null;
            id = "";
            getDataFromServer();
        }
        // The spinner is cleared at once even when a fetch has started; onFinish clears it again
        // when the request ends.
        swipeRefreshLayout.setRefreshing(false);

    }

    private void getDataFromServer() {
        // Set before the async call so that loadMore and onRefresh reject new requests until
        // onFinish clears it.
        isLoading = true;

        RequestParams requstParams = new RequestParams();
        requstParams.put("pageNum", pageNum);
        // minId is sent only once rows exist, so the very first request carries just pageNum and,
        // if present, uid.
        if (allData != null && allData.size() > 0) {
            requstParams.put("minId", id);
        }
        if (!TextUtils.isEmpty(uid)) {
            requstParams.put("uid", uid);
        }
        ApiClient.get("https://api5.service.example/version5.0/attention/stars.php", requstParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                footUpdate.showError();

            }

            @Override
            public void onSuccess(int i, Header[] headers, String string) {
                try {
                    ResultInfo resultInfo = JSON.parseObject(string, ResultInfo.class);
                    // Only a success flag leads to parsing the data payload; otherwise the
                    // server's message is toasted and the list stays as it is.
                    if (resultInfo.isSuccess()) {
                        data = JSON.parseArray(resultInfo.getData(), OtherUser.class);
                        setData();
                    } else {
                        ToastUtils.showToast(MyFollowActivity.this, resultInfo.getErrorMsg());
                    }
                } catch (Exception e) {
                    // A parse failure, or a null result that throws, ends up here and is shown as
                    // a footer error.
                    e.printStackTrace();
                    footUpdate.showError();
                }

            }

            @Override
            public void onFinish() {
                super.onFinish();
                swipeRefreshLayout.setRefreshing(false);
                // Runs after both success and failure, so the loading guard is released either
                // way.
                isLoading = false;
            }
        });

    }

    private void setData() {
        if (data != null && data.size() != 0) {

            // The adapter is null on the first load and after a refresh, so the fresh page becomes
            // the whole list.
            if (adapter == null) {
                allData = data;// 初始化Adapter
                adapter = new UserInfoAdapter(this, allData);
                listView.setAdapter(adapter);
                footUpdate.showLoading();

            } else {
                allData.addAll(data);
                // Redraws the list after the append.
                adapter.notifyDataSetChanged();
                footUpdate.showLoading();
                swipeRefreshLayout.setRefreshing(false);

            }
        } else {


            // An empty page after earlier rows marks the end of the list; an empty first page
            // shows the error footer.
            if (allData != null) {
                footUpdate.showEnd();
            } else {
                footUpdate.showError();
            }

        }

    }
}
