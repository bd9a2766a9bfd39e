/*
 * Shows a three-column grid of tags for one of three channels, picked by the integer extra under
 * EXTRA_TYPE and matched against the EXTRA_*_VALUE constants. getIntentData sets the title for the
 * channel and requests its tag endpoint; pull-to-refresh repeats the request for the stored type
 * without touching the title. getTag sends a page size of 90 and, on success, replaces the grid's
 * adapter with a new TagAdapter built from the parsed list and the type. There is no paging and no
 * loading flag.
 */
package com.zennovia.client.ui.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zennovia.client.R;
import com.zennovia.client.adapter.TagAdapter;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.model.TagInfo;
import com.zennovia.client.utils.NetworkUtils;
import com.zennovia.client.utils.ToastUtils;

import cz.msebera.android.httpclient.Header;

import java.util.List;

public class TagActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = TagActivity.class.getSimpleName();

    // 碎片标签
    public static final int EXTRA_TIMELINE_VALUE = 1;
    // 话题频道
    public static final int EXTRA_TOPIC_VALUE = 2;
    // 音乐频道
    public static final int EXTRA_MUSIC_VALUE = 3;
    //标签类型
    public static final String EXTRA_TYPE = "extra_type";

    private View backView;
    private TextView titleTextView;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private List<TagInfo> data;

    /**
     * Stays 0 when the extra is absent; getIntentData treats any value not above 0 as invalid and
     * closes the screen.
     */
    private int type;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_mtag;
    }

    @Override
    protected void initView() {
        backView = findViewById(R.id.title_bar_back_view);
        titleTextView = (TextView) findViewById(R.id.title_bar_title_tx);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.tag_refresh);
        recyclerView = (RecyclerView) findViewById(R.id.tag_recyclerView);
        // Three tags per row; the grid gets its adapter only once getTag succeeds.
        GridLayoutManager manager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(manager);
    }

    @Override
    protected void setListener() {
        refreshLayout.setOnRefreshListener(this);
        backView.setOnClickListener(this);
    }

    @Override
    protected void progressLogic() {
        getIntentData();
    }

    @Override
    protected void onClickEvent(View v) {
        // setListener registers only the back view with this activity, so any click routed here
        // closes the screen.
        finish();
    }

    @Override
    public void onRefresh() {
        // Uses the same endpoint per type as getIntentData, so a refresh reloads the channel that
        // was opened.
        switch (type) {
            case EXTRA_TIMELINE_VALUE:
                getTag("https://api5.example/version5.0/newTimeLine/tagList.php");
                break;
            case EXTRA_TOPIC_VALUE:
                getTag("https://api5.example/version5.0/topic/listOfTopTag.php");
                break;
            case EXTRA_MUSIC_VALUE:
                getTag("https://api5.example/version5.0/music/listOfTopTag.php");
                break;
        }
    }

    private void getIntentData() {
        type = getIntent().getIntExtra(EXTRA_TYPE, 0);
        // A missing extra gives the default 0, which lands in the else branch: an error toast is
        // shown and the activity finishes.
        if (type > 0) {
            switch (type) {
                case EXTRA_TIMELINE_VALUE:
                    titleTextView.setText("碎片标签");
                    getTag("https://api5.example/version5.0/newTimeLine/tagList.php");
                    break;
                case EXTRA_TOPIC_VALUE:
                    titleTextView.setText("话题频道");
                    getTag("https://api5.example/version5.0/topic/listOfTopTag.php");
                    break;
                case EXTRA_MUSIC_VALUE:
                    titleTextView.setText("音乐频道");
                    getTag("https://api5.example/version5.0/music/listOfTopTag.php");
                    break;
            }
        } else {
            ToastUtils.showToast(this, "数据异常");
            finish();
        }
    }

    private void getTag(String url) {
        RequestParams params = new RequestParams();
        // One request of 90 entries fills the grid; no further page is ever requested.
        params.put("pageSize", 90);
        NetworkUtils.checkNetwork();
        ApiClient.get(url, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                try {
                    ResultInfo info = JSON.parseObject(s, ResultInfo.class);
                    if (info.isSuccess()) {
                        data = JSON.parseArray(info.getData(), TagInfo.class);
                        // A new adapter is created on every success, so a refresh replaces the
                        // grid contents rather than appending to them.
                        recyclerView.setAdapter(new TagAdapter(TagActivity.this, data, type));
                    } else {
                        ToastUtils.showToast(TagActivity.this, info.getErrorMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Parse errors are logged and reported with a toast; the current grid stays as
                    // it was.
                    ToastUtils.showToast(TagActivity.this, "数据异常");
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                ToastUtils.showToast(TagActivity.this, "网络请求失败");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after success or failure, so the refresh spinner stops either way.
                refreshLayout.setRefreshing(false);
            }
        });
    }
}
