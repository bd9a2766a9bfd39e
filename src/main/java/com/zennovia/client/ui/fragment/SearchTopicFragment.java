/*
 * Lists Topic-type search results for a keyword in a pull-to-refresh list that loads further pages
 * at its end. onRefresh starts again at page 1 and loadMore requests the next page; both call
 * getDataFromServer, whose callbacks parse the reply and give the rows to setData. setData builds
 * a new adapter for a first page or appends to allData for later ones. Loading waits for
 * onCreateView to set isPrepared, since the callbacks touch the footer and the refresh layout.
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
import com.zennovia.client.adapter.SearchTopicAdapter;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.model.ContentInfo;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.model.SearchContentInfo;
import com.zennovia.client.utils.ToastUtils;
import com.zennovia.client.view.LoadMore;
import com.zennovia.client.view.LoadMoreFooter;
import com.zennovia.client.view.LoadMoreListView;

import cz.msebera.android.httpclient.Header;

import java.util.List;

public class SearchTopicFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, LoadMore {
    private static final String TAG = SearchTopicFragment.class.getSimpleName();
    private View rootView;
    private LoadMoreListView listView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private List<ContentInfo> data;
    private List<ContentInfo> allData;
    private SearchTopicAdapter adapter;
    private LoadMoreFooter footUpdate;
    /**
     * Blocks loadMore while a request is outstanding. onRefresh ignores it, and callbacks from
     * every request are applied as they arrive.
     */
    private boolean isLoading;
    /**
     * Becomes true in onCreateView once the views exist. Until then, setKeyString and
     * progressLogic do not load.
     */
    private boolean isPrepared;
    private String key;
    private int pageNum = 1;

    public void setKeyString(String key) {
        // Equal keys, two nulls included, cause no reload. A key set before the views exist waits
        // for progressLogic.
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
        // The kept root view is reused on later calls, so it is removed from any old parent before
        // being returned, as Android does not let a view have two parents.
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
            // Example: after page 2 loads, pageNum becomes 3 here. A failure sets it back to 2, so
            // the next call retries page 3.
            pageNum++;
            getDataFromServer();
        }
    }

    @Override
    public void onRefresh() {
        // Clearing the adapter makes setData treat the coming page as the start of a new list.
        adapter = null;
        pageNum = 1;
        getDataFromServer();
    }

    private void getDataFromServer() {
        isLoading = true;
        RequestParams params = new RequestParams();
        params.put("keyword", key);
        params.put("pageNum", pageNum);
        // The endpoint is shared with the other search fragments, and this type value picks this
        // fragment's results.
        params.put("type", 5);
        ApiClient.request("https://api5.service.example/version5.0/search/listByType.php", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                pageNum--;
                footUpdate.showError();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    // Two-step parse: the outer envelope, then its data string into the page
                    // object. A parse exception is printed and nothing on screen changes.
                    ResultInfo resultInfo = JSON.parseObject(responseString, ResultInfo.class);
                    if (resultInfo.isSuccess()) {
                        SearchContentInfo searchContentInfo = JSON.parseObject(resultInfo.getData(), SearchContentInfo.class);
                        data = searchContentInfo.getList();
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
                // Runs after success or failure alike, so the loading flag and spinner are always
                // reset.
                super.onFinish();
                isLoading = false;
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    private void setData() {
        if (data == null || data.size() == 0) {
            // allData is never cleared, so once any page has loaded, an empty page shows the end
            // footer. The error footer appears only while nothing has loaded yet.
            if (allData != null) {
                footUpdate.showEnd();
            } else {
                footUpdate.showError();
            }
        } else {
            // The first page after a refresh becomes allData itself, and later pages are appended
            // to that same list before the adapter is notified.
            if (adapter == null) {
                allData = data;
                adapter = new SearchTopicAdapter(getActivity(), allData);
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
