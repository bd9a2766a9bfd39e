/*
 * Shows a paged, pull-to-refresh timeline of items for the user in the EXTRA_ID extra, read from
 * the timeline listByUid endpoint, and marks in the list the song the player is on. Paging works
 * as in the other per-user lists, except that the minId cursor comes from the last item's id. The
 * shared isLoading flag keeps requests from overlapping. When the first non-empty page is shown, a
 * broadcast receiver for the player's start and stop actions is registered; it pushes the current
 * song id into the adapter and redraws. onDestroy unregisters the receiver only if it was created.
 */
package com.zennovia.client.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zennovia.client.R;
import com.zennovia.client.adapter.MyTimeLineAdapter;
import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.model.ContentInfo;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.player.SongQueue;
import com.zennovia.client.utils.ToastUtils;
import com.zennovia.client.view.LoadMore;
import com.zennovia.client.view.LoadMoreFooter;
import com.zennovia.client.view.LoadMoreListView;
import com.zennovia.client.utils.NetworkUtils;

import cz.msebera.android.httpclient.Header;

import java.util.List;

public class MyTimeLineActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        LoadMore {

    private static final String TAG = MyArticleActivity.class.getSimpleName();
    public static final String EXTRA_ID = "extra_id";
    private SwipeRefreshLayout refreshLayout;
    private LoadMoreFooter footUpdate;
    private TextView titleTextView;
    private View backView;
    private LoadMoreListView listView;
    private MyTimeLineAdapter adapter;
    private String uid;
    /**
     * Latest parsed page, consumed by setData.
     */
    private List<ContentInfo> data;
    /**
     * All items shown and held by MyTimeLineAdapter; null until the first non-empty page.
     */
    private List<ContentInfo> allData;
    /**
     * minId cursor; empty asks for the first page.
     */
    private String id;
    private View noContentView;
    private TextView noContentTextView;
    /**
     * Starts true so list callbacks wait for the first response to finish.
     */
    private boolean isLoading = true;
    /**
     * Value handed to the adapter when playback stops; the start case reads the id straight from
     * SongQueue instead.
     */
    private long songId = -1;
    /**
     * Null until registerBroadcast runs; both registerBroadcast and onDestroy test it.
     */
    private MyBroadcastReceiver myBroadcastReceiver;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_my_timeline;
    }

    @Override
    protected void initView() {
        backView = findViewById(R.id.title_bar_back_view);
        titleTextView = (TextView) findViewById(R.id.title_bar_title_tx);
        listView = (LoadMoreListView) findViewById(R.id.my_timeline_list);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.my_timeline_refresh);
        footUpdate = new LoadMoreFooter();
        footUpdate.setup(listView, LayoutInflater.from(this), this);
        noContentView = findViewById(R.id.fragment_cafe_no_content_other);
        noContentTextView = (TextView) findViewById(R.id.fragment_cafe_no_content_tx);
    }

    @Override
    protected void setListener() {
        backView.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        listView.setLoadMoreListener(this);
    }

    @Override
    protected void progressLogic() {
        titleTextView.setText("碎片");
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
     * Unlike the article and music lists, this cursor is the last item's id, not its sort id. If
     * the last item has id 88, the request sends minId=88.
     */
    @Override
    public void loadMore() {
        if (!isLoading) {
            if (allData != null && allData.size() > 0) {
                id = allData.get(allData.size() - 1).getId();
            }
            getDataFromServer();
        }
    }

    /**
     * The cursor is cleared and the adapter dropped so the next page rebuilds the list. The
     * receiver stays registered and redraws whichever adapter is current.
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
     * Unregisters only when the receiver exists, because it is created lazily in setData.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (myBroadcastReceiver != null) {
            unregisterReceiver(myBroadcastReceiver);
        }
    }

    /**
     * 注册广播（播放状态）
     */
    private void registerBroadcast() {
        // The null check keeps a refresh, which runs setData's first-page branch again, from
        // registering a second receiver.
        if (myBroadcastReceiver == null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("xiami_broadcast_state_start");
            intentFilter.addAction("xiami_broadcast_state_stop");
            myBroadcastReceiver = new MyBroadcastReceiver();
            registerReceiver(myBroadcastReceiver, intentFilter);
        }
    }

    /**
     * An empty uid shows an error toast and closes the screen. Otherwise the empty text differs
     * for the logged-in user's own uid and for other uids, and then loading begins.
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
     * isLoading is raised before the call. A new nonce signs the URL and is also passed with uid
     * and minId to ApiClient.get.
     */
    private void getDataFromServer() {
        isLoading = true;
        RequestParams params = new RequestParams();
        params.put("uid", uid);
        params.put("minId", id);
        final String timeStamp = NetworkUtils.getNonce();
        ApiClient.get("https://api.client.example/version4.0/timeline/listByUid.php" + getSigString(timeStamp), params,
                timeStamp, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        // A network failure only marks the footer as failed.
                        footUpdate.showError();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        // A parse exception is printed and swallowed. An unsuccessful result shows
                        // its message and leaves the list as it was.
                        try {
                            ResultInfo resultInfo = JSON.parseObject(responseString, ResultInfo.class);
                            if (resultInfo.isSuccess()) {
                                data = JSON.parseArray(resultInfo.getData(), ContentInfo.class);
                                setData();
                            } else {
                                ToastUtils.show(MyTimeLineActivity.this, resultInfo.getErrorMsg());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Runs after either outcome, so the flag and the refresh spinner are reset in
                    // both cases.
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        isLoading = false;
                        refreshLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * An empty page means the end when items exist, or the empty view when none do. The first
     * non-empty page builds the adapter and registers the player receiver; later pages append.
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
            adapter = new MyTimeLineAdapter(this, allData);
            listView.setAdapter(adapter);
            footUpdate.showLoading();
            /**
             * 第一次需要去注册广播接收器
             */
            registerBroadcast();
        } else {
            allData.addAll(data);
            adapter.notifyDataSetChanged();
            footUpdate.showLoading();
        }
    }

    /**
     * On a start broadcast, the adapter gets the id of SongQueue's current song; on a stop
     * broadcast, it gets -1. The list is redrawn each time.
     */
    private class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The adapter is null before the first page and briefly after onRefresh, so broadcasts
            // arriving then are dropped.
            if (adapter == null) {
                return;
            }
            String action = intent.getAction();
            if (action.equals("xiami_broadcast_state_start")) {
                long pSongId = SongQueue.getInstance().getCurrentSong().getSongId();
                adapter.setSongId(pSongId);
                adapter.notifyDataSetChanged();
            }
            if (action.equals("xiami_broadcast_state_stop")) {
                songId = -1;
                adapter.setSongId(songId);
                adapter.notifyDataSetChanged();
            }
        }
    }
}
