/*
 * Pages search results of one category into a list with pull-to-refresh and scroll-to-load.
 * onRefresh, a changed key or progressLogic resets pageNum to 1 and drops the adapter; loadMore
 * moves to the next page while isLoading is false. Each reply is parsed into a list and passed to
 * setData. setData builds a new adapter for the first non-empty page after a reset, appends later
 * pages, and handles empty pages by clearing old results or marking the end. Every callback acts
 * on the shared pageNum, footer, isLoading and spinner as it arrives.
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
import com.zennovia.client.adapter.SearchMusicAdapter;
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

public class SearchMusicFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, LoadMore {

    private static final String TAG = SearchMusicFragment.class.getSimpleName();
    private View rootView;
    private LoadMoreListView listView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LoadMoreFooter footUpdate;

    private SearchMusicAdapter adapter;

    private boolean isPrepared;
    /**
     * Set at the start of each request and cleared in its onFinish; loadMore is ignored while it
     * is true.
     */
    private boolean isLoading;

    private String key;
    private int pageNum = 1;
    private List<ContentInfo> data;
    /**
     * Rows accumulated since the last refresh; once setData returns, it is non-null exactly when
     * an adapter is in use.
     */
    private List<ContentInfo> allData;

    public void setKeyString(String key) {
        // Only a changed key, compared with TextUtils.equals, refreshes; before the view exists
        // the key is just stored.
        if (!TextUtils.equals(this.key, key)) {
            this.key = key;
            if (isPrepared) {
                onRefresh();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_search_list, container, false);
            initView(rootView);
            setListener();
        }
        // A reused view may still be attached to an earlier container, and Android throws when a
        // view that has a parent is added again, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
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
    protected void onClickEvent(View view) {

    }

    @Override
    public void loadMore() {
        // pageNum advances when a request starts. If the request fails it steps back, so the
        // next scroll asks for the same page again.
        if (!isLoading) {
            pageNum++;
            getDataFromServer();
        }
    }

    @Override
    public void onRefresh() {
        // Without an adapter the next non-empty page replaces the rows; until a reply arrives the
        // old rows stay on screen.
        adapter=null;
        pageNum = 1;
        getDataFromServer();
    }

    private void getDataFromServer() {
        isLoading = true;
        RequestParams requestParams = new RequestParams();
        requestParams.put("keyword", key);
        requestParams.put("pageNum", pageNum);
        requestParams.put("type", 6);

        ApiClient.get("https://api5.app.example/version5.0/search/listByType.php", requestParams,
                new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        // Steps back the page advanced by loadMore; after a failed refresh page 1
                        // becomes 0, and the next loadMore asks for page 1 again.
                        pageNum--;
                        footUpdate.showError();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        try {
                            ResultInfo resultInfo = JSON.parseObject(responseString, ResultInfo.class);
                            if (resultInfo.isSuccess()) {
                                String data = resultInfo.getData();
                                SearchContentInfo contentInfo = JSON.parseObject(data, SearchContentInfo.class);
                                SearchMusicFragment.this.data = contentInfo.getList();
                                setData();
                            } else {
                                ToastUtils.showToast(getActivity(), resultInfo.getErrorMsg());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A parse exception shows the error footer; pageNum stays as sent.
                            footUpdate.showError();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        isLoading = false;
                        // Stops the pull-to-refresh spinner after both success and failure.
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
    }

    private void setData() {
        // An empty page shows the end marker if anything was loaded before, and an error
        // otherwise. An empty first page after a refresh clears the old results and shows the
        // error.
        if (data == null || data.size() == 0) {
            // Example: 20 rows are shown, a refresh resets the adapter and the first reply is
            // empty; allData is cleared in place, the list gets an adapter over the emptied list,
            // and allData becomes null.
            if (adapter == null && allData != null) {
                allData.clear();
                listView.setAdapter(new SearchMusicAdapter(getActivity(), allData));
                allData = null;
            }
            // After the block above, allData is non-null only when an adapter exists, so this
            // picks end for a later empty page and error for an empty first page.
            if(allData!=null){

                footUpdate.showEnd();
            }else{
                footUpdate.showError();
            }
        } else {
            if (adapter == null) {
                // The first page's own list becomes the backing list.
                allData = data;
                adapter = new SearchMusicAdapter(getActivity(), allData);
                listView.setAdapter(adapter);
                footUpdate.showLoading();
            } else {
                // Appends in place; the adapter was built with this list, so notifying it shows
                // the new rows.
                allData.addAll(data);
                adapter.notifyDataSetChanged();
                footUpdate.showLoading();
            }
        }
    }
}
