/*
 * Shows User-type search results for the current keyword in a list with pull-to-refresh and paging
 * at its end. onRefresh resets to page 1 and loadMore moves to the next page, and both send the
 * query through getDataFromServer. The reply is parsed in the callbacks and passed to setData,
 * which starts a new adapter or extends the rows already shown. The views must exist, which
 * isPrepared records, before setKeyString or progressLogic trigger a load.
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
import com.zennovia.client.adapter.SearchUserAdapter;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.model.SearchUserInfo;
import com.zennovia.client.model.UserInfo;
import com.zennovia.client.utils.ToastUtils;
import com.zennovia.client.view.LoadMore;
import com.zennovia.client.view.LoadMoreFooter;
import com.zennovia.client.view.LoadMoreListView;

import cz.msebera.android.httpclient.Header;

import java.util.List;

public class SearchUserFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, LoadMore {
    private static final String TAG = SearchUserFragment.class.getSimpleName();
    private View rootView;
    private LoadMoreListView listView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private List<UserInfo> data;
    private List<UserInfo> allData;
    private SearchUserAdapter adapter;
    private LoadMoreFooter footUpdate;
    /**
     * True while a request runs. It keeps loadMore from sending a second page request, but
     * onRefresh sends one regardless.
     */
    private boolean isLoading;
    /**
     * Set by onCreateView after the list, footer and refresh layout exist, since a load uses all
     * three.
     */
    private boolean isPrepared;
    private String key;
    private int pageNum = 1;

    public void setKeyString(String key) {
        // Setting an equal key, null included, does nothing. A new key given before the views
        // exist is only stored until progressLogic runs.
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
        // The same root view is returned on each call, so it is detached from a previous parent
        // first; Android throws when a view that already has a parent is added again.
        ViewGroup viewGroup = (ViewGroup) rootView.getParent();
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
            // Example: pageNum 1 becomes 2 here. If that request fails, onFailure returns it to 1,
            // so the next loadMore asks for page 2 again.
            pageNum++;
            getDataFromServer();
        }
    }

    @Override
    public void onRefresh() {
        // With the adapter gone, setData will build a fresh list from the next page instead of
        // appending.
        adapter = null;
        pageNum = 1;
        getDataFromServer();
    }

    private void getDataFromServer() {
        isLoading = true;
        RequestParams params = new RequestParams();
        params.put("keyword", key);
        params.put("pageNum", pageNum);
        // Several search fragments use this endpoint, and the type value selects this fragment's
        // result kind.
        params.put("type", 1);
        ApiClient.request("https://api5.service.example/version5.0/search/listByType.php", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A failed page is requested again on the next load.
                pageNum--;
                footUpdate.showError();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    // The envelope is parsed first and its data string then becomes the page
                    // object. Exceptions from either step are printed, and the list and footer
                    // stay as they were.
                    ResultInfo resultInfo = JSON.parseObject(responseString, ResultInfo.class);
                    if (resultInfo.isSuccess()) {
                        SearchUserInfo searchUserInfo = JSON.parseObject(resultInfo.getData(), SearchUserInfo.class);
                        data = searchUserInfo.getList();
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
                // onFinish comes after success or failure, so the flag and the refresh indicator
                // are cleared either way.
                isLoading = false;
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    private void setData() {
        if (data == null || data.size() == 0) {
            // allData is never reset, so after any loaded page an empty reply shows the end
            // footer. Only a search that has never returned rows shows the error footer.
            if (allData != null) {
                footUpdate.showEnd();
            } else {
                footUpdate.showError();
            }
        } else {
            // On the first page after a refresh, allData becomes that page's list. Later pages are
            // appended to it and the adapter is notified.
            if (adapter == null) {
                allData = data;
                adapter = new SearchUserAdapter(getActivity(), allData);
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
