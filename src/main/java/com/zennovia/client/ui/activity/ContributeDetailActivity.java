/*
 * Shows a paged list of contributions, either the user's own outgoing or incoming ones (chosen by
 * the boolean EXTRA_TYPE extra) or those of one collection (when EXTRA_ESSAY_ID is given). Every
 * load goes through getContributeDetailList or getEssayContributeList, depending on whether
 * mEssayId is null. Each request parses the JSON ResultInfo into mCurrentData and hands it to
 * setData, which either starts a new mAllData list or appends to it. Paging uses mMinId, the sort
 * id of the last loaded row. mIsLoading blocks overlapping requests, and a filter change made
 * during a load is deferred through mPendingRefresh and replayed in onFinish.
 */
package com.zennovia.client.ui.activity;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zennovia.client.R;
import com.zennovia.client.adapter.ContributeDetailAdapter;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.model.ContributeInfo;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.utils.DialogUtil;
import com.zennovia.client.view.CustomSwipeToRefresh;
import com.zennovia.client.view.LoadMore;
import com.zennovia.client.view.LoadMoreFooter;
import com.zennovia.client.view.LoadMoreListView;
import com.zennovia.client.utils.NetworkUtils;
import com.zennovia.client.utils.ToastUtils;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * Pull-to-refresh and the list's load-more callback both end in the same two request methods, so
 * the refresh, paging and filter paths share one cursor and one loading flag.
 */
public class ContributeDetailActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, LoadMore {
    private View mBackView;
    private TextView mTitleTextView;
    private CustomSwipeToRefresh mContributeDetailRefresh;
    private LoadMoreListView mContributeDetailListView;
    private ContributeDetailAdapter mContributeDetailAdapter;
    /**
     * mCurrentData holds only the latest page. mAllData is the accumulated list the adapter shows,
     * and after a first page it is that page's own list object.
     */
    private List<ContributeInfo> mCurrentData;
    private List<ContributeInfo> mAllData;
    private boolean mIsLoading;
    /**
     * The paging cursor is null before the first load and "" after a refresh. Otherwise it is the
     * sortId of the last row in mAllData.
     */
    private String mMinId;
    private LoadMoreFooter mFootUpdate;
    /**
     * True when the caller passed EXTRA_TYPE true. It selects the "to" direction, the filter
     * button and the incoming-contributions title.
     */
    private boolean mIsIn;
    /**
     * Set in initView and consumed once in progressLogic, so the initial request is issued a
     * single time.
     */
    private boolean mIsPrepared;
    private String mEssayId;
    private TextView mFilterText;
    /**
     * Index of the filter dialog choice: 0 sends "all", 1 sends "processed", and any other value
     * sends "pending".
     */
    private int currentVerifyType;
    /**
     * Set when the filter changes while a request is running. onFinish then clears it and starts
     * the refresh that was skipped.
     */
    private boolean mPendingRefresh;
    public static final String EXTRA_ESSAY_ID = "extra_essay_id";
    public static final String EXTRA_TYPE = "extra_type";

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_contribute_detail;
    }

    @Override
    protected void initView() {
        mBackView = findViewById(R.id.title_bar_back_view);
        mTitleTextView = (TextView) findViewById(R.id.title_bar_title_tx);
        mContributeDetailRefresh = (CustomSwipeToRefresh) findViewById(R.id.contribute_detail_refresh);
        mContributeDetailListView = (LoadMoreListView) findViewById(R.id.contribute_detail_list);
        // 设置加载更多
        mFootUpdate = new LoadMoreFooter();
        // This activity is passed as the LoadMore callback, so the footer and the list drive
        // loadMore below.
        mFootUpdate.setup(mContributeDetailListView, LayoutInflater.from(this), this);
        mFilterText = (TextView) findViewById(R.id.title_bar_right_tx);
        mIsPrepared = true;
    }

    @Override
    protected void setListener() {
        mBackView.setOnClickListener(this);
        mContributeDetailListView.setLoadMoreListener(this);
        mContributeDetailRefresh.setOnRefreshListener(this);
        mFilterText.setOnClickListener(this);
    }

    @Override
    protected void progressLogic() {
        mIsIn = getIntent().getBooleanExtra(EXTRA_TYPE, false);
        if (mIsIn) {
            mFilterText.setVisibility(View.VISIBLE);
            mFilterText.setText("筛选");
            mFilterText.setTextColor(getResources().getColor(R.color.color_57ac68));
        }
        mEssayId = getIntent().getStringExtra(EXTRA_ESSAY_ID);
        mTitleTextView.setText(mIsIn ? "我的来稿" : "我的投稿");
        // Only the first progressLogic call after initView loads data. With no essay id the user's
        // own list is fetched, otherwise the collection's.
        if (mIsPrepared) {
            mIsPrepared = false;
            if (mEssayId == null) {
                getContributeDetailList();
            } else {
                getEssayContributeList();
            }
        }
    }

    /**
     * 获取投稿列表
     */
    private void getContributeDetailList() {
        mIsLoading = true;
        RequestParams params = new RequestParams();
        params.put("pageSize", 10);
        // "to" asks for contributions the user received and "from" for those the user sent.
        params.put("direction", mIsIn ? "to" : "from");
        if (mIsIn)
            params.put("filter", currentVerifyType == 0 ? "all" : currentVerifyType == 1 ? "processed" : "pending");
        params.put("minId", mMinId);
        NetworkUtils.checkNetwork();
        ApiClient.request("http://api5.reader.example/version5.0/manuscript/listByUid.php", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ToastUtils.show(ContributeDetailActivity.this, "系统异常");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                try {
                    ResultInfo info = JSON.parseObject(response, ResultInfo.class);
                    if (info.isSuccess()) {
                        // Only the current page is parsed here. Merging into the visible list
                        // happens in setData.
                        mCurrentData = JSON.parseArray(info.getData(), ContributeInfo.class);
                        setData(mIsIn);
                    } else {
                        ToastUtils.show(ContributeDetailActivity.this, info.getErrorMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish runs after both success and failure, so the spinner and the loading
                // flag are always reset.
                mContributeDetailRefresh.setRefreshing(false);
                mIsLoading = false;
                // The flag is cleared before onRefresh so that the refresh this starts does not
                // trigger itself again.
                if (mPendingRefresh) {
                    mPendingRefresh = false;
                    onRefresh();
                }
            }
        });
    }

    /**
     * 获取集合下的投稿列表
     */
    private void getEssayContributeList() {
        mIsLoading = true;
        RequestParams params = new RequestParams();
        params.put("pageSize", 10);
        params.put("minId", mMinId);
        params.put("collid", mEssayId);
        // The collection list always sends the filter and always builds its adapter in incoming
        // mode (setData(true)).
        params.put("filter", currentVerifyType == 0 ? "all" : currentVerifyType == 1 ? "processed" : "pending");
        ApiClient.request("http://api5.reader.example/version5.0/manuscript/listByCollid.php", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ToastUtils.show(ContributeDetailActivity.this, "系统异常");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                try {
                    ResultInfo info = JSON.parseObject(response, ResultInfo.class);
                    if (info.isSuccess()) {
                        mCurrentData = JSON.parseArray(info.getData(), ContributeInfo.class);
                        setData(true);
                    } else {
                        ToastUtils.show(ContributeDetailActivity.this, info.getErrorMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                mContributeDetailRefresh.setRefreshing(false);
                mIsLoading = false;
                if (mPendingRefresh) {
                    mPendingRefresh = false;
                    onRefresh();
                }
            }
        });
    }

    /**
     * 绑定数据到UI
     */
    private void setData(boolean isIn) {
        // An empty or missing page means no more rows for the current cursor.
        if (mCurrentData == null || mCurrentData.size() == 0) {
            // This case follows a refresh that returns nothing while old rows remain. The old rows
            // are cleared and an empty adapter is attached, so stale results disappear.
            if (mContributeDetailAdapter == null && mAllData != null) {
                mAllData.clear();
                mContributeDetailAdapter = new ContributeDetailAdapter(this, mAllData, isIn);
                mContributeDetailListView.setAdapter(mContributeDetailAdapter);
            }
            // If mAllData exists, earlier pages were shown and the footer shows the end. If
            // nothing was ever loaded, the footer keeps its loading state.
            if (mAllData != null) {// 判断是否到底了
                mFootUpdate.showEnd();
            } else {
                mFootUpdate.showLoading();
            }
        } else {
            // The adapter is null on the first load and after onRefresh, so this page replaces the
            // list instead of extending it.
            if (mContributeDetailAdapter == null) {
                mAllData = mCurrentData;
                mContributeDetailAdapter = new ContributeDetailAdapter(this, mAllData, isIn);
                mContributeDetailListView.setAdapter(mContributeDetailAdapter);
                mFootUpdate.showLoading();
            } else {
                // A later page is appended to the shared list and the adapter is notified, so the
                // list grows without being rebuilt.
                mAllData.addAll(mCurrentData);
                mContributeDetailAdapter.notifyDataSetChanged();
                mFootUpdate.showLoading();
            }
        }
    }

    @Override
    protected void onClickEvent(View view) {
        Intent intent = new Intent(ContributeDetailActivity.this, ContributeClassifyDetailActivity.class);
        intent.putExtra("extra_id", getIntent().getStringExtra("extra_id"));
        switch (view.getId()) {
            // The filter dialog preselects currentVerifyType. Picking "已审核", for example, returns
            // 1, and the refreshed request then sends filter=processed.
            case R.id.title_bar_right_tx:
                List<String> list = new ArrayList<>();
                list.add("全部投稿");
                list.add("已审核");
                list.add("待审核");
                DialogUtil.showListDialog(this, list, currentVerifyType, new DialogUtil.VerifyListener() {
                    @Override
                    public void sure(int verify) {
                        currentVerifyType = verify;
                        // A refresh cannot start during a load because onRefresh returns when
                        // mIsLoading is set, so it is queued instead.
                        if (mIsLoading) {
                            mPendingRefresh = true;
                        } else {
                            onRefresh();
                        }
                    }
                });
                break;
            case R.id.title_bar_back_view:
                finish();
                break;
        }
    }

    @Override
    public void loadMore() {
        if (!mIsLoading) {
            if (mAllData != null && mAllData.size() > 0) {
                // If the list ends with a row whose sortId is "120", the next request asks for
                // rows after minId=120. With an empty list the cursor is left unchanged.
                mMinId = mAllData.get(mAllData.size() - 1).getSortId();
            }
            if (mEssayId == null) {
                getContributeDetailList();
            } else {
                getEssayContributeList();
            }
        }
    }

    @Override
    public void onRefresh() {
        if (!mIsLoading) {
            // Resetting the cursor to "" requests the first page again. Nulling the adapter makes
            // setData replace mAllData rather than append to it.
            mMinId = "";
            mContributeDetailAdapter = null;
            if (mEssayId == null) {
                getContributeDetailList();
            } else {
                getEssayContributeList();
            }
        }
    }
}
