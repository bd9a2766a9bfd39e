/*
 * Shows one article feed paged by page number. The first response builds the adapter, and later
 * pages are appended to the same list. The isLoading flag is set when a request starts and cleared
 * in onFinish, and it gates both pull-to-refresh and load-more. The footer reports loading, end of
 * data or error, and a back-to-top button appears after scrolling past the tenth item. The type
 * argument picks the endpoint: 100 selects an untagged feed, and any other value filters articles
 * by typeName.
 */
package com.zennovia.client.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zennovia.client.R;
import com.zennovia.client.adapter.MyContentListAdapter;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.model.NewFeedItemInfo;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.utils.ToastUtils;
import com.zennovia.client.view.LoadMore;
import com.zennovia.client.view.LoadMoreListView;
import com.zennovia.client.view.LoadMoreFooter;

import cz.msebera.android.httpclient.Header;

import java.util.List;

public class ReadListHotFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener, LoadMore {
    private static final String TAG = ReadListHotFragment.class.getSimpleName();
    private LoadMoreListView listView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Starts true, so refresh and load-more are ignored until the first request finishes.
     */
    private boolean isLoading = true;
    private List<NewFeedItemInfo> data;
    private MyContentListAdapter adapter;
    private List<NewFeedItemInfo> allData;
    private String typeName;
    private int type = 1;
    /**
     * The one-based page of the most recent request. It is rolled back on failure so that the same
     * page is retried.
     */
    private int pageNum = 1;
    private View rootView;
    private LoadMoreFooter footUpdate;
    private ImageView topImageView;
    private boolean isPrepared;
    private boolean isShowTop;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_article_list, container, false);
            // Arguments are read only on first inflation, and getArguments() must be non-null
            // here; a missing "type" falls back to 1.
            type = getArguments().getInt("type", 1);
            typeName = getArguments().getString("typeName");
            initView(rootView);
            setListener();
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        isPrepared=true;
        return rootView;
    }

    @Override
    protected void initView(View view) {

        listView = (LoadMoreListView) view.findViewById(R.id.fragment_article_list);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.fragment_article_list_refresh);

        footUpdate = new LoadMoreFooter();
        footUpdate.setup(listView, LayoutInflater.from(getActivity()), this);

        topImageView= (ImageView) view.findViewById(R.id.fragment_article_list_top_img);

    }

    @Override
    protected void setListener() {
        swipeRefreshLayout.setOnRefreshListener(this);
        listView.setLoadMoreListener(this);
        topImageView.setOnClickListener(this);
        listView.setMyScrollListener(this);
    }

    @Override
    protected void progressLogic() {
        if (isPrepared) {
            isPrepared = false;
            getDataFromServer();
        }
    }

    @Override
    protected void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.fragment_article_list_top_img:
                listView.setSelection(0);
                break;
        }

    }

    @Override
    public void loadMore() {

        // Advances the page before requesting. If that request fails, the handler undoes the
        // increment.
        if (!isLoading) {
            pageNum++;
            getDataFromServer();
        }
    }

    @Override
    public void onRefresh() {
        // Goes back to page one and drops the adapter, so setData builds a fresh list instead of
        // appending. The old rows stay on screen until the response arrives.
        if (!isLoading) {
            pageNum = 1;
            adapter = null;
            getDataFromServer();
        }
    }


    private void getDataFromServer() {
        isLoading = true;
        final RequestParams params = new RequestParams();
        String url = null;
        // Only the non-100 branch sends the article type and tag; the 100 feed is paged by pageNum
        // alone.
        if (type == 100) {
            url = "https://api5.readapp.example/version5.0/article/listByHot.php";
        } else {
            url = "https://api5.readapp.example/version5.0/hotcontent/list.php";
            params.put("type", "article");
            params.put("tag", typeName);
        }
        params.put("pageNum", pageNum);


        ApiClient.get(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String s, Throwable throwable) {
                // Undoes the loadMore increment. For example, if a request for page 3 fails,
                // pageNum goes back to 2 and the next loadMore asks for page 3 again. Page 1 is
                // never decremented.
                if (pageNum > 1) pageNum--;
                footUpdate.showError();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String s) {
                try {
                    ResultInfo result = JSON.parseObject(s, ResultInfo.class);
                    if (result.isSuccess()) {
                        data = JSON.parseArray(result.getData(), NewFeedItemInfo.class);
                        setData();
                    } else {
                        // An error from the server shows a toast but leaves pageNum and the footer
                        // as they were.
                        ToastUtils.showToast(getActivity(), result.getErrorMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (pageNum > 1) pageNum--;
                    footUpdate.showError();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                swipeRefreshLayout.setRefreshing(false);
                // Runs after success and after failure, so the spinner always stops and the next
                // refresh or load-more is accepted.
                isLoading = false;
            }
        });
    }


    private void setData() {

        // An empty page means the end of the data when something is already loaded. On the first
        // load it is shown as an error, because nothing could be displayed.
        if (data == null || data.size() == 0) {
            if (allData != null) {
                footUpdate.showEnd();
            } else {
                footUpdate.showError();
            }
            return;
        }

        // On the first page, allData becomes the parsed list and is passed to the new adapter.
        // Later pages are appended to allData and the adapter is notified.
        if (adapter == null) {
            allData = data;
            adapter = new MyContentListAdapter(getActivity(), allData);
            listView.setAdapter(adapter);
            footUpdate.showLoading();
        } else {
            allData.addAll(data);
            adapter.notifyDataSetChanged();
            footUpdate.showLoading();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // Index 10 itself changes nothing, so the button does not flicker at the boundary: it
        // appears from 11 and hides below 10.
        if (firstVisibleItem > 10 && !isShowTop) {
            topImageView.setVisibility(View.VISIBLE);
            isShowTop=true;
        }
        if (firstVisibleItem < 10 && isShowTop) {
            topImageView.setVisibility(View.GONE);
            isShowTop=false;
        }
    }
}
