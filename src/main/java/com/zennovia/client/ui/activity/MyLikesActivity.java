/*
 * Shows the liked feed items for the uid in EXTRA_ID under a fixed title, using
 * MyContentListAdapter, swipe-to-refresh and an empty-state view. getIntentData sets the title and
 * the empty-state text, or closes the activity when the uid is missing, and then makes the first
 * request. The paging cursor is the last loaded item's content id, and minId is put on every
 * request. After a refresh it is empty, and on the first request it holds whatever id contains
 * before any paging. isLoading starts true and is cleared in onFinish, so refresh and load-more
 * are accepted only after a request has completed.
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
import com.zennovia.client.adapter.MyContentListAdapter;
import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.model.NewFeedItemInfo;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.utils.ToastUtils;
import com.zennovia.client.view.LoadMore;
import com.zennovia.client.view.LoadMoreListView;
import com.zennovia.client.view.LoadMoreFooter;

import cz.msebera.android.httpclient.Header;

import java.util.List;

public class MyLikesActivity extends BaseActivity implements
        SwipeRefreshLayout.OnRefreshListener, LoadMore {

    public static final String EXTRA_ID = "extra_id";

    private TextView noContentTextView;

    private View noContentView;
    private String uid;
    private String id;
    /**
     * Starts true so that refresh and load-more are ignored until the first request finishes.
     */
    private boolean isLoading = true;
    private View backView;

    private TextView titleTextView;

    private List<NewFeedItemInfo> data;

    private LoadMoreFooter footUpdate;

    private LoadMoreListView listView;
    /**
     * Every row shown so far; it is null until a non-empty page arrives, which lets setData tell
     * the end of the list from an empty result.
     */
    private List<NewFeedItemInfo> allData;
    private MyContentListAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private String httpUri = "";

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
        refreshLayout=(SwipeRefreshLayout)findViewById(R.id.my_article_refresh);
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
        // The title and the empty-state text are set inside getIntentData.
        getIntentData();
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
        if (!isLoading) {

            if (allData != null && allData.size() > 0) {
                // The last loaded item's content id becomes the minId cursor for the next request.
                id = allData.get(allData.size() - 1).getContent().getContentId();
            }
            getDataFromServer();
        }

    }

    @Override
    public void onRefresh() {
        if (!isLoading) {
            // An empty id together with a null adapter makes the next response replace the list
            // from the start.
            id = "";
            adapter = null;
            getDataFromServer();
        }

    }

    private void getIntentData() {
        titleTextView.setText("点赞");

        uid = getIntent().getStringExtra(EXTRA_ID);
        if (!TextUtils.isEmpty(uid)) {
            // Viewing one's own likes shows a different empty-state message from viewing another
            // user's.
            if (TextUtils.equals(uid, GlobalApp.mApp.getUserInfo().getUid())) {
                noContentTextView.setText("不要让这里像大脑一样空白");
            } else {
                noContentTextView.setText("这家伙很懒什么都没留下");
            }

          getDataFromServer();
        } else {
            // With no uid, no request is made; the activity shows a toast and closes.
            ToastUtils.showToast(this, "参数异常");
            finish();
        }
    }

    private void getDataFromServer() {
        isLoading = true;

        RequestParams requstParams = new RequestParams();
        requstParams.put("uid", uid);
        // Put on every request, so the first one carries whatever id holds before any load-more
        // has set it.
        requstParams.put("minId", id);

        ApiClient.get("https://api5.service.example/version5.0/like/listByUid.php", requstParams, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int i, Header[] headers, String s,
                                  Throwable throwable) {
                // A network failure is shown in the footer; the rows already loaded stay in place.
                footUpdate.showError();

            }

            @Override
            public void onSuccess(int i, Header[] headers, String string) {
                try {
                    ResultInfo resultInfo = JSON.parseObject(string, ResultInfo.class);
                    if (resultInfo.isSuccess()) {
                        data = JSON.parseArray(resultInfo.getData(), NewFeedItemInfo.class);
                        setData();
                    } else {
                        // A failure flag from the server shows its message as a toast and leaves
                        // the list unchanged.
                        ToastUtils.showToast(MyLikesActivity.this, resultInfo.getErrorMsg());
                    }
                } catch (Exception e) {
                    // A parse error is only logged, and the footer keeps its previous state.
                    e.printStackTrace();
                }

            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after success or failure, so the loading guard is released and the refresh
                // spinner stops.
                isLoading = false;
                refreshLayout.setRefreshing(false);

            }
        });

    }

    private void setData() {
        if (data != null && data.size() != 0) {

            if (adapter == null) {
                allData = data;// 初始化Adapter
                // The empty-state view is hidden once a non-empty first page arrives.
                noContentView.setVisibility(View.GONE);
                adapter = new MyContentListAdapter(this, allData);
                listView.setAdapter(adapter);
                footUpdate.showLoading();
            } else {
                // Later pages are appended to allData, then the adapter is told to redraw; the
                // spinner is stopped later in onFinish.
                allData.addAll(data);
                adapter.notifyDataSetChanged();
                footUpdate.showLoading();
            }

        } else {

            // For an empty response, if rows are already loaded it marks the end; if none are
            // loaded it shows the empty-state view and the error footer.
            if (allData != null) {
                footUpdate.showEnd();
            } else {
                noContentView.setVisibility(View.VISIBLE);
                footUpdate.showError();
            }

        }

    }

}
