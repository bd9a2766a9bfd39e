/*
 * Lists a user's collections in a pull-to-refresh list with paged loading, hosted by
 * MyCafeActivity. The root view is inflated once and reused. After onCreateView sets isPrepared,
 * progressLogic reads the target uid from the arguments, fetches the first page if nothing is
 * loaded, and registers a receiver that reloads from scratch on the collection-update action.
 * getDataFromServer posts uid and an optional minId cursor, and setData either binds a new adapter
 * over the first page or appends to allData, while driving the footer state and the no-content
 * views. Scroll and pull events are forwarded to the host activity's scroll and setZoom methods.
 */
package com.zennovia.client.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;

import com.alibaba.fastjson.JSON;
import com.baoyz.widget.PullRefreshLayout;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zennovia.client.R;
import com.zennovia.client.adapter.CafeEssaysAdapter;
import com.zennovia.client.animation.CustomDrawable;
import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.model.CollInfo;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.ui.activity.AddEssaysActivity;
import com.zennovia.client.ui.activity.MyCafeActivity;
import com.zennovia.client.view.LoadMore;
import com.zennovia.client.view.LoadMoreListView;
import com.zennovia.client.utils.NetworkUtils;
import com.zennovia.client.utils.ToastUtils;

import cz.msebera.android.httpclient.Header;

import java.util.List;

/**
 * 主页 -- 个人片刻页面
 */
public class CafeFragment extends BaseFragment implements com.baoyz.widget.PullRefreshLayout.OnRefreshListener, CustomDrawable.PullPercentListener, LoadMore {
    private static final String TAG = CafeFragment.class.getSimpleName();
    private PullRefreshLayout pullRefreshLayout;
    private CustomDrawable customDrawable;
    private LoadMoreListView listView;
    /**
     * Paging cursor: the sortid of the last loaded item, sent as minId. An empty value requests
     * the first page.
     */
    private String id;
    /**
     * Starts true, so loadMore does nothing until the first request's onFinish clears it. It also
     * blocks overlapping page requests.
     */
    private boolean isLoading = true;
    private boolean isPrepared;
    private String uid;
    private CafeEssaysAdapter adapter;
    private com.zennovia.client.view.LoadMoreFooter footUpdate;
    /**
     * data holds only the latest page; allData accumulates pages and is the list the adapter
     * shows.
     */
    private List<CollInfo> data;
    private List<CollInfo> allData;
    private boolean isMyself = false;
    private boolean hasMore = true;
    private View emptyView, noContentOtherView, noContentMyselfView;
    private Button addEssaysButton;
    private View rootView;
    private MyBroadcastReceiver myBroadcastReceiver;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreation and detached from its old parent before
        // being returned, because a view that has a parent cannot be added to another container.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_cafe, container, false);
            initView(rootView);
            setListener();
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        // Lets the next progressLogic call run its one-time setup.
        isPrepared = true;
        return rootView;
    }

    @Override
    protected void initView(View view) {
        initLoading(view);
        pullRefreshLayout = (PullRefreshLayout) view.findViewById(R.id.fragment_cafe_refresh);
        customDrawable = new CustomDrawable(getActivity(), pullRefreshLayout);
        pullRefreshLayout.setRefreshDrawable(customDrawable);
        listView = (LoadMoreListView) view.findViewById(R.id.fragment_cafe_list);
        emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.include_cafe_header_empty, null);
        // The empty header sits above all items, so the first item is at list position 1.
        listView.addHeaderView(emptyView);
        footUpdate = new com.zennovia.client.view.LoadMoreFooter();
        footUpdate.setup(listView, LayoutInflater.from(getActivity()), this);
        noContentOtherView = view.findViewById(R.id.fragment_cafe_no_content_other);
        noContentMyselfView = view.findViewById(R.id.fragment_cafe_no_content_myself);
        addEssaysButton = (Button) view.findViewById(R.id.fragment_cafe_add_essays_btn);
    }

    @Override
    protected void setListener() {
        pullRefreshLayout.setOnRefreshListener(this);
        customDrawable.setPullPercentListener(this);
        listView.setMyScrollListener(onScrollListener);
        listView.setLoadMoreListener(this);
        addEssaysButton.setOnClickListener(this);
    }

    @Override
    protected void progressLogic() {
        // Runs once per onCreateView. A fragment whose data is already loaded skips the fetch,
        // while registerBroadCast registers at most one receiver.
        if (isPrepared){
            isPrepared = false;
            if (allData == null || allData.size() == 0) {
                uid = (String) getArguments().get("extra_id");
                if (GlobalApp.mApp.getUserInfo().getUid().equals(uid)){
                    isMyself = true;
                }
                getDataFromServer();
            }
            registerBroadCast();
        }

    }

    @Override
    protected void onClickEvent(View v) {
        switch (v.getId()){
            case R.id.fragment_cafe_add_essays_btn:
                startActivity(new Intent(getActivity(),AddEssaysActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * 下拉页面获取数据
     */
    @Override
    public void onRefresh() {
        // The spinner stops at once and the host activity handles the refresh; this fragment
        // requests nothing here. MyCafeActivity reloads its collections on ACTION_UPDATE_ESSAY.
        pullRefreshLayout.setRefreshing(false);
        if (getActivity() != null) {
            getActivity().sendBroadcast(new Intent(MyCafeActivity.ACTION_UPDATE_ESSAY));
        }
    }

    @Override
    public void loadMore() {
        // Skips while a request is in flight or after an empty page has ended paging.
        if (isLoading || !hasMore) {
            return;
        }
        if (allData != null && allData.size() > 0){
            // The last item's sortid becomes the cursor. For example, if the last loaded item has
            // sortid 120, the next request sends minId 120.
            id = allData.get(allData.size() - 1).getSortid();
        }
        getDataFromServer();
    }

    private class MyBroadcastReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // Clearing id and adapter makes the next setData treat the response as a first page,
            // replacing allData and binding a new adapter instead of appending.
            id = "";
            adapter = null;
            hasMore = true;
            getDataFromServer();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (myBroadcastReceiver != null){
            // Pairs with registerBroadCast so the receiver does not stay registered on the
            // activity after this fragment is destroyed.
            getActivity().unregisterReceiver(myBroadcastReceiver);
            myBroadcastReceiver = null;
        }
    }

    @Override
    public void onPercent(float percent) {
        // Passes the list's current top edge to the host; the cast requires the host to be
        // MyCafeActivity.
        if (getActivity() != null) {
            ((MyCafeActivity)getActivity()).setZoom(listView.getTop());
        }
    }

    private void registerBroadCast(){
        if (myBroadcastReceiver == null) {
            myBroadcastReceiver = new MyBroadcastReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("user_coll_info_update");
            getActivity().registerReceiver(myBroadcastReceiver,intentFilter);
        }
    }
    /**
     * 获取数据
     */
    private void getDataFromServer() {
        // Set before sending the request so that loadMore ignores scroll triggers until onFinish
        // runs.
        isLoading = true;
        RequestParams params = new RequestParams();
        params.put("uid", uid);
        if (!TextUtils.isEmpty(id)) {
            params.put("minId", id);
        }
        // The same nonce is used both for the signature suffix on the URL and as a request
        // argument.
        String nonce = NetworkUtils.getNonce();
        ApiClient.request("http://api.service.example/version4.0/collection/listByUid.php" + getSigString(nonce), params, nonce, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                if (getActivity() != null) {
                    ToastUtils.show(getActivity(), "加载失败");
                }
                footUpdate.showError();
            }

            @Override
            public void onStart() {
                super.onStart();
                // The full loading state is shown only for the first page; later pages rely on the
                // footer.
                if (allData == null || allData.size() == 0) {
                    loadingStart();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                try {
                    // Any parse error, including a null resultInfo, is caught and only printed,
                    // leaving the list unchanged.
                    ResultInfo resultInfo = JSON.parseObject(response, ResultInfo.class);
                    if (resultInfo.isSuccess()) {
                        data = JSON.parseArray(resultInfo.getData(), CollInfo.class);
                        setData();
                    }else{
                        ToastUtils.show(getActivity(),resultInfo.getErrorMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish runs after either success or failure, so isLoading is always cleared
                // and loadSuccess is always called.
                isLoading = false;
                loadSuccess();
            }
        });
    }

    /**
     * 设置数据
     */
    private void setData() {
        // 没有数据
        if (data == null || data.size() == 0) {
            // 有一部分数据了，又没有了数据
            if (allData != null) {
                // A later page came back empty, so paging stops and the footer shows the end.
                hasMore = false;
                footUpdate.showEnd();
            } else {
                // 一开始就没有，预示着没有内容
                hasMore = false;
                footUpdate.showEnd();
                // The first response was empty. Which no-content view is shown depends on whether
                // the listed uid matches the logged-in user's uid.
                if (!TextUtils.equals(GlobalApp.mApp.getUserInfo().getUid(),uid)){
                    noContentOtherView.setVisibility(View.VISIBLE);
                }else{
                    noContentMyselfView.setVisibility(View.VISIBLE);
                }

            }
        } else {
            // 有数据，分两种情况，从无
            if (adapter == null) {
                // This is the first page, or the first page after a reset. allData becomes this
                // response, both no-content views are hidden and a fresh adapter is bound.
                allData = data;
                noContentOtherView.setVisibility(View.GONE);
                noContentMyselfView.setVisibility(View.GONE);
                adapter = new CafeEssaysAdapter(getActivity(),allData);
                listView.setAdapter(adapter);
                footUpdate.showLoading();
            } else {
                // A further page is appended to the adapter's backing list, and the list is then
                // refreshed.
                allData.addAll(data);
                adapter.notifyDataSetChanged();
                footUpdate.showLoading();
            }
        }
    }

    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            View event = listView.getChildAt(0);
            if (event != null) {
                // Estimates how far the list has scrolled. With first visible position 0 and a top
                // of -30, the result is 30. With position 2, child height 100, list height 800 and
                // a top of -20, the result is 800 + 200 + 20 = 1020. The absolute value goes to
                // the host's scroll method.
                int downY = 0;
                int positon = listView.getFirstVisiblePosition();
                int top = event.getTop();
                if (positon >= 1) {
                    downY = listView.getHeight();
                }
                downY += event.getHeight() * positon;
                downY += -top;
                ((MyCafeActivity)getActivity()).scroll(Math.abs(downY));
            }
        }
    };
}
