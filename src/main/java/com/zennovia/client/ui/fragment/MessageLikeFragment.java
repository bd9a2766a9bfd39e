/*
 * Shows a paged list of like messages. loadMore and onRefresh both lead to getDataFromServer,
 * which sends the current minId cursor to the like endpoint and passes the parsed FeedItemInfo
 * page to setData. setData either builds a new MessageLikeAdapter over that page or appends the
 * page to allData. isLoading blocks overlapping requests and is cleared in onFinish, which also
 * stops the swipe spinner, while the footer shows loading, end or error depending on the outcome.
 */
package com.zennovia.client.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zennovia.client.R;
import com.zennovia.client.adapter.MessageLikeAdapter;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.model.FeedItemInfo;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.utils.ToastUtils;
import com.zennovia.client.view.LoadMore;
import com.zennovia.client.view.LoadMoreFooter;
import com.zennovia.client.view.LoadMoreListView;

import cz.msebera.android.httpclient.Header;

import java.util.List;

public class MessageLikeFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, LoadMore {

    /**
     * Holds the most recent page as parsed from the server, and setData reads it right after each
     * successful response.
     */
    private List<FeedItemInfo> data;
    /**
     * Backing list of the adapter: on a first load it is the same list object as that page, and
     * later pages are appended into it in place.
     */
    private List<FeedItemInfo> allData;
    private MessageLikeAdapter adapter;
    private LoadMoreListView listView;
    private boolean isLoading;
    private LoadMoreFooter footUpdate;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Cursor sent as minId: null before any load, empty after a refresh, otherwise the id of the
     * last loaded item.
     */
    private String id;

    private View rootView;
    /**
     * Reaches the adapter only when the adapter is constructed, so a new value shows up on the
     * next refresh or first load, not on pages appended later.
     */
    private int unreadCount;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is cached across view recreation so the list and its adapter survive,
        // and only the first call builds and wires it.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_message, container, false);
            initView(rootView);
            setListener();
        }
        // A cached view may still be attached to its old container, and Android throws when adding
        // a view that already has a parent, so it is detached first.
        ViewGroup p = (ViewGroup) rootView.getParent();
        if (p != null) {
            p.removeView(rootView);
        }

        return rootView;
    }


    @Override
    protected void initView(View view) {
        listView = (LoadMoreListView) view.findViewById(R.id.message_list);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.message_refresh);
        footUpdate = new LoadMoreFooter();
        footUpdate.setup(listView, LayoutInflater.from(getContext()), this);
    }

    public void setUnreadCount(int count) {
        this.unreadCount = count;
    }

    @Override
    protected void setListener() {
        listView.setLoadMoreListener(this);
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    protected void progressLogic() {

    }

    @Override
    protected void onClickEvent(View view) {
        // Reloads from the current cursor without resetting it or the adapter.
        getDataFromServer();
    }

    @Override
    public void loadMore() {
        if (!isLoading) {
            // Moves the cursor to the last item's id, e.g. with 20 items loaded it takes
            // allData.get(19).getId(); with no items it keeps its old value.
            if (allData != null && allData.size() > 0) {
                id = allData.get(allData.size() - 1).getId();
            }
            getDataFromServer();
        }
    }

    @Override
    public void onRefresh() {
        if (!isLoading) {
            // Clearing the cursor and the adapter makes setData build a fresh adapter from the
            // next page instead of appending to the old list.
            id = "";
            adapter = null;
            getDataFromServer();
        }
    }

    // 获取喜欢消息列表里的数据
    private void getDataFromServer() {
        isLoading = true;

        RequestParams params = new RequestParams();
        params.put("minId", id);

        ApiClient.request("https://api.app.example/version5.0/messagebox/like.php", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                footUpdate.showError();
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                try {
                    ResultInfo res = JSON.parseObject(s, ResultInfo.class);
                    if (res.isSuccess()) {
                        data = JSON.parseArray(res.getData(), FeedItemInfo.class);
                        setData();
                    } else {
                        ToastUtils.showToast(getContext(), res.getErrorMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                isLoading = false;
                refreshLayout.setRefreshing(false);
            }
        });

    }

    private void setData() {
        // An empty page after earlier data means the list has ended, while an empty page before
        // any data has loaded is shown as an error.
        if (data == null || data.size() == 0) {
            if (allData != null) {
                footUpdate.showEnd();
            } else {
                footUpdate.showError();
            }
            return;
        }

        // A null adapter marks a first load or a refresh.
        if (adapter == null) {
            allData = data;
            adapter = new MessageLikeAdapter(getContext(), allData, unreadCount);
            listView.setAdapter(adapter);
            footUpdate.showLoading();
        } else {
            allData.addAll(data);
            adapter.notifyDataSetChanged();
            footUpdate.showLoading();
            refreshLayout.setRefreshing(false);
        }
    }


}
