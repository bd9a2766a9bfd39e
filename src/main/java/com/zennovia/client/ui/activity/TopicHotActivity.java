/*
 * Shows a paged list of hot topics fetched from the server, with pull-to-refresh, load-more on
 * scroll and a back-to-top button. getDataFromServer requests the page held in pageNum. setData
 * then either starts a new adapter or appends to the accumulated list, and the footer reports
 * loading, end or error. The isLoading flag is cleared only in the request's onFinish, which keeps
 * refresh and load-more from overlapping a request in flight.
 */
package com.zennovia.client.ui.activity;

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
import com.zennovia.client.adapter.NewTopicListAdapter;
import com.zennovia.client.model.ContentInfo;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.view.LoadMore;
import com.zennovia.client.view.LoadMoreFooter;
import com.zennovia.client.view.LoadMoreListView;
import com.zennovia.client.utils.NetworkUtils;
import com.zennovia.client.utils.ToastUtils;

import cz.msebera.android.httpclient.Header;

import java.util.List;

public class TopicHotActivity extends BaseActivity implements
        SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener, LoadMore {

    private static final String TAG = TopicHotActivity.class.getSimpleName();

    private LoadMoreListView listView;
    private View backView;
    private TextView titleTextView;
    private SwipeRefreshLayout refreshLayout;

    private LoadMoreFooter footUpdate;
    private NewTopicListAdapter adapter;
    /**
     * data holds the page just parsed. allData is the list the adapter shows: it is set to the
     * first page itself and then grown by addAll for later pages.
     */
    private List<ContentInfo> data, allData;
    private ImageView topImageView;

    /**
     * Starts true so that loadMore and onRefresh are ignored until the first request has finished.
     */
    private boolean isLoading = true;
    /**
     * One-based page to request next; loadMore advances it and failures step it back.
     */
    private int pageNum = 1;
    /**
     * Tracks whether the back-to-top image is visible, so onScroll changes visibility only on a
     * transition.
     */
    private boolean isShowTop;

    /**
     * Set by initView and consumed by progressLogic, so the initial fetch happens only once.
     */
    private boolean isPrepared;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_topic_list;
    }

    @Override
    protected void initView() {
        backView = findViewById(R.id.title_bar_back_view);
        titleTextView = (TextView) findViewById(R.id.title_bar_title_tx);

        listView = (LoadMoreListView) findViewById(R.id.activity_topic_list);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_topic_list_refresh);
        topImageView = (ImageView) findViewById(R.id.activity_topic_top_img);

        footUpdate = new LoadMoreFooter();
        footUpdate.setup(listView, LayoutInflater.from(this), this);

        titleTextView.setText("热门话题");

        isPrepared = true;
    }

    @Override
    protected void setListener() {
        backView.setOnClickListener(this);
        listView.setLoadMoreListener(this);
        refreshLayout.setOnRefreshListener(this);
        topImageView.setOnClickListener(this);
        listView.setMyScrollListener(this);
    }

    @Override
    protected void progressLogic() {
        if (isPrepared) {
            isPrepared = false;
            // Skips the fetch when a list is already loaded.
            if (allData == null || allData.size() == 0) {
                getDataFromServer();
            }
        }
    }

    @Override
    protected void onClickEvent(View view) {
        switch (view.getId()) {
            case R.id.title_bar_back_view:
                finish();
                break;
            case R.id.activity_topic_top_img:
                // Jumps straight to the first row rather than scrolling there.
                listView.setSelection(0);
                break;
        }
    }

    @Override
    public void loadMore() {
        if (!isLoading) {
            pageNum++;
            getDataFromServer();
        }
    }

    @Override
    public void onRefresh() {
        if (!isLoading) {
            pageNum = 1;
            // Dropping the adapter makes setData treat the next result as a fresh first page and
            // replace allData instead of appending to it.
            adapter = null;
            getDataFromServer();
        }
    }

    private void getDataFromServer() {
        isLoading = true;
        RequestParams params = new RequestParams();
        params.put("pageNum", pageNum);
        NetworkUtils.showLoading();
        ApiClient.request("http://api5.app.example/version5.0/topic/listByHot.php", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Undoes the increment from loadMore so the next attempt asks for the same page
                // again. For example, a failed page 3 leaves pageNum at 2, and the next loadMore
                // requests 3 again.
                if (pageNum > 1) {
                    pageNum--;
                }
                footUpdate.showError();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultInfo info = JSON.parseObject(responseString, ResultInfo.class);
                    if (info.isSuccess()) {
                        data = JSON.parseArray(info.getData(), ContentInfo.class);
                        setData();
                    } else {
                        if (pageNum > 1) {
                            pageNum--;
                        }
                        ToastUtils.show(TopicHotActivity.this, info.getErrorMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish runs after either success or failure, so the flag and the refresh
                // spinner are reset in both cases.
                isLoading = false;
                refreshLayout.setRefreshing(false);
            }
        });
    }

    private void setData() {
        // An empty or missing page means there is no more data if something was loaded before, or
        // an error if nothing was ever loaded.
        if (data != null && data.size() != 0) {
            if (adapter == null) {
                allData = data;
                adapter = new NewTopicListAdapter(this, allData);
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
                footUpdate.showError();
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Shows the button past row 10 and hides it below row 10. At exactly 10 the current state
        // is kept, which avoids flicker around the threshold.
        if (firstVisibleItem > 10 && !isShowTop) {
            topImageView.setVisibility(View.VISIBLE);
            isShowTop = true;
        }
        if (firstVisibleItem < 10 && isShowTop) {
            topImageView.setVisibility(View.GONE);
            isShowTop = false;
        }
    }
}
