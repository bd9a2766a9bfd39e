/*
 * Shows a paged list of subjects from one of two server endpoints, chosen by the integer extra
 * under EXTRA_TYPE: 1 selects the article list and any other value the radio list. The first page
 * loads when progressLogic reads the intent. Pull-to-refresh resets pageNum to 1 and drops the
 * adapter, while the footer's load-more callback advances pageNum. Both fetch methods set
 * isLoading before the request and clear it in onFinish, so refresh and load-more calls made while
 * a request runs are ignored. A successful page is parsed into data and passed to setData, which
 * either binds a new adapter or appends to allData.
 */
package com.zennovia.client.ui.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zennovia.client.R;
import com.zennovia.client.adapter.SubjectListAdapter;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.model.SubjectInfo;
import com.zennovia.client.utils.NetworkUtils;
import com.zennovia.client.utils.ToastUtils;
import com.zennovia.client.view.LoadMore;
import com.zennovia.client.view.LoadMoreFooter;
import com.zennovia.client.view.LoadMoreListView;

import cz.msebera.android.httpclient.Header;

import java.util.List;

/**
 * 显示专题列表
 */
public class SubjectListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, LoadMore {

    private static final String TAG = SubjectListActivity.class.getSimpleName();

    public static final String EXTRA_TYPE = "extra_type";

    private View backView;
    private TextView titleTextView;
    private LoadMoreListView listView;
    private SwipeRefreshLayout refreshLayout;
    private LoadMoreFooter footUpdate;

    /**
     * Read once from the intent with a default of 1, so a missing extra loads article subjects;
     * loadMore and onRefresh branch on this stored value.
     */
    private int type; // 1 文章专题，否则有声专题
    /**
     * True from the start of a request until its onFinish callback; loadMore and onRefresh return
     * early while it is set, so they never start a second request on top of a running one.
     */
    private boolean isLoading;
    /**
     * 1-based page index sent as pageNum. It is advanced before a load-more request and stepped
     * back by onLoadFailed, so after a failed request for page 3 it is 2 again and the next
     * load-more asks for 3 once more.
     */
    private int pageNum = 1;

    private SubjectListAdapter adapter;
    /**
     * Holds only the most recently parsed page; setData reads it right after each successful
     * response.
     */
    private List<SubjectInfo> data;
    /**
     * The list bound to the adapter: the first page's list object itself, with each later page
     * appended into it.
     */
    private List<SubjectInfo> allData;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_subject_list;
    }

    @Override
    protected void initView() {
        listView = (LoadMoreListView) findViewById(R.id.subject_list);
        backView = findViewById(R.id.title_bar_back_view);
        titleTextView = (TextView) findViewById(R.id.title_bar_title_tx);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.subject_list_refresh);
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
        titleTextView.setText("专题");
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
        if (isLoading) {
            return;
        }
        // Advanced before the request so the server receives the next page number.
        pageNum++;
        if (type == 1) {
            getReadSubjectList();
        } else {
            getRadioSubjectList();
        }
    }

    @Override
    public void onRefresh() {
        if (isLoading) {
            return;
        }
        pageNum = 1;
        // Clearing the adapter makes setData treat the response as a first page, binding a fresh
        // adapter to the new list instead of appending to the old one.
        adapter = null;
        if (type == 1) {
            getReadSubjectList();
        } else {
            getRadioSubjectList();
        }
    }

    private void getIntentData() {
        type = getIntent().getIntExtra(EXTRA_TYPE, 1);
        if (type == 1) {
            getReadSubjectList();
        } else {
            getRadioSubjectList();
        }
    }

    // 获取有声专题
    private void getRadioSubjectList() {
        // Set before the request goes out; the handler's onFinish clears it whether the call
        // succeeded or failed.
        isLoading = true;
        RequestParams params = new RequestParams();
        NetworkUtils.checkNetwork();
        params.put("pageNum", pageNum);
        // Only this endpoint is sent a sort value; the article request carries pageNum alone.
        params.put("sort", 1);
        ApiClient.get("https://api5.example/version5.0/ting/listOfRadioSubject.php", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultInfo result = JSON.parseObject(responseString, ResultInfo.class);
                    if (result.isSuccess()) {
                        data = JSON.parseArray(result.getData(), SubjectInfo.class);
                        setData();
                    } else {
                        ToastUtils.showToast(SubjectListActivity.this, result.getErrorMsg());
                    }
                } catch (Exception e) {
                    // A reply that cannot be parsed is only logged; pageNum and the footer keep
                    // their current state.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                onLoadFailed();
            }

            @Override
            public void onFinish() {
                // onFinish runs after either onSuccess or onFailure, so stopping the refresh
                // spinner and clearing isLoading here covers both outcomes.
                super.onFinish();
                refreshLayout.setRefreshing(false);
                isLoading = false;
            }
        });
    }

    // 获取文章专题
    private void getReadSubjectList() {
        isLoading = true;
        RequestParams params = new RequestParams();
        NetworkUtils.checkNetwork();
        params.put("pageNum", pageNum);
        ApiClient.get("https://api5.example/version5.0/article/listOfSubject.php", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultInfo result = JSON.parseObject(responseString, ResultInfo.class);
                    if (result.isSuccess()) {
                        data = JSON.parseArray(result.getData(), SubjectInfo.class);
                        setData();
                    } else {
                        ToastUtils.showToast(SubjectListActivity.this, result.getErrorMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                onLoadFailed();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                refreshLayout.setRefreshing(false);
                isLoading = false;
            }
        });
    }

    /**
     * Steps pageNum back so the failed page is requested again next time, and switches the footer
     * to its error state.
     */
    private void onLoadFailed() {
        pageNum--;
        footUpdate.showError();
        ToastUtils.showToast(SubjectListActivity.this, "加载失败，请稍后重试");
    }

    private void setData() {
        // An empty or missing page counts as the end of the list when earlier pages exist (allData
        // is set), but as an error when nothing has loaded yet.
        if (data == null || data.size() == 0) {
            if (allData != null) {
                footUpdate.showEnd();
            } else {
                footUpdate.showError();
            }
        } else {
            if (adapter == null) {
                // The first page's list becomes the backing list; later pages are added to this
                // same object before notifyDataSetChanged.
                allData = data;
                adapter = new SubjectListAdapter(this, allData, type);
                listView.setAdapter(adapter);
                // The footer is returned to its loading state after every non-empty page, first or
                // later.
                footUpdate.showLoading();
            } else {
                allData.addAll(data);
                adapter.notifyDataSetChanged();
                footUpdate.showLoading();
            }
        }
    }
}
