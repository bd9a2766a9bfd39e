/*
 * Shows a newest-first article feed paged by cursor. Each load-more sends the sortId of the last
 * loaded item as minId, and an empty or null cursor asks for the first page. Whether a response
 * replaces or extends the list depends on the cursor captured when the request was built. The
 * isLoading flag, set per request and cleared in onFinish, stops refresh and load-more from
 * overlapping. The footer reports loading, end or error, and a back-to-top button shows past the
 * tenth item.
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

public class ReadListNewFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener, LoadMore {
    private static final String TAG = ReadListNewFragment.class.getSimpleName();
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
     * The cursor sent as minId. It is null before the first load and empty after a refresh; both
     * count as the first page.
     */
    private String id;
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


            // Arguments are read only on first inflation and must be present; a missing "type"
            // falls back to 1.
            type = getArguments().getInt("type", 1);
            typeName = getArguments().getString("typeName");
            initView(rootView);
            setListener();
        }
        ViewGroup parent=(ViewGroup)rootView.getParent();
        if(parent!=null){
            parent.removeView(rootView);
        }
        isPrepared=true;
        return rootView;
    }

    @Override
    protected void initView(View view) {
        topImageView = (ImageView) view.findViewById(R.id.fragment_article_list_top_img);
        listView = (LoadMoreListView) view.findViewById(R.id.fragment_article_list);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.fragment_article_list_refresh);

        footUpdate = new LoadMoreFooter();
        footUpdate.setup(listView, LayoutInflater.from(getActivity()), this);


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

        // Load-more needs at least one loaded item to take a cursor from. For example, if the last
        // item's sortId is "120", the next request sends minId "120".
        if (!isLoading && allData != null && allData.size() > 0) {
            id = allData.get(allData.size() - 1).getContent().getSortId();
            getDataFromServer();
        }
    }

    @Override
    public void onRefresh() {
        if (!isLoading) {
            // The cursor is reset so the request does not continue from the old last item, and a
            // successful response then replaces the list.
            id = "";
            getDataFromServer();
        }
    }


    private void getDataFromServer() {
        isLoading = true;
        final RequestParams params = new RequestParams();
        String url = null;
        // Type 100 selects the untagged newest feed; any other type filters by typeName as the
        // tag.
        if (type == 100) {
            url = "https://api5.readapp.example/version5.0/article/listByNew.php";
        } else {
            url = "https://api5.readapp.example/version5.0/article/listByNewOfTag.php";
            params.put("tag", typeName);
        }
        params.put("minId", id);
        // Decided from the cursor at request time. A first-page response then clears the adapter,
        // so setData replaces the list rather than appending to it.
        final boolean isFirstPage = id == null || id.length() == 0;


        ApiClient.get(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String s, Throwable throwable) {
                // There is no cursor to roll back, because the next loadMore recomputes it from
                // the last item already shown.
                footUpdate.showError();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String s) {
                try {
                    ResultInfo result = JSON.parseObject(s, ResultInfo.class);
                    if (result.isSuccess()) {
                        data = JSON.parseArray(result.getData(), NewFeedItemInfo.class);
                        if (isFirstPage) {
                            // The adapter is dropped only after a successful response. The old
                            // rows stay until new ones arrive, and they remain if the refresh
                            // fails.
                            adapter = null;
                        }
                        setData();
                    } else {
                        // An error from the server shows a toast but leaves the footer unchanged.
                        ToastUtils.showToast(getActivity(), result.getErrorMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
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
        // An empty response ends paging when items are already shown. On a first load it is
        // reported as an error, because the list would stay blank.
        if (data == null || data.size() == 0) {
            if (allData != null) {
                footUpdate.showEnd();
            } else {
                footUpdate.showError();
            }
            return;
        }

        // On the first page, allData becomes the parsed list and is passed to a new adapter. Later
        // pages are appended to allData and the adapter is notified.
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

        // Index 10 itself changes nothing, which keeps the button steady at the boundary: it shows
        // from 11 and hides below 10.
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
