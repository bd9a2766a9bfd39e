/*
 * Shows the Ting-type search results for the current keyword in a pull-to-refresh list that
 * fetches more pages when it reaches its end. onRefresh restarts at page 1 and loadMore asks for
 * the next page, and both go through getDataFromServer. Its callbacks parse the reply and pass the
 * page to setData, which either installs a new adapter or appends to the rows already shown.
 * pageNum, isLoading and requestId are shared across these steps, and loads start only after
 * onCreateView has built the views.
 */
package com.zennovia.client.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zennovia.client.R;
import com.zennovia.client.adapter.SearchTingAdapter;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.model.SearchTingInfo;
import com.zennovia.client.model.TingInfo;
import com.zennovia.client.utils.NetworkUtils;
import com.zennovia.client.utils.ToastUtils;
import com.zennovia.client.view.LoadMore;
import com.zennovia.client.view.LoadMoreFooter;
import com.zennovia.client.view.LoadMoreListView;

import cz.msebera.android.httpclient.Header;

import java.util.List;

public class SearchTingFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, LoadMore {
    private static final String TAG = SearchTingFragment.class.getSimpleName();
    private View rootView;
    private LoadMoreListView listView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private List<TingInfo> data;
    private List<TingInfo> allData;
    private SearchTingAdapter adapter;
    private LoadMoreFooter footUpdate;
    /**
     * Set from the start of a request until the newest request's onFinish. loadMore does nothing
     * while it is set, but onRefresh does not check it.
     */
    private boolean isLoading;
    /**
     * Set once onCreateView has built the views. setKeyString and progressLogic start a load only
     * after that, because the callbacks use the footer and the refresh layout.
     */
    private boolean isPrepared;
    private String key;
    private int pageNum = 1;
    /**
     * Counter stamped on each request so that callbacks from a superseded request can tell they
     * are stale.
     */
    private int requestId;

    public void setKeyString(String key) {
        // TextUtils.equals treats two nulls as equal, so setting the same key again causes no
        // reload. Before the views exist, the key is only stored.
        if (!TextUtils.equals(this.key, key)) {
            this.key = key;
            if (isPrepared) {
                onRefresh();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_search_list, container, false);
            initView(rootView);
            setListener();
        }
        ViewGroup viewGroup = (ViewGroup) rootView.getParent();
        // A reused view may still be attached to its previous parent, and Android refuses to add a
        // view that already has one, so it is detached first.
        if (viewGroup != null) {
            viewGroup.removeView(rootView);
        }
        isPrepared = true;
        return rootView;
    }

    @Override
    protected void initView(View view) {
        listView = (LoadMoreListView) view.findViewById(R.id.fragment_search_list);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.fragment_search_refresh);
        footUpdate = new LoadMoreFooter();
        footUpdate.setup(listView, LayoutInflater.from(getActivity()), this);
    }

    @Override
    protected void setListener() {
        listView.setLoadMoreListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    protected void progressLogic() {
        if (isPrepared) {
            onRefresh();
        }
    }

    @Override
    protected void onClickEvent(View v) {

    }

    @Override
    public void loadMore() {
        if (!isLoading) {
            // pageNum advances before the request and onFailure steps it back. If page 2 fails,
            // the next call asks for page 2 again.
            pageNum++;
            getDataFromServer();
        }
    }

    @Override
    public void onRefresh() {
        // A null adapter tells setData that the next page starts a fresh list instead of being
        // appended.
        adapter = null;
        pageNum = 1;
        getDataFromServer();
    }

    private void getDataFromServer() {
        isLoading = true;
        // Example: page 3 is loading with id 4 when a refresh takes id 5. Page 3's callbacks then
        // see 4 != 5 and return, so its rows are not added to the new results, and isLoading stays
        // set until the refresh finishes.
        final int id = ++requestId;
        RequestParams params = new RequestParams();
        params.put("keyword", key);
        params.put("pageNum", pageNum);
        params.put("type", 3);
        NetworkUtils.checkNetwork();
        ApiClient.request("https://api5.service.example/version5.0/search/listByType.php", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (id != requestId) {
                    return;
                }
                pageNum--;
                footUpdate.showError();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (id != requestId) {
                    return;
                }
                try {
                    // The reply is an envelope whose data field is parsed a second time into the
                    // page object. Any parse error is printed and leaves the list and footer
                    // unchanged.
                    ResultInfo resultInfo = JSON.parseObject(responseString, ResultInfo.class);
                    if (resultInfo.isSuccess()) {
                        SearchTingInfo searchTingInfo = JSON.parseObject(resultInfo.getData(), SearchTingInfo.class);
                        data = searchTingInfo.getList();
                        setData();
                    } else {
                        ToastUtils.showToast(getActivity(), resultInfo.getErrorMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (id != requestId) {
                    return;
                }
                // onFinish follows both onSuccess and onFailure, so the flag and the refresh
                // spinner are reset on both paths.
                isLoading = false;
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    private void setData() {
        // An empty page after earlier rows means the end of results. If nothing was loaded since
        // the last refresh, the old rows are cleared and the footer shows an error.
        if (data == null || data.size() == 0) {
            if (adapter == null && allData != null) {
                allData = null;
                listView.setAdapter(null);
            }
            if (allData != null) {
                footUpdate.showEnd();
            } else {
                footUpdate.showError();
            }
        } else {
            // adapter is null only for the first page after onRefresh. allData then becomes that
            // page's list, and later pages are added to it in place.
            if (adapter == null) {
                allData = data;
                adapter = new SearchTingAdapter(getActivity(), allData);
                listView.setAdapter(adapter);
                footUpdate.showLoading();
            } else {
                allData.addAll(data);
                adapter.notifyDataSetChanged();
                footUpdate.showLoading();
            }
        }
    }
}
