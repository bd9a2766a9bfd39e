/*
 * Shows a paged list of shop content fetched from the server, with pull-to-refresh and load-more
 * at the end of the list. onCreateView builds the view once and marks the fragment prepared, and
 * progressLogic then starts the first request only if nothing has been loaded yet.
 * getDataFromServer sends the current pageNum and parses the reply into data. setData then either
 * builds the adapter chain (ShopAdapter wrapped in HeaderViewRecyclerAdapter with a
 * LoadMoreFooter) or appends the page to allData. Every failure goes through showLoadError, which
 * steps pageNum back so the failed page is asked for again.
 */
package com.zennovia.client.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zennovia.client.R;
import com.zennovia.client.adapter.HeaderViewRecyclerAdapter;
import com.zennovia.client.adapter.ShopAdapter;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.model.ContentInfo;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.utils.NetworkUtils;
import com.zennovia.client.utils.ToastUtils;
import com.zennovia.client.view.LoadMore;
import com.zennovia.client.view.LoadMoreFooter;
import com.zennovia.client.view.LoadMoreRecyclerView;

import cz.msebera.android.httpclient.Header;

import java.util.List;

/**
 * 商铺
 */
public class ShopFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,LoadMore {
    private static final String TAG = MusicHotFragment.class.getSimpleName();

    private View rootView;

    private SwipeRefreshLayout swipeRefreshLayout;

    private LoadMoreRecyclerView recyclerView;

    private HeaderViewRecyclerAdapter headerViewRecyclerAdapter;

    private LoadMoreFooter footUpdate;

    /**
     * allData is the list the adapter displays: the first page's list object is handed to
     * ShopAdapter and later pages are appended to it. data holds only the most recently parsed
     * page.
     */
    private List<ContentInfo> allData,data;

    private ShopAdapter adapter;

    /**
     * One-based page index sent with each request; loadMore raises it, onRefresh resets it to 1,
     * and showLoadError lowers it again when it is above 1.
     */
    private int pageNum = 1;

    /**
     * Set by onCreateView and cleared by the first progressLogic call after it, so each created
     * view starts at most one initial load.
     */
    private boolean isPrepared;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreation, so inflation, view lookup and listener
        // setup happen only on the first call.
        if (rootView==null){
            rootView=inflater.inflate(R.layout.fragment_shop,container,false);
            initView(rootView);
            setListener();
        }
        // A View can have only one parent, so the cached view is detached from any earlier
        // container before it is returned; adding it again while still attached would throw.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent!=null){
            parent.removeView(rootView);
        }

        isPrepared=true;
        return rootView;
    }

    @Override
    protected void initView(View view) {
        recyclerView = (LoadMoreRecyclerView) view.findViewById(R.id.fragment_shop_recyclerView);
        swipeRefreshLayout= (SwipeRefreshLayout) view.findViewById(R.id.fragment_shop_refresh);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

    }

    @Override
    protected void setListener() {
        recyclerView.setLoadMoreListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    protected void progressLogic() {
        if (isPrepared) {
            isPrepared = false;
            // Skips the request when a list is already loaded, so returning to the fragment keeps
            // the current items.
            if (allData == null || allData.size() == 0) {
                getDataFromServer();
            }
        }
    }


    @Override
    protected void onClickEvent(View v) {
    }

    /**
     * 加载数据回调
     */
    @Override
    public void loadMore() {
        // The page number moves forward before the request. If the request fails, showLoadError
        // moves it back: a failed page 3 leaves pageNum at 2, so the next loadMore asks for page 3
        // again.
        pageNum++;
        getDataFromServer();
    }

    @Override
    public void onRefresh() {
        pageNum=1;
        // Clearing the adapter makes setData treat the next result as a first page, which replaces
        // allData and rebuilds the adapters and footer.
        adapter=null;
        getDataFromServer();
    }

    private void getDataFromServer() {
        RequestParams params = new RequestParams();
        params.put("pageNum", pageNum);
        NetworkUtils.checkNetwork();
        ApiClient.get("https://api5.app.example/version5.0/pub/shop.php", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showLoadError();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    // The reply is an envelope whose data field is itself a JSON string, which is
                    // parsed a second time into the ContentInfo list.
                    ResultInfo resultInfo = JSON.parseObject(responseString, ResultInfo.class);
                    if (resultInfo.isSuccess()) {
                            data = JSON.parseArray(resultInfo.getData(), ContentInfo.class);
                            setData();
                    } else {
                        // A server-side error only shows the server's message; the footer state
                        // and pageNum are left as they are.
                        ToastUtils.showToast(getActivity(), resultInfo.getErrorMsg());
                    }
                } catch (Exception e) {
                    // Parse errors and any exception thrown while building or updating the list
                    // end in the same error path as a network failure.
                    e.printStackTrace();
                    showLoadError();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish runs after both success and failure, so the refresh spinner is always
                // stopped.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    private void setData() {
        if (data != null && data.size() != 0) {
            // adapter is null on the first page and after a refresh; in both cases the received
            // list becomes allData itself.
            if (adapter == null) {
                allData = data;
                adapter = new ShopAdapter(getActivity(), allData);
                headerViewRecyclerAdapter = new HeaderViewRecyclerAdapter(adapter);
                footUpdate=new LoadMoreFooter();
                footUpdate.setup(headerViewRecyclerAdapter, LayoutInflater.from(getActivity()),this);
                recyclerView.setAdapter(headerViewRecyclerAdapter);
                footUpdate.showLoading();
            } else {
                // Later pages are appended to the list the adapter already holds, so notifying the
                // inner adapter is enough to show them.
                allData.addAll(data);
                adapter.notifyDataSetChanged();
                footUpdate.showLoading();
            }
        } else {
            // An empty page after earlier data means the end has been reached. If nothing has ever
            // loaded, it is reported as a load error instead.
            if (allData != null) {
                footUpdate.showEnd();
            } else {
                showLoadError();
            }
        }
    }

    private void showLoadError() {
        // The failed page is requested again on the next loadMore.
        if (pageNum > 1) {
            pageNum--;
        }
        // The footer exists only once a first page has been shown, so an error on the first load
        // shows only the toast.
        if (footUpdate != null) {
            footUpdate.showError();
        }
        ToastUtils.showToast(getActivity(), "加载失败");
    }


}
