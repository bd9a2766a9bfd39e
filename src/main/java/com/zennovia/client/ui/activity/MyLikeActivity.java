/*
 * Lists the feed items a user has liked, for the uid in EXTRA_ID, using MyContentListAdapter in a
 * LoadMoreListView with swipe-to-refresh and an empty-state view. progressLogic fetches only when
 * nothing is loaded yet. getIntentData picks the empty-state text by comparing the uid with the
 * signed-in user's uid, and it closes the activity when the uid is missing. Paging works by
 * cursor: loadMore sets idName to minId and id to the last item's sort id, while onRefresh clears
 * both and drops the adapter so the next response rebuilds the list. isLoading is shared by every
 * fetch path, starts true and is released in onFinish.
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

/**
 * 我的喜欢
 */
public class MyLikeActivity extends BaseActivity implements
        SwipeRefreshLayout.OnRefreshListener, LoadMore {
    private static final String TAG = MyLikeActivity.class.getSimpleName();

    public static final String EXTRA_ID = "extra_id";

    private TextView titleTextView;
    private View noContentView;
    private TextView noContentTextView;
    private LoadMoreListView listView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private MyContentListAdapter adapter;
    /**
     * All rows shown so far; it is null until the first non-empty page arrives, and setData uses
     * that to tell the end of the list from an empty result.
     */
    private List<NewFeedItemInfo> allData;

    private String uid;
    private String id;
    private View backView;
    /**
     * Name of the cursor parameter: when empty, no cursor is sent; when minId, id is sent under
     * that name.
     */
    private String idName;
    /**
     * Starts true, so loadMore and onRefresh are ignored until the first request finishes.
     */
    private boolean isLoading = true;
    private List<NewFeedItemInfo> data;
    private LoadMoreFooter footUpdate;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_my_like;
    }

    @Override
    protected void initView() {
        noContentView = findViewById(R.id.fragment_cafe_no_content_other);
        noContentTextView = (TextView) findViewById(R.id.fragment_cafe_no_content_tx);

        backView = findViewById(R.id.title_bar_back_view);
        titleTextView = (TextView) findViewById(R.id.title_bar_title_tx);
        listView = (LoadMoreListView) findViewById(R.id.my_like_list);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.my_like_refresh);

        footUpdate = new LoadMoreFooter();

        footUpdate.setup(listView, LayoutInflater.from(this), this);
    }

    @Override
    protected void setListener() {
        backView.setOnClickListener(this);
        listView.setLoadMoreListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    protected void progressLogic() {
        titleTextView.setText("喜欢");
        // When rows are already loaded, a later progressLogic call makes no new request.
        if (allData == null || allData.size() == 0) {
            getIntentData();
        }
    }

    private void getIntentData() {
        uid = getIntent().getStringExtra(EXTRA_ID);
        if (!TextUtils.isEmpty(uid)) {
            // A user viewing their own likes gets a different empty-state message from someone
            // viewing another user's likes.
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
            idName = "minId";
            if (allData != null && allData.size() > 0) {
                // The last item's content sort id becomes the cursor sent with the next request.
                id = allData.get(allData.size() - 1).getContent().getSortId();
            }
            getDataFromServer();
        }
    }

    @Override
    public void onRefresh() {
        if (!isLoading) {
            // Clearing idName drops the cursor parameter entirely, so the request fetches from the
            // start.
            idName = "";
            id = "";
            // A null adapter makes setData rebuild the list from the next response instead of
            // appending to it.
            adapter = null;
            getDataFromServer();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void getDataFromServer() {
        isLoading=true;
        RequestParams requstParams = new RequestParams();
        // The uid is always sent; getIntentData has already ensured it is not empty.
        requstParams.put("uid", uid);
        if (!TextUtils.isEmpty(idName)) {
            // Sent only after loadMore has set idName; the first load and refreshes carry no
            // cursor.
            requstParams.put(idName, id);
        }

        ApiClient.get("https://api5.service.example/version5.0/like/listByUid.php", requstParams, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int i, Header[] headers, String s,
                                  Throwable throwable) {
                // A network failure only shows a toast; the footer and the list keep their current
                // state.
                ToastUtils.showToast(MyLikeActivity.this, "系统异常");

            }

            @Override
            public void onSuccess(int i, Header[] headers, String string) {
                try {
                    ResultInfo resultInfo = JSON.parseObject(string, ResultInfo.class);
                    if (resultInfo.isSuccess()) {
                        data = JSON.parseArray(resultInfo.getData(), NewFeedItemInfo.class);
                        setData();
                    } else {
                        ToastUtils.showToast(MyLikeActivity.this, resultInfo.getErrorMsg());
                    }
                } catch (Exception e) {
                    // A parse error is only logged, and the list stays unchanged.
                    e.printStackTrace();
                }

            }

            @Override
            public void onFinish() {
                super.onFinish();
                swipeRefreshLayout.setRefreshing(false);
                // Runs after success or failure, so the spinner stops and the loading guard is
                // always released.
                isLoading=false;

            }
        });

    }

    private void setData() {
        if (data != null && data.size() != 0) {

            if (adapter == null) {
                allData = data;// 初始化Adapter
                adapter = new MyContentListAdapter(this, allData);
                // The empty-state view is hidden once a non-empty first page arrives.
                noContentView.setVisibility(View.GONE);
                listView.setAdapter(adapter);
                footUpdate.showLoading();

            } else {
                // Later pages are appended to allData, then the adapter is told to redraw.
                allData.addAll(data);
                adapter.notifyDataSetChanged();
                footUpdate.showLoading();
                swipeRefreshLayout.setRefreshing(false);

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
