/*
 * Shows a paged list of new feed items from a server, with pull-to-refresh, a load-more footer and
 * a button that jumps back to the top. getDataFromServer sends the cursor in id as minId. On
 * success the result body is parsed into data, and setData either starts a fresh list when adapter
 * is null or appends the page to allData. isLoading starts true and is cleared only in onFinish,
 * so neither loadMore nor onRefresh can send a request until the first one has ended. A refresh
 * clears the cursor and the adapter so the next page replaces the list; a load-more uses the sort
 * id of the last item shown.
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
import com.zennovia.client.view.LoadMoreFooter;
import com.zennovia.client.view.LoadMoreListView;

import cz.msebera.android.httpclient.Header;

import java.util.List;

public class MusicNewFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener, LoadMore {
    private static final String TAG = MusicNewFragment.class.getSimpleName();
    private LoadMoreListView listView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LoadMoreFooter footUpdate;
    private MyContentListAdapter adapter;
    /**
     * The accumulated list that the adapter displays; data holds only the most recent page.
     */
    private List<NewFeedItemInfo> allData;
    private List<NewFeedItemInfo> data;
    /**
     * The cursor sent as minId. It is null until loadMore or onRefresh sets it, so the first
     * request carries no cursor value.
     */
    private String id;
    /**
     * Starts as true so that refresh and load-more are ignored before the first request has
     * finished.
     */
    private boolean isLoading = true;
    private View rootView;
    private boolean isPrepared;
    private ImageView topImageView;
    /**
     * Records whether the top button is showing, so its visibility changes only when the threshold
     * is crossed and not on every scroll event.
     */
    private boolean isShowTop;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and wired only once; later calls reuse it.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_music_list, container, false);
            initView(rootView);
            setListener();
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();

        // A reused view may still have a parent from an earlier pass, so it is detached before
        // being returned.
        if(parent != null){
            parent.removeView(rootView);
        }
        isPrepared = true;
        return rootView;
    }

    @Override
    protected void initView(View view) {
        listView = (LoadMoreListView) view.findViewById(R.id.fragment_music_list);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.fragment_music_refresh);
        footUpdate = new LoadMoreFooter();
        footUpdate.setup(listView, LayoutInflater.from(getActivity()), this);

        topImageView = (ImageView) view.findViewById(R.id.fragment_music_top_img);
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
        // isPrepared is cleared at once, so each created view triggers at most one automatic
        // fetch, and only when nothing has been loaded yet.
        if (isPrepared) {
            isPrepared = false;
            if (allData == null || allData.size() == 0) {
                getDataFromServer();
            }
        }
    }

    @Override
    protected void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.fragment_music_top_img:
                // Jumps straight to the first row without scrolling through the rows in between.
                listView.setSelection(0);
                break;
        }
    }

    @Override
    public void loadMore() {
        // Calls made while a request is running are dropped.
        if (!isLoading) {
            if (allData != null && allData.size() > 0) {
                // The cursor becomes the sort id of the last loaded item; if it is S, the next
                // request sends minId=S. When nothing is loaded, id keeps its previous value.
                id = allData.get(allData.size() - 1).getContent().getSortId();
            }
            getDataFromServer();
        }
    }

    @Override
    public void onRefresh() {
        if (!isLoading) {
            // An empty cursor together with a null adapter makes setData treat the next page as a
            // new list. The old allData stays in place until that page arrives.
            id = "";
            adapter = null;
            getDataFromServer();
        }
    }

    private void getDataFromServer(){
        isLoading = true;
        RequestParams params = new RequestParams();
        params.put("minId", id);
        ApiClient.get("https://api5.app.example/version5.0/music/listByNew.php", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Failure only changes the footer; isLoading and the spinner are reset in
                // onFinish.
                footUpdate.showError();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    // Any parse or handling exception is caught and printed, and the list is left
                    // unchanged; onFinish still releases the loading flag.
                    ResultInfo resultInfo = JSON.parseObject(responseString, ResultInfo.class);
                    if (resultInfo.isSuccess()) {
                        data = JSON.parseArray(resultInfo.getData(), NewFeedItemInfo.class);
                        setData();
                    } else {
                        // The server reported a failure: its error message is shown and the list
                        // stays as it was.
                        ToastUtils.showToast(getActivity(), resultInfo.getErrorMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFinish() {
                // The async-http handler calls onFinish after both success and failure, so this is
                // the single place where the gate reopens and the spinner stops.
                super.onFinish();
                isLoading = false;
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    private void setData(){
        if (data != null && data.size() != 0) {
            if (adapter == null) {
                // allData is the page list itself and the adapter holds that same list, so later
                // addAll calls appear in the adapter after notifyDataSetChanged.
                allData = data;
                adapter = new MyContentListAdapter(getActivity(), allData);
                listView.setAdapter(adapter);
                footUpdate.showLoading();
            } else {
                allData.addAll(data);
                adapter.notifyDataSetChanged();
                footUpdate.showLoading();
            }
        } else {
            // An empty or missing page means the end of the list if items were loaded before, and
            // an error otherwise. After a refresh allData is still set, so an empty refresh shows
            // the end while keeping the old items.
            if (allData != null) {
                footUpdate.showEnd();
            } else {
                footUpdate.showError();
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The button appears once the first visible row is above 10 and hides once it drops below
        // 10; at exactly 10 nothing changes. For example, 11 shows it and 9 hides it.
        if (firstVisibleItem > 10 && !isShowTop) {
            topImageView.setVisibility(View.VISIBLE);
            isShowTop = true;
        }
        if (firstVisibleItem < 10 && isShowTop) {
            topImageView.setVisibility(View.GONE);
            isShowTop = false;
        }
    }
}
