/*
 * Lists the content filed under one tag, with the tag string and channel type taken from the
 * intent. The timeline channel uses a two-column staggered RecyclerView, topic and music use the
 * LoadMoreListView, and getIntentData removes the unused view from the refresh layout. Paging is
 * by cursor: loadMore stores an identifier of the last loaded item in id, which is sent as minId,
 * while refresh empties id and drops that channel's adapter so the next response rebuilds the
 * list. isLoading, set for each request and cleared in onFinish, blocks overlapping refresh and
 * load-more calls. Scrolling past item 10 shows a scroll-to-top button.
 */
package com.zennovia.client.ui.activity;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.headerfooter.songhang.library.SmartRecyclerAdapter;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zennovia.client.R;
import com.zennovia.client.adapter.MyContentListAdapter;
import com.zennovia.client.adapter.NewTimeLineAdapter;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.model.ContentInfo;
import com.zennovia.client.model.NewFeedItemInfo;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.utils.ToastUtils;
import com.zennovia.client.view.LoadMore;
import com.zennovia.client.view.LoadMoreFooter;
import com.zennovia.client.view.LoadMoreListView;
import com.zennovia.client.view.LoadMoreRecyclerView;

import cz.msebera.android.httpclient.Header;

import java.util.List;

public class TagDetailActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        AbsListView.OnScrollListener, LoadMore {

    private static final String TAG = TagDetailActivity.class.getSimpleName();

    public static final String EXTRA_TAG = "extra_tag";
    public static final String EXTRA_TYPE = "extra_type";

    /**
     * Starts true, so loadMore and onRefresh are ignored until the first request's onFinish clears
     * it.
     */
    private boolean isLoading = true;
    /**
     * Tracks whether the scroll-to-top image is visible, so both scroll listeners change its
     * visibility only when the state flips.
     */
    private boolean isShowTop;

    /**
     * 0 until read from the intent; after getIntentData it is positive, since a value not above 0
     * closes the screen.
     */
    private int type = 0;
    private BaseAdapter adapter;
    /**
     * Latest timeline or topic page; allData below accumulates the timeline pages that are bound
     * to the grid.
     */
    private List<ContentInfo> data;
    private List<ContentInfo> allData;
    /**
     * Created in getIntentData for topic and music, but for the timeline only when the first
     * non-empty page reaches setTimeLineData, so it can still be null before then; setData checks
     * for that.
     */
    private LoadMoreFooter footUpdate;

    /**
     * Latest music page; allMusicData holds every music page loaded so far and backs musicAdapter.
     */
    private List<NewFeedItemInfo> musicData;
    private List<NewFeedItemInfo> allMusicData;

    /**
     * Cursor for the next request: when empty or null, getData and getMusicData send no minId and
     * the server list starts from the beginning.
     */
    private String id;
    private String tag;
    private View backView;
    private ImageView topImageView;
    private ImageView writeImageView;
    private TextView titleTextView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LoadMoreListView listView;
    private LoadMoreRecyclerView recyclerView;

    // 音乐内容列表适配器
    private MyContentListAdapter musicAdapter;

    // 时间轴内容列表适配器
    private NewTimeLineAdapter timeLineAdapter;
    /**
     * Wraps timeLineAdapter so the load-more footer can be attached to the RecyclerView.
     */
    private SmartRecyclerAdapter smartRecyclerAdapter;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_timeline_list_by_tag;
    }

    @Override
    protected void initView() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.timeline_refresh);
        listView = (LoadMoreListView) findViewById(R.id.timeline_list);
        recyclerView = (LoadMoreRecyclerView) findViewById(R.id.timeline_recyclerView);
        backView = findViewById(R.id.title_bar_back_view);
        titleTextView = (TextView) findViewById(R.id.title_bar_title_tx);
        writeImageView = (ImageView) findViewById(R.id.tag_detail_write_img);
        topImageView = (ImageView) findViewById(R.id.tag_detail_top_img);
    }

    @Override
    protected void setListener() {
        // The list view reports scrolls to this activity's onScroll, while the RecyclerView uses
        // myScrollListener; both drive the same top button.
        listView.setMyScrollListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        listView.setLoadMoreListener(this);
        backView.setOnClickListener(this);
        writeImageView.setOnClickListener(this);
        topImageView.setOnClickListener(this);
        recyclerView.setLoadMoreListener(this);
        recyclerView.setMyScrollListener(myScrollListener);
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
            case R.id.tag_detail_write_img:
                // The tag is passed on to the editor screen, so the button does nothing without
                // one.
                if (!TextUtils.isEmpty(tag)) {
                    toWrite();
                }
                break;
            case R.id.tag_detail_top_img:
                // Only the timeline channel uses the RecyclerView; topic and music scroll the list
                // view back to its first row.
                if (type == TagActivity.EXTRA_TIMELINE_VALUE) {
                    recyclerView.scrollToPosition(0);
                } else {
                    listView.setSelection(0);
                }
                break;
        }
    }

    @Override
    public void loadMore() {
        if (isLoading) {
            return;
        }

        // The cursor comes from the last loaded item: music items use their nested content's
        // contentId, timeline items getId and topic items getSortid. With nothing loaded yet, id
        // keeps its previous value.
        if (type == TagActivity.EXTRA_MUSIC_VALUE) {
            if (allMusicData != null && allMusicData.size() > 0) {
                id = allMusicData.get(allMusicData.size() - 1).getContent().getContentId();
            }
        } else {
            if (allData != null && allData.size() > 0) {
                if (type == TagActivity.EXTRA_TIMELINE_VALUE) {
                    id = allData.get(allData.size() - 1).getId();
                } else {
                    id = allData.get(allData.size() - 1).getSortid();
                }
            }
        }
        // Same endpoint per type as onRefresh and getIntentData; only the cursor in id differs.
        switch (type) {
            case TagActivity.EXTRA_TIMELINE_VALUE://碎片

                getData("https://api5.example/version5.0/newTimeLine/listByTag.php");
                break;
            case TagActivity.EXTRA_TOPIC_VALUE://话题
                getData("https://api5.example/version5.0/topic/listByTag.php");
                break;
            case TagActivity.EXTRA_MUSIC_VALUE://音乐
                getMusicData("https://api5.example/version5.0/music/listByTag.php");
                break;
        }
    }

    @Override
    public void onRefresh() {
        if (isLoading) {
            return;
        }
        // 标记起始位置
        id = "";
        switch (type) {
            case TagActivity.EXTRA_TIMELINE_VALUE://碎片
                // Each case nulls only its own adapter, which makes the matching set method bind
                // the next response as a new first page instead of appending it.
                timeLineAdapter = null;
                getData("https://api5.example/version5.0/newTimeLine/listByTag.php");
                break;
            case TagActivity.EXTRA_TOPIC_VALUE://话题
                adapter = null;
                getData("https://api5.example/version5.0/topic/listByTag.php");
                break;
            case TagActivity.EXTRA_MUSIC_VALUE://音乐
                musicAdapter = null;
                getMusicData("https://api5.example/version5.0/music/listByTag.php");
                break;
        }
    }

    private void getIntentData() {
        Intent intent = getIntent();
        tag = intent.getStringExtra(EXTRA_TAG);
        type = intent.getIntExtra(EXTRA_TYPE, 0);
        // Both a non-empty tag and a positive type are required; otherwise a toast is shown and
        // the activity finishes.
        if (!TextUtils.isEmpty(tag) && type > 0) {
            titleTextView.setText(tag);
            switch (type) {
                case TagActivity.EXTRA_TIMELINE_VALUE:
                    // The timeline drops the list view from the refresh layout and shows the
                    // RecyclerView; its footer is created later, in setTimeLineData.
                    swipeRefreshLayout.removeView(listView);
                    recyclerView.setVisibility(View.VISIBLE);
                    getData("https://api5.example/version5.0/newTimeLine/listByTag.php");
                    break;
                case TagActivity.EXTRA_TOPIC_VALUE:
                    swipeRefreshLayout.removeView(recyclerView);
                    listView.setVisibility(View.VISIBLE);
                    // List-view channels get their footer now, attached to listView with this
                    // activity as the load-more callback.
                    footUpdate = new LoadMoreFooter();
                    footUpdate.setup(listView, LayoutInflater.from(this), this);
                    getData("https://api5.example/version5.0/topic/listByTag.php");
                    break;
                case TagActivity.EXTRA_MUSIC_VALUE:
                    swipeRefreshLayout.removeView(recyclerView);
                    footUpdate = new LoadMoreFooter();
                    footUpdate.setup(listView, LayoutInflater.from(this), this);
                    listView.setVisibility(View.VISIBLE);
                    getMusicData("https://api5.example/version5.0/music/listByTag.php");
                    break;
            }
        } else {
            ToastUtils.showToast(this, "数据异常");
            finish();
        }
    }

    // 跳转到写新建
    private void toWrite() {
        Intent intent = new Intent();
        // Each channel opens a different editor, with the tag under that editor's own extra key;
        // the topic editor is also given a type of 2.
        switch (type) {
            case TagActivity.EXTRA_TIMELINE_VALUE:
                intent.setClass(this, WriteTimeLineActivity.class);
                intent.putExtra("extra_tag", tag);
                break;
            case TagActivity.EXTRA_TOPIC_VALUE:
                intent.setClass(this, WriteActivity.class);
                intent.putExtra("extra_type", 2);
                intent.putExtra("extra_topic_tag", tag);
                break;
            case TagActivity.EXTRA_MUSIC_VALUE:
                intent.setClass(this, WriteMusicActivity.class);
                intent.putExtra("extra_tag", tag);
                break;
        }
        startActivity(intent);
    }

    // 通过标签获取内容列表
    private void getData(String url) {
        // Set before the request goes out; onFinish clears it after success or failure.
        isLoading = true;
        RequestParams params = new RequestParams();
        // minId is left out on the first load and after a refresh, when id is empty.
        if (!TextUtils.isEmpty(id)) {
            params.put("minId", id);
        }
        params.put("tag", tag);
        ApiClient.get(url, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultInfo info = JSON.parseObject(responseString, ResultInfo.class);
                    if (info.isSuccess()) {
                        data = JSON.parseArray(info.getData(), ContentInfo.class);
                        // The parsed page reaches setData only when the server reports success;
                        // otherwise the server's message is shown as a toast.
                        setData();
                    } else {
                        ToastUtils.showToast(TagDetailActivity.this, info.getErrorMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                                  Throwable throwable) {
                // The spinner is also stopped in onFinish, which runs after this callback.
                swipeRefreshLayout.setRefreshing(false);
                ToastUtils.showToast(TagDetailActivity.this, "系统异常");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                swipeRefreshLayout.setRefreshing(false);
                isLoading = false;
            }
        });
    }

    // 获取音乐通过标签列表
    private void getMusicData(String url) {
        isLoading = true;
        RequestParams params = new RequestParams();
        if (!TextUtils.isEmpty(id)) {
            params.put("minId", id);
        }
        params.put("tag", tag);
        ApiClient.get(url, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultInfo info = JSON.parseObject(responseString, ResultInfo.class);
                    if (info.isSuccess()) {
                        // Music pages parse into NewFeedItemInfo items, whose nested content
                        // supplies the next cursor in loadMore.
                        musicData = JSON.parseArray(info.getData(), NewFeedItemInfo.class);
                        setMusicData();
                    } else {
                        ToastUtils.showToast(TagDetailActivity.this, info.getErrorMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                                  Throwable throwable) {
                swipeRefreshLayout.setRefreshing(false);
                ToastUtils.showToast(TagDetailActivity.this, "系统异常");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                swipeRefreshLayout.setRefreshing(false);
                isLoading = false;
            }
        });
    }

    private void setData() {
        // An empty page ends the list when earlier pages exist and is an error otherwise. For the
        // timeline, footUpdate stays null until a non-empty page arrives, so an empty first
        // timeline page returns without changing the screen.
        if (data == null || data.size() == 0) {
            if (footUpdate == null) {
                return;
            }
            if (allData != null) {
                footUpdate.showEnd();
            } else {
                footUpdate.showError();
            }
        } else {
            // A value of 1 is the timeline channel, whose pages are bound by setTimeLineData.
            if (type == 1) {
                setTimeLineData();
            } else if (type == 2) {
                // 话题类型此处不做处理
            }
        }
    }

    // 设置音乐列表数据
    private void setMusicData() {
        // Same end-or-error rule as setData; for music, footUpdate is created in getIntentData
        // before the first request.
        if (musicData == null || musicData.size() == 0) {
            if (allMusicData != null) {
                footUpdate.showEnd();
            } else {
                footUpdate.showError();
            }
        } else {
            // A null adapter marks a first page: the page's list becomes allMusicData and a new
            // adapter is bound to the list view, and later pages are appended to that list.
            if (musicAdapter == null) {
                allMusicData = musicData;
                musicAdapter = new MyContentListAdapter(this, allMusicData);
                listView.setAdapter(musicAdapter);
                footUpdate.showLoading();
            } else {
                allMusicData.addAll(musicData);
                musicAdapter.notifyDataSetChanged();
                footUpdate.showLoading();
            }
        }
    }

    // 设置时间轴内容列表数据
    private void setTimeLineData() {
        // A first page builds the whole RecyclerView setup: a two-column vertical staggered grid,
        // the content adapter wrapped in SmartRecyclerAdapter, and a new footer attached to that
        // wrapper. After a refresh this branch runs again and replaces all three.
        if (timeLineAdapter == null) {
            allData = data;
            StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2,
                    StaggeredGridLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(staggeredGridLayoutManager);
            timeLineAdapter = new NewTimeLineAdapter(this, allData);
            smartRecyclerAdapter = new SmartRecyclerAdapter(timeLineAdapter);
            footUpdate = new LoadMoreFooter();
            footUpdate.setup(smartRecyclerAdapter, LayoutInflater.from(this), this);
            recyclerView.setAdapter(smartRecyclerAdapter);
            footUpdate.showLoading();
        } else {
            // New items go into the list the adapter was created with, so notifying the adapter
            // afterwards shows them.
            allData.addAll(data);
            timeLineAdapter.notifyDataSetChanged();
            footUpdate.showLoading();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int
            totalItemCount) {
        // Shows the top button once the first visible row is past 10 and hides it below 10. At
        // exactly 10 neither branch runs, so the button keeps its current state.
        if (firstVisibleItem > 10 && !isShowTop) {
            topImageView.setVisibility(View.VISIBLE);
            isShowTop = true;
        }
        if (firstVisibleItem < 10 && isShowTop) {
            topImageView.setVisibility(View.GONE);
            isShowTop = false;
        }
    }

    // 滑动滚动条事件
    private LoadMoreRecyclerView.MyScrollListener myScrollListener = new LoadMoreRecyclerView
            .MyScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager)
                    recyclerView.getLayoutManager();
            // The staggered grid reports one first-visible position per column; the position in
            // the first column is used as the list's first visible item, with the same 10-row
            // thresholds as onScroll.
            int firstVisibleItem = staggeredGridLayoutManager.findFirstVisibleItemPositions(null)[0];
            if (firstVisibleItem > 10 && !isShowTop) {
                topImageView.setVisibility(View.VISIBLE);
                isShowTop = true;
            }
            if (firstVisibleItem < 10 && isShowTop) {
                topImageView.setVisibility(View.GONE);
                isShowTop = false;
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

        }
    };
}
