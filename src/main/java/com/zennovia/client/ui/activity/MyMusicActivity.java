/*
 * Shows a paged, pull-to-refresh list of music items belonging to the user whose id comes in the
 * EXTRA_ID extra, read from the music listByUid endpoint. progressLogic validates the extra, sets
 * the empty-state text and fires the first request. loadMore pages forward using the last item's
 * sort id as the minId cursor, while onRefresh resets the cursor and adapter so the next page
 * starts the list over. The isLoading flag is set by getDataFromServer and cleared in the
 * handler's onFinish, and setData merges each parsed page into allData.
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
import com.zennovia.client.adapter.MyMusicAdapter;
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

public class MyMusicActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        LoadMore {

    private static final String TAG = MyMusicActivity.class.getSimpleName();
    public static final String EXTRA_ID = "extra_id";
    private SwipeRefreshLayout refreshLayout;
    private LoadMoreFooter footUpdate;
    private TextView titleTextView;
    private View backView;
    private LoadMoreListView listView;
    private MyMusicAdapter adapter;
    private String uid;
    /**
     * Holds only the latest parsed page until setData consumes it.
     */
    private List<ContentInfo> data;
    /**
     * Accumulated items handed to MyMusicAdapter. A null value marks that no non-empty page has
     * arrived yet.
     */
    private List<ContentInfo> allData;
    /**
     * Cursor sent as minId: the last item's sort id for the next page, or empty for the first
     * page.
     */
    private String id;
    /**
     * True from the start, so list callbacks are ignored until the first response finishes.
     */
    private boolean isLoading = true;
    private TextView noContentTextView;
    private View noContentView;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_my_music;
    }

    @Override
    protected void initView() {
        noContentView = findViewById(R.id.fragment_cafe_no_content_other);
        noContentTextView = (TextView) findViewById(R.id.fragment_cafe_no_content_tx);
        backView = findViewById(R.id.title_bar_back_view);
        titleTextView = (TextView) findViewById(R.id.title_bar_title_tx);
        listView = (LoadMoreListView) findViewById(R.id.my_music_list);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.my_music_refresh);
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
        titleTextView.setText("音乐");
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
     * Skipped while loading. For example, with three items whose last sort id is 57, the request
     * sends minId=57.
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
     * Resets paging: the cursor goes empty and the adapter is dropped, so setData treats the next
     * page as the first and replaces allData with it.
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
     * A missing or empty uid shows an error toast and closes the screen. The uid is compared with
     * the logged-in user's uid to pick between the own-profile and other-user empty texts.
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
     * The flag is raised before sending so that no second request starts. The URL carries the
     * signature string for a new nonce, and that nonce is also passed to ApiClient.get.
     */
    private void getDataFromServer() {
        isLoading = true;
        RequestParams params = new RequestParams();
        params.put("uid", uid);
        params.put("minId", id);
        final String timeStamp = NetworkUtils.getNonce();
        ApiClient.get("https://api.client.example/version4.0/music/listByUid.php" + getSigString(timeStamp), params,
                timeStamp, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        // Only the footer changes on a network failure; shown items stay.
                        footUpdate.showError();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        // If the body does not parse, the exception is printed and nothing else
                        // changes. A refused request shows the server's error message.
                        try {
                            ResultInfo resultInfo = JSON.parseObject(responseString, ResultInfo.class);
                            if (resultInfo.isSuccess()) {
                                data = JSON.parseArray(resultInfo.getData(), ContentInfo.class);
                                setData();
                            } else {
                                ToastUtils.show(MyMusicActivity.this, resultInfo.getErrorMsg());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Called after success and after failure alike, so isLoading is cleared and
                    // the spinner stops either way.
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        isLoading = false;
                        refreshLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * With no items in the page, the footer shows the end if something was listed before, else the
     * empty view appears. Otherwise the first page creates the adapter and later pages are
     * appended to allData in place.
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
            adapter = new MyMusicAdapter(this, allData);
            listView.setAdapter(adapter);
            footUpdate.showLoading();
        } else {
            allData.addAll(data);
            adapter.notifyDataSetChanged();
            footUpdate.showLoading();
        }
    }
}
