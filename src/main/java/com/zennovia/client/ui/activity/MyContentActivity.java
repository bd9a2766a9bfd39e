/*
 * Shows one user's content of a single kind in a paged list that supports pull-to-refresh and
 * load-more. getIntentData uses the EXTRA_CONTENT_TYPE extra to pick the endpoint URL and title,
 * checks the uid extra, and starts the first request. getDataFromServer sends uid and the minId
 * cursor, and setData either builds a new adapter or appends the page to allData. loadMore
 * advances the cursor from the last loaded item, and onRefresh clears it along with the adapter.
 * isLoading is set when a request starts and cleared in onFinish, so refresh and load-more
 * requests never overlap.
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
import com.zennovia.client.view.LoadMore;
import com.zennovia.client.view.LoadMoreListView;
import com.zennovia.client.view.LoadMoreFooter;
import com.zennovia.client.utils.ToastUtils;

import cz.msebera.android.httpclient.Header;

import java.util.List;

public class MyContentActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, LoadMore {
    private static final String TAG = MyContentActivity.class.getSimpleName();
    public static final String EXTRA_CONTENT_TYPE = "extra_content_type";
    public static final String EXTRA_ID = "extra_id";
    public static final String EXTRA_MY_ARTICLE = "extra_my_article";
    public static final String EXTRA_MY_TING = "extra_my_ting";
    public static final String EXTRA_MY_TIMELINE = "extra_my_timeline";
    public static final String EXTRA_MY_FAV = "extra_my_fav";
    public static final String EXTRA_MY_MUSIC = "extra_my_music";
    private LoadMoreListView listView;
    private SwipeRefreshLayout refreshLayout;
    private LoadMoreFooter footUpdate;
    /**
     * Starts true so that refresh and load-more are ignored until the first request has finished.
     */
    private boolean isLoading = true;
    private MyContentListAdapter adapter;
    /**
     * data holds only the latest page. allData is taken from the first page's list and grows by
     * addAll, and it is what the adapter displays.
     */
    private List<NewFeedItemInfo> data;
    private List<NewFeedItemInfo> allData;
    private String uid;
    /**
     * This is the minId cursor. It is null on the very first request and empty after a refresh.
     */
    private String id;
    private View noContentView;
    private TextView noContentTextView;
    /**
     * Stays empty if the content type matches none of the cases in getIntentData.
     */
    private String httpUri = "";
    private View backView;
    private TextView titleTextView;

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

    @Override
    public void loadMore() {
        if (!isLoading) {
            if (allData != null && allData.size() > 0) {
                if (getIntent().getStringExtra(EXTRA_CONTENT_TYPE).equals(EXTRA_MY_ARTICLE)) {
                    id = allData.get(allData.size() - 1).getContent().getSortId();
                } else {
                    id = allData.get(allData.size() - 1).getContent().getContentId();
                }
            }
            getDataFromServer(httpUri);
        }
    }

    @Override
    public void onRefresh() {
        if (!isLoading) {
            // Clearing the adapter makes setData treat the next page as a first page, so it
            // replaces allData instead of appending to it.
            id = "";
            adapter = null;
            getDataFromServer(httpUri);
        }
    }

    private void getIntentData() {
        String titleString = "";
        // If the type matches no case, the URL and the title both stay empty.
        switch (getIntent().getStringExtra(EXTRA_CONTENT_TYPE)) {
            case EXTRA_MY_ARTICLE:
                httpUri = "http://api5.content.example/version5.0/article/listByUid.php";
                titleString = "文章";
                break;
            case EXTRA_MY_FAV:
                //喜欢
                httpUri = "http://api5.content.example/version5.0/like/listByUid.php";
                titleString = "喜欢";
                break;
            case EXTRA_MY_MUSIC:
                //音乐
                httpUri = "http://api5.content.example/version5.0/music/listByUid.php";
                titleString = "音乐";
                break;
            case EXTRA_MY_TING:
                httpUri = "http://api5.content.example/version5.0/ting/listByNJ.php";
                titleString = "TING";
                break;
            case EXTRA_MY_TIMELINE:
                httpUri = "http://api5.content.example/version5.0/timeline/listByUid.php";
                titleString = "碎片";
                break;
        }
        titleTextView.setText(titleString);
        uid = getIntent().getStringExtra(EXTRA_ID);
        if (!TextUtils.isEmpty(uid)) {
            // The empty-state text depends on whether the uid belongs to the logged-in user or to
            // someone else.
            if (TextUtils.equals(uid, GlobalApp.mApp.getUserInfo().getUid())) {
                noContentTextView.setText("不要让这里像大脑一样空白");
            } else {
                noContentTextView.setText("这家伙很懒什么都没留下");
            }
            getDataFromServer(httpUri);
        } else {
            ToastUtils.show(MyContentActivity.this, "参数异常");
            finish();
        }
    }

    private void getDataFromServer(String hitUrl) {
        // Set before the request is sent so that triggers arriving while it is in flight are
        // dropped. It is cleared only in onFinish.
        isLoading = true;
        RequestParams params = new RequestParams();
        params.put("uid", uid);
        params.put("minId", id);
        ApiClient.get(hitUrl, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    // The response is an envelope: its data field is a JSON array string, which is
                    // parsed again into feed items.
                    ResultInfo resultInfo = JSON.parseObject(responseString, ResultInfo.class);
                    if (resultInfo.isSuccess()) {
                        data = JSON.parseArray(resultInfo.getData(), NewFeedItemInfo.class);
                        setData();
                    } else {
                        ToastUtils.show(MyContentActivity.this, resultInfo.getErrorMsg());
                    }
                } catch (Exception e) {
                    // Parse errors are only printed. The footer keeps its state, but onFinish
                    // still resets the flags.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                footUpdate.showError();
            }

            @Override
            public void onFinish() {
                // onFinish follows both success and failure, so the loading flag and the refresh
                // spinner always reset.
                super.onFinish();
                isLoading = false;
                refreshLayout.setRefreshing(false);
            }
        });
    }

    private void setData() {
        // For example, a first page of 20 items becomes allData and gets a new adapter, and a
        // second page of 20 brings allData to 40. An empty page after data shows the end footer,
        // including an empty refresh, which leaves the old list on screen. An empty first page
        // shows the no-content view.
        if (data != null && data.size() != 0) {
            if (adapter == null) {
                allData = data;
                noContentTextView.setVisibility(View.GONE);
                noContentView.setVisibility(View.GONE);
                adapter = new MyContentListAdapter(this, allData);
                listView.setAdapter(adapter);
                footUpdate.showLoading();
            } else {
                allData.addAll(data);
                adapter.notifyDataSetChanged();
                footUpdate.showLoading();
            }
        } else {
            if (allData != null) {
                footUpdate.showEnd();
            } else {
                noContentView.setVisibility(View.VISIBLE);
                footUpdate.showError();
            }
        }
    }
}
