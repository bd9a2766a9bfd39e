/*
 * Shows a paged, pull-to-refresh list of article items belonging to the user whose id arrives in
 * the EXTRA_ID intent extra, read from the article listByUid endpoint. progressLogic reads the
 * extra and starts the first request. loadMore asks for later pages by sending the sort id of the
 * last shown item as minId. onRefresh clears that cursor and the adapter so the next response
 * replaces the list. The isLoading flag, shared by the request and its response handler, holds off
 * new requests while one runs, and setData merges each parsed page into allData and drives the
 * footer and the empty view.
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
import com.zennovia.client.adapter.MyArticleAdapter;
import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.model.ContentInfo;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.utils.ToastUtils;
import com.zennovia.client.view.LoadMore;
import com.zennovia.client.view.LoadMoreFooter;
import com.zennovia.client.view.LoadMoreListView;
import com.zennovia.client.utils.NetworkUtils;

import cz.msebera.android.httpclient.Header;

import java.util.List;

public class MyArticleActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        LoadMore {

    private static final String TAG = MyArticleActivity.class.getSimpleName();
    public static final String EXTRA_ID = "extra_id";
    private SwipeRefreshLayout refreshLayout;
    private LoadMoreFooter footUpdate;
    private TextView titleTextView;
    private View backView;
    private LoadMoreListView listView;
    private MyArticleAdapter adapter;
    private String uid;
    /**
     * Page most recently parsed from the server; setData reads it right after each successful
     * response.
     */
    private List<ContentInfo> data;
    /**
     * Every item shown so far, and the list the adapter holds. It stays null until the first
     * non-empty page, which lets setData tell "nothing at all" apart from "no more pages".
     */
    private List<ContentInfo> allData;
    /**
     * Paging cursor sent as minId; empty or null asks for the first page.
     */
    private String id;
    /**
     * Starts true, so loadMore and onRefresh do nothing until the first request's onFinish clears
     * it.
     */
    private boolean isLoading = true;
    private View noContentView;
    private TextView noContentTextView;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_my_article;
    }

    @Override
    protected void initView() {
        noContentView = findViewById(R.id.fragment_cafe_no_content_other);
        noContentTextView = (TextView) findViewById(R.id.fragment_cafe_no_content_tx);
        backView = findViewById(R.id.title_bar_back_view);
        titleTextView = (TextView) findViewById(R.id.title_bar_title_tx);
        listView = (LoadMoreListView) findViewById(R.id.my_article_list);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.my_article_refresh);
        footUpdate = new LoadMoreFooter();
        footUpdate.setup(listView, LayoutInflater.from(this), this);
    }

    @Override
    protected void setListener() {
        backView.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        listView.setLoadMoreListener(this);
    }

    @Override
    protected void progressLogic() {
        titleTextView.setText("文章");
        getIntentData();
    }

    @Override
    protected void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.title_bar_back_view:
                finish();
                break;
        }
    }

    /**
     * Ignored while a request runs. If the last shown item has sort id 120, the next request
     * carries minId=120; with no items yet, the cursor keeps its current value.
     */
    @Override
    public void loadMore() {
        if (!isLoading) {
            if (allData != null && allData.size() > 0) {
                id = allData.get(allData.size() - 1).getSortid();
            }
            getDataFromServer();
        }
    }

    /**
     * An empty cursor asks for the first page again. Dropping the adapter makes setData build a
     * new one from that page instead of appending, so the refreshed page replaces allData.
     */
    @Override
    public void onRefresh() {
        if (!isLoading) {
            id = "";
            adapter = null;
            getDataFromServer();
        }
    }

    /**
     * Without a uid nothing can be requested, so the screen shows an error toast and closes.
     * Otherwise the empty-state text depends on whether uid matches the logged-in user's uid, and
     * then the first page is requested.
     */
    private void getIntentData() {
        uid = getIntent().getStringExtra(EXTRA_ID);
        if (!TextUtils.isEmpty(uid)) {
            if (TextUtils.equals(uid, GlobalApp.mApp.getUserInfo().getUid())) {
                noContentTextView.setText("不要让这里像大脑一样空白");
            } else {
                noContentTextView.setText("这家伙很懒什么都没留下");
            }
            getDataFromServer();
        } else {
            ToastUtils.show(this, "参数异常");
            finish();
        }
    }

    /**
     * Setting isLoading before the call blocks overlapping loadMore and onRefresh requests. The
     * signature string for a fresh nonce is appended to the URL, and the same nonce goes to
     * ApiClient.get along with uid and minId.
     */
    private void getDataFromServer() {
        isLoading = true;
        RequestParams params = new RequestParams();
        params.put("uid", uid);
        params.put("minId", id);
        final String timeStamp = NetworkUtils.getNonce();
        ApiClient.get("https://api.client.example/version4.0/article/listByUid.php" + getSigString(timeStamp), params,
                timeStamp, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        // A network failure only puts the footer in its error state; the list
                        // keeps what it had.
                        footUpdate.showError();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        // A parse exception is printed and otherwise ignored. A failure reported
                        // by the server shows its message as a toast and leaves the list
                        // unchanged.
                        try {
                            ResultInfo resultInfo = JSON.parseObject(responseString, ResultInfo.class);
                            if (resultInfo.isSuccess()) {
                                data = JSON.parseArray(resultInfo.getData(), ContentInfo.class);
                                setData();
                            } else {
                                ToastUtils.show(MyArticleActivity.this, resultInfo.getErrorMsg());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Runs after either success or failure, so the flag is released and the
                    // refresh spinner stopped in both cases.
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        isLoading = false;
                        refreshLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * An empty page ends paging if items were already shown, or reveals the empty view if none
     * were. A non-empty page with no adapter becomes the whole list; otherwise it is appended and
     * the adapter notified.
     */
    private void setData() {
        if (data == null || data.size() == 0) {
            if (allData != null) {
                footUpdate.showEnd();
            } else {
                noContentView.setVisibility(View.VISIBLE);
                footUpdate.showError();
            }
            return;
        }
        if (adapter == null) {
            allData = data;
            noContentView.setVisibility(View.GONE);
            adapter = new MyArticleAdapter(this, allData);
            listView.setAdapter(adapter);
            footUpdate.showLoading();
        } else {
            allData.addAll(data);
            adapter.notifyDataSetChanged();
            footUpdate.showLoading();
        }
    }
}
