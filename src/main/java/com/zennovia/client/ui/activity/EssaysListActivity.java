/*
 * Shows a paged list of collections: the hot list by default, a music-tagged list for type 5, or
 * one user's list for type 6. Each request is numbered by requestSeq, and responses from
 * superseded requests are ignored, so a refresh may start while a load is still running. setData
 * accumulates pages into allData behind one adapter, and hasMore together with the footer tracks
 * whether more pages exist. An update broadcast triggers a refresh, and scrolling toggles a
 * back-to-top button.
 */
package com.zennovia.client.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zennovia.client.R;
import com.zennovia.client.adapter.CafeEssaysAdapter;
import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.model.CollInfo;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.view.LoadMore;
import com.zennovia.client.view.LoadMoreFooter;
import com.zennovia.client.view.LoadMoreListView;
import com.zennovia.client.utils.AnalyticsUtil;
import com.zennovia.client.utils.ToastUtils;

import cz.msebera.android.httpclient.Header;

import java.util.List;

public class EssaysListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener, LoadMore {
    private static final String TAG = EssaysListActivity.class.getSimpleName();

    private View backView;
    private TextView titleTextView;
    private LoadMoreListView listView;
    private SwipeRefreshLayout refreshLayout;

    /**
     * True from the start of a request until the onFinish of the latest request. Stale requests
     * never clear it.
     */
    private boolean isLoading;
    /**
     * The paging cursor sent as minId. It is null initially, "" after a refresh, and otherwise the
     * sortid of the last loaded item.
     */
    private String id;
    private CafeEssaysAdapter adapter;
    private List<CollInfo> data;
    private List<CollInfo> allData;
    private boolean isShowTop;
    private ImageView topImageView;

    /**
     * Becomes false once a page comes back empty, which stops loadMore until a non-empty page sets
     * it back to true.
     */
    private boolean hasMore = true;
    private int pageNum = 1;
    private LoadMoreFooter footUpdate;
    private View addEssayView;
    /**
     * The screen mode from EXTRA_TYPE: 1 swaps in the centre title bar, 5 filters by the music
     * tag, and 6 lists the collections of the user in EXTRA_UID.
     */
    private int type;
    public static final String EXTRA_TYPE = "extra_type";
    private ImageView selfEmptyEssayImageView;
    private TextView peerEmptyEssayTextView;
    private TextView chTitleTextView;
    private TextView enTitleTextView;
    private View centerBarBackView;
    private View centerBarView;
    private View titleBarView;
    public static final String EXTRA_UID = "extra_uid";
    private UpdateEssayBroadcastReceiver updateEssayBroadcastReceiver;
    /**
     * A counter incremented for each request. A response is applied only if its captured number
     * still equals this value.
     */
    private int requestSeq;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_essays_list;
    }

    @Override
    protected void initView() {
        initLoading();
        backView = findViewById(R.id.title_bar_back_view);
        titleTextView = (TextView) findViewById(R.id.title_bar_title_tx);
        listView = (LoadMoreListView) findViewById(R.id.essays_list);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.essays_list_refresh);
        // 设置加载更多
        footUpdate = new LoadMoreFooter();
        footUpdate.setup(listView, LayoutInflater.from(this), this);
        topImageView = (ImageView) findViewById(R.id.essays_list_top_img);
        addEssayView = findViewById(R.id.include_other_title_add_essay);
        selfEmptyEssayImageView = (ImageView) findViewById(R.id.essays_list_null_self);
        peerEmptyEssayTextView = (TextView) findViewById(R.id.essays_list_null_peer);
        chTitleTextView = (TextView) findViewById(R.id.fragment_center_title_bar_ch_title);
        enTitleTextView = (TextView) findViewById(R.id.fragment_center_title_bar_en_title);
        centerBarBackView = findViewById(R.id.fragment_center_title_bar_back_view);
        centerBarView = findViewById(R.id.fragment_center_title_bar_layout);
        titleBarView = findViewById(R.id.title_bar_layout);
    }

    @Override
    protected void setListener() {
        listView.setMyScrollListener(this);
        topImageView.setOnClickListener(this);
        backView.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        listView.setLoadMoreListener(this);
        addEssayView.setOnClickListener(this);
        selfEmptyEssayImageView.setOnClickListener(this);
        centerBarBackView.setOnClickListener(this);
    }

    @Override
    protected void progressLogic() {
        // The receiver is registered before the first load so an update during that load still
        // triggers a refresh. onDestroy unregisters it.
        registerUpdateEssayBroadcast();
        titleTextView.setText("片刊");
        chTitleTextView.setText("片刊");
        enTitleTextView.setText("MAGAZINE");
        getIntentData();
        getDataFromServer();
    }

    private void registerUpdateEssayBroadcast() {
        // The null check keeps the receiver from being registered twice if progressLogic runs
        // again.
        if (updateEssayBroadcastReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.zennovia.update.essay");
            updateEssayBroadcastReceiver = new UpdateEssayBroadcastReceiver();
            registerReceiver(updateEssayBroadcastReceiver, filter);
        }
    }

    private class UpdateEssayBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Any matching broadcast reloads from the first page.
            if (action.equals("com.zennovia.update.essay")) {
                onRefresh();
            }
        }
    }

    @Override
    protected void onClickEvent(View view) {
        switch (view.getId()) {
            case R.id.title_bar_back_view:
            // Both the normal and the centre title bar have a back view, and either one closes the
            // screen.
            case R.id.fragment_center_title_bar_back_view:
                finish();
                break;
            case R.id.essays_list_top_img:
                // Jumps to the first row, for the back-to-top button that onScroll reveals.
                listView.setSelection(0);
                break;
            case R.id.essays_list_null_self:
                startActivity(new Intent(EssaysListActivity.this, AddEssaysActivity.class));
                break;
            case R.id.include_other_title_add_essay:
                AnalyticsUtil.trackEvent("px4_personalcenter_addMagazine");
                Intent intent = new Intent(EssaysListActivity.this, AddEssaysActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void loadMore() {
        // Skipped during a request or after an empty page has ended the list.
        if (!isLoading && hasMore) {
            if (allData != null && allData.size() > 0) {
                CollInfo collInfo = allData.get(allData.size() - 1);
                // The last item's sortid becomes the cursor. If it is "88", the next request sends
                // minId=88.
                id = collInfo.getSortid();
            }
            pageNum++;
            getDataFromServer();
        }
    }

    @Override
    public void onRefresh() {
        // This does not check isLoading. The new request bumps requestSeq, so any response still
        // in flight is ignored when it arrives.
        id = "";
        allData = null;
        adapter = null;
        pageNum = 1;
        getDataFromServer();
    }

    @Override
    protected void onDestroy() {
        if (updateEssayBroadcastReceiver != null) {
            unregisterReceiver(updateEssayBroadcastReceiver);
        }
        super.onDestroy();
    }

    /**
     * 获取Intent传过来的数据
     */
    private void getIntentData() {
        Intent intent = getIntent();
        // Without extras, type stays 0 and the title bars keep their layout visibility.
        if (intent.getExtras() != null) {
            type = intent.getIntExtra(EXTRA_TYPE, 0);
            if (type == 1) {
                centerBarView.setVisibility(View.VISIBLE);
                titleBarView.setVisibility(View.GONE);
            } else {
                centerBarView.setVisibility(View.GONE);
                titleBarView.setVisibility(View.VISIBLE);
            }
            if (type == 5) {
                titleTextView.setText("音乐片刊");
            } else if (type == 6) {
                titleTextView.setText("片刊");
                // The add-collection button appears only when the listed uid is the signed-in
                // user's. Type 6 requires EXTRA_UID to be present.
                if (intent.getStringExtra(EXTRA_UID).equals(GlobalApp.mApp.getUserInfo().getUid())) {
                    addEssayView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * 从服务器获取数据
     */
    private void getDataFromServer() {
        isLoading = true;
        // The number is captured before the request so each callback can tell whether a newer
        // request has replaced it.
        final int seq = ++requestSeq;
        String url = "http://api5.reader.example/version5.0/collection/listByHot.php";
        RequestParams params = new RequestParams();
        params.put("minId", id);
        if (type == 5) {
            params.put("tag", "音乐");
        } else if (type == 6) {
            url = "http://api5.reader.example/version5.0/collection/listByUid.php";
            // The uid extra is parsed as an integer, so a non-numeric value throws before any
            // request is sent.
            params.put("uid", Integer.parseInt(getIntent().getStringExtra(EXTRA_UID)));// 更换接口
        }
        ApiClient.request(url, params, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // The full-screen loading view appears only when no rows are showing yet. Paging
                // relies on the footer instead.
                if (allData == null || allData.size() == 0) {
                    loadingStart();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                // A response from a superseded request is dropped so it cannot mix into the list
                // after a refresh.
                if (seq != requestSeq) {
                    return;
                }
                try {
                    ResultInfo info = JSON.parseObject(response, ResultInfo.class);
                    if (info.isSuccess()) {
                        data = JSON.parseArray(info.getData(), CollInfo.class);
                        setData();
                        if (type == 6) {
                            // For a user's list, an empty result shows an add-collection image to
                            // the owner and a text to other users, and hides the list.
                            if (allData == null || allData.size() == 0) {
                                if (getIntent().getStringExtra(EXTRA_UID).equals(GlobalApp.mApp.getUserInfo().getUid())) {
                                    selfEmptyEssayImageView.setVisibility(View.VISIBLE);
                                } else {
                                    peerEmptyEssayTextView.setVisibility(View.VISIBLE);
                                }
                                listView.setVisibility(View.GONE);
                            } else {
                                selfEmptyEssayImageView.setVisibility(View.GONE);
                                peerEmptyEssayTextView.setVisibility(View.GONE);
                                listView.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        ToastUtils.show(EssaysListActivity.this, info.getErrorMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A failure is reported only for the latest request.
                if (seq == requestSeq) {
                    ToastUtils.show(EssaysListActivity.this, "加载失败");
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // A stale finish changes nothing. The newest request clears the loading flag and
                // the refresh spinner.
                if (seq != requestSeq) {
                    return;
                }
                isLoading = false;
                // Runs after success or failure of the latest request, clearing the loading flag,
                // the refresh spinner and the loading view.
                refreshLayout.setRefreshing(false);
                loadSuccess();
            }
        });
    }

    /**
     * 绑定数据到UI
     */
    private void setData() {
        // An empty page always ends paging. If no earlier page exists, the adapter is also removed
        // so the list is blank.
        if (data == null || data.size() == 0) {
            if (allData != null) {
                hasMore = false;
                footUpdate.showEnd();
            } else {
                listView.setAdapter(null);
                hasMore = false;
                footUpdate.showEnd();
            }
        } else {
            // The adapter is null on the first page and after a refresh, so this page becomes
            // allData.
            if (adapter == null) {
                allData = data;
                adapter = new CafeEssaysAdapter(this, allData);
                listView.setAdapter(adapter);
                footUpdate.showLoading();
                hasMore = true;
            } else {
                // A later page is added to the same list the adapter holds, and
                // notifyDataSetChanged redraws it.
                allData.addAll(data);
                adapter.notifyDataSetChanged();
                footUpdate.showLoading();
                hasMore = true;
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The button appears once the first visible row is past index 6, for example 7. It hides
        // below 6. At exactly 6 neither branch runs, so the current state is kept.
        if (firstVisibleItem > 6 && !isShowTop) {
            topImageView.setVisibility(View.VISIBLE);
            isShowTop = true;
        }
        if (firstVisibleItem < 6 && isShowTop) {
            topImageView.setVisibility(View.GONE);
            isShowTop = false;
        }
    }
}
