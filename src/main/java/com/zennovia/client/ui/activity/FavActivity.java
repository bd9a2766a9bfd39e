/*
 * Lists the content a user has collected, filtered by a numeric type taken from the intent, with
 * pull-to-refresh and scroll paging. getIntentData checks the user id, sets the title for types 1
 * to 4 and starts the first request. getDataFromServer posts uid, type and the minId cursor and
 * feeds the parsed items to setData. setData replaces the list whenever there is no adapter or the
 * cursor is empty, and appends otherwise. loadMore and onRefresh both skip while isLoading is set,
 * and onFinish clears it and stops the refresh spinner.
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
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.model.NewFeedItemInfo;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.utils.ToastUtils;
import com.zennovia.client.view.LoadMore;
import com.zennovia.client.view.LoadMoreFooter;
import com.zennovia.client.view.LoadMoreListView;

import cz.msebera.android.httpclient.Header;

import java.util.List;

public class FavActivity extends BaseActivity implements
        SwipeRefreshLayout.OnRefreshListener, LoadMore {

    private static final String TAG = FavActivity.class.getSimpleName();

    public static final String EXTRA_ID = "extra_id";
    public static final String EXTRA_TYPE = "extra_type";
    private SwipeRefreshLayout refreshLayout;
    private LoadMoreFooter footUpdate;

    private View backView;
    private TextView titleTextView;

    private LoadMoreListView listView;

    private List<NewFeedItemInfo> data, allData;
    private MyContentListAdapter adapter;
    /**
     * id is the paging cursor, null or empty for the first page and otherwise the content id of
     * the last shown item; uid is the user id from the intent.
     */
    private String id, uid;
    private int type;
    /**
     * True from the start so neither loadMore nor onRefresh can start a request before the first
     * one finishes.
     */
    private boolean isLoading = true;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_fav;
    }

    @Override
    protected void initView() {
        backView = findViewById(R.id.title_bar_back_view);
        titleTextView = (TextView) findViewById(R.id.title_bar_title_tx);
        listView = (LoadMoreListView) findViewById(R.id.fav_list);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.fav_refresh);

        footUpdate = new LoadMoreFooter();
        footUpdate.setup(listView,
                LayoutInflater.from(this), this);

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
                this.finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void loadMore() {
        if (!isLoading) {
            // When nothing has loaded yet the cursor keeps its current value, null after a failed
            // first load, so the first page is asked for again; there is no end flag, so paging
            // past the end keeps sending requests that each show the end footer.
            if (allData != null && allData.size() > 0) {
                id = allData.get(allData.size() - 1).getContent().getContentId();
            }
            getDataFromServer();
        }
    }

    @Override
    public void onRefresh() {
        if (!isLoading) {
            // An empty cursor makes the next non-empty response replace allData instead of
            // appending to it.
            id = "";
            getDataFromServer();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void getIntentData() {
        uid = getIntent().getStringExtra(EXTRA_ID);
        // Defaults to 0 when absent; 0 or any value above 4 leaves the title unchanged but is
        // still sent to the server.
        type = getIntent().getIntExtra(EXTRA_TYPE, 0);
        if (TextUtils.isEmpty(uid)) {
            ToastUtils.showToast(FavActivity.this, "参数异常");
            // finish only schedules closing, so the else branch is what keeps a request from being
            // sent with an empty uid.
            this.finish();
        } else {
            switch (type) {
                case 1:
                    titleTextView.setText("收录的文章");
                    break;
                case 2:
                    titleTextView.setText("收录的碎片");
                    break;
                case 3:
                    titleTextView.setText("收录的Ting");
                    break;
                case 4:
                    titleTextView.setText("收录的音乐");
                    break;

                default:
                    break;
            }
            getDataFromServer();
        }

    }

    private void getDataFromServer() {
        isLoading = true;
        RequestParams params = new RequestParams();
        params.put("uid", uid);
        params.put("type", type);
        // On the first load id is still null; setData relies on TextUtils.isEmpty treating null
        // and "" alike to start a fresh list.
        params.put("minId", id);
        ApiClient.request("https://api5.readerapp.example/version5.0/contain/listByUid.php", params,
                new TextHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          String str) {
                        try {
                            ResultInfo result = JSON.parseObject(str,
                                    ResultInfo.class);
                            if (result.isSuccess()) {
                                data = JSON.parseArray(result.getData(),
                                        NewFeedItemInfo.class);
                                setData();
                            } else {
                                ToastUtils.showToast(FavActivity.this, result.getErrorMsg());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String error, Throwable throwable) {
                        // Unlike an error flag in a successful response, a transport failure shows
                        // no toast, only the error footer; onFinish still resets the loading
                        // state.
                        footUpdate.showError();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        isLoading = false;
                        // Runs after both success and failure so the refresh spinner never stays
                        // on.
                        refreshLayout.setRefreshing(false);
                    }

                });

    }

    private void setData() {
        if (data == null || data.size() == 0) {
            // An empty response with earlier items shows the end footer; an empty very first
            // response shows the error footer instead.
            if (allData != null) {
                footUpdate.showEnd();
            } else {
                footUpdate.showError();
            }
        } else {
            // An empty cursor means a first load or a refresh, so a new adapter is built over the
            // fresh list rather than appending to the old items.
            if (adapter == null || TextUtils.isEmpty(id)) {
                allData = data;
                adapter = new MyContentListAdapter(
                        FavActivity.this, allData);
                listView.setAdapter(adapter);
                footUpdate.showLoading();
            } else {// 加载更多
                allData.addAll(data);
                adapter.notifyDataSetChanged();
                footUpdate.showLoading();
            }
        }
    }


}
