/*
 * Template for paged lists: subclasses supply the title, URL, id parameter name, item class and
 * adapter, and this class runs the paging. progressLogic reads EXTRA_ID and fetches page 1.
 * loadMore and onRefresh start a request only while none is in flight. Each successful reply goes
 * to setData, which builds the adapter from the first non-empty page and appends later pages to
 * the same list. A refused, unparsable or failed request steps pageNum back, so the same page is
 * asked for again next time.
 */
package com.zennovia.client.ui.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zennovia.client.R;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.utils.ToastUtils;
import com.zennovia.client.view.LoadMore;
import com.zennovia.client.view.LoadMoreFooter;
import com.zennovia.client.view.LoadMoreListView;

import cz.msebera.android.httpclient.Header;

import java.util.List;

/**
 * A list of a user's things (EXTRA_ID names whose), page by page, with pull to refresh: MyTingActivity and
 * MyVisitorActivity.
 */
public abstract class PagedListActivity<T> extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, LoadMore {

    public static final String EXTRA_ID = "extra_id";
    private View backView;
    private TextView titleTextView;
    private LoadMoreListView listView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Footer row showing loading, end or error under the list.
     */
    private LoadMoreFooter footUpdate;
    private BaseAdapter adapter;
    /**
     * The page parsed from the latest successful reply; it is replaced on every one.
     */
    private List<T> data;
    /**
     * Everything shown so far. It is the first non-empty page's own list, and later pages are
     * added to it. It stays null until such a page arrives, and setData uses that null to choose
     * the error footer over the end footer.
     */
    private List<T> allData;
    private String id;
    /**
     * The page last requested, starting at 1. It is raised before a load and lowered again when
     * that load fails.
     */
    private int pageNum = 1;
    /**
     * True from the start of a request until its onFinish, so scroll and pull events cannot start
     * a second request.
     */
    private boolean isLoading;

    protected abstract String title();

    /** The request's name for EXTRA_ID. */
    protected abstract String idParam();

    protected abstract String url();

    protected abstract Class<T> itemClass();

    protected abstract BaseAdapter newAdapter(List<T> items);

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_paged_list;
    }

    @Override
    protected void initView() {
        backView = findViewById(R.id.title_bar_back_view);
        titleTextView = (TextView) findViewById(R.id.title_bar_title_tx);
        listView = (LoadMoreListView) findViewById(R.id.paged_list);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.paged_list_refresh);
        footUpdate = new LoadMoreFooter();
        // The footer is attached to the list and receives this activity as its LoadMore.
        footUpdate.setup(listView, LayoutInflater.from(this), this);
    }

    @Override
    protected void setListener() {
        backView.setOnClickListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        listView.setLoadMoreListener(this);
    }

    @Override
    protected void progressLogic() {
        titleTextView.setText(title());
        id = getIntent().getStringExtra(EXTRA_ID);
        // Every request sends this id, so a missing or empty one closes the screen before any
        // request is made.
        if (TextUtils.isEmpty(id)) {
            ToastUtils.showToast(this, "参数异常");
            finish();
            return;
        }
        getDataFromServer();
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
            // until a page is shown, page 1 is asked again
            if (adapter != null) {
                pageNum++;
            }
            getDataFromServer();
        }
    }

    @Override
    public void onRefresh() {
        if (!isLoading) {
            pageNum = 1;
            // a new adapter takes the first page instead of appending it
            adapter = null;
            // allData still holds the old rows at this point. The first non-empty page replaces
            // them through a new adapter, while an empty first page only sets the end footer.
            getDataFromServer();
        }
    }

    private void getDataFromServer() {
        // Set before sending so that overlapping triggers are ignored. It is cleared only in
        // onFinish.
        isLoading = true;
        RequestParams params = new RequestParams();
        params.put(idParam(), id);
        // For example, the first MyVisitorActivity load sends spaceid=<EXTRA_ID> and pageNum=1.
        params.put("pageNum", pageNum);
        ApiClient.get(url(), params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    // Only the envelope is parsed here; the item array is still a string inside
                    // its data.
                    ResultInfo resultInfo = JSON.parseObject(responseString, ResultInfo.class);
                    if (resultInfo.isSuccess()) {
                        // itemClass() gives parseArray the concrete item type, which the type
                        // variable T cannot supply at run time.
                        data = JSON.parseArray(resultInfo.getData(), itemClass());
                        setData();
                    } else {
                        ToastUtils.showToast(PagedListActivity.this, resultInfo.getErrorMsg());
                        // Steps back so the refused page is asked for again, and never goes below
                        // 1. For example, if page 3 is refused, pageNum falls to 2, and the next
                        // loadMore raises it back to 3 and retries.
                        if (pageNum > 1) pageNum--;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse error is handled like a refusal, but the footer and the toast are
                    // left unchanged.
                    if (pageNum > 1) pageNum--;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                footUpdate.showError();
                // A network failure shows the error footer and steps back in the same way.
                if (pageNum > 1) pageNum--;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish follows both success and failure, so the guard is released and the
                // refresh spinner stops either way.
                isLoading = false;
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * An empty page ends the list, or shows the error footer when nothing is loaded yet.
     */
    private void setData() {
        if (data == null || data.size() == 0) {
            if (allData != null) {
                footUpdate.showEnd();
            } else {
                footUpdate.showError();
            }
        } else if (adapter == null) {
            // The first non-empty page becomes allData itself, so the adapter and later appends
            // share one list.
            allData = data;
            adapter = newAdapter(allData);
            listView.setAdapter(adapter);
            footUpdate.showLoading();
        } else {
            // New rows are appended to the adapter's own list and then announced, so the list
            // redraws without a new adapter.
            allData.addAll(data);
            adapter.notifyDataSetChanged();
            footUpdate.showLoading();
        }
    }
}
