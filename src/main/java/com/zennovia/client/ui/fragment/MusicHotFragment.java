/*
 * Shows a paged list of hot music using both a cursor and a page number. loadMore advances pageNum
 * and takes the last item's sortId as minId, onRefresh resets both, and getDataFromServer sends
 * them with a page size of 10. setData replaces the list on page 1 and appends on later pages.
 * isLoading starts true, so loadMore and onRefresh do nothing until the first fetch, started by
 * progressLogic after onCreateView, has finished. Scrolling past the tenth row shows a top button
 * that jumps back to the first row.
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

public class MusicHotFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        AbsListView.OnScrollListener, LoadMore {
    private final static String TAG = MusicHotFragment.class.getSimpleName();
    private List<NewFeedItemInfo> data;
    private List<NewFeedItemInfo> allData;
    private MyContentListAdapter adapter;
    private LoadMoreListView listView;
    /**
     * Starts true so no load-more or refresh request can begin before progressLogic's first fetch
     * completes and onFinish clears it.
     */
    private boolean isLoading = true;
    private LoadMoreFooter footUpdate;
    /**
     * Page number counted from 1, and page 1 makes setData replace the list rather than append to
     * it.
     */
    private int pageNum = 1;
    private String id;
    private View rootView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ImageView topImageView;
    private boolean isShowTop;
    /**
     * Set by onCreateView and cleared by progressLogic, so each view creation allows at most one
     * initial fetch.
     */
    private boolean isPrepared;

    @SuppressWarnings("ConstantConditions")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_music_list, container, false);
            initView(rootView);
            setListener();
        }
        ViewGroup p = (ViewGroup) rootView.getParent();
        if (p != null) {
            p.removeView(rootView);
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
        if (isPrepared) {
            isPrepared = false;
            // Fetches only when nothing has loaded, so showing the fragment again with data in
            // place does not reload it.
            if (allData == null || allData.size() == 0) {
                getDataFromServer();
            }
        }
    }

    @Override
    protected void onClickEvent(View view) {
        switch (view.getId()) {
            case R.id.fragment_music_top_img:
                // Scrolls to the first row, and the next onScroll with a position below 10 hides
                // the button again.
                listView.setSelection(0);
                break;
            default:
                break;
        }
    }

    @Override
    public void loadMore() {
        if (!isLoading) {
            // The page number moves ahead before the request, e.g. from 1 to 2, and the cursor
            // becomes the sortId of the last item's content.
            pageNum++;
            if (allData != null && allData.size() > 0)
                id = allData.get(allData.size() - 1).getContent().getSortId();
            getDataFromServer();
        }
    }

    @Override
    public void onRefresh() {
        if (!isLoading) {
            id = "";
            pageNum = 1;
            // On page 1, setData replaces allData instead of appending the first page to the
            // old list.
            getDataFromServer();
        }
    }

    private void getDataFromServer() {
        isLoading = true;
        RequestParams params = new RequestParams();
        params.put("minId", id);
        params.put("pageNum", pageNum);
        params.put("pageSize", 10);
        // Flag "inside" with paging of 10 per page, unlike the six unpaged "side" items on the
        // music home screen.
        params.put("flag", "inside");
        ApiClient.request("https://api.app.example/version5.0/music/listByHot.php", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                footUpdate.showError();
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                try {
                    ResultInfo res = JSON.parseObject(s, ResultInfo.class);
                    if (res.isSuccess()) {
                        data = JSON.parseArray(res.getData(), NewFeedItemInfo.class);
                        setData();
                    } else {
                        ToastUtils.showToast(getActivity(), res.getErrorMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                isLoading = false;
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    private void setData() {
        // An empty page means the end of the list when data already exists, and an error when
        // nothing has ever loaded.
        if (data == null || data.size() == 0) {
            if (allData != null) {
                footUpdate.showEnd();
            } else {
                footUpdate.showError();
            }
            return;
        }
        // After a refresh, pageNum 1 builds a new adapter over the new first page even though an
        // adapter already exists.
        if (adapter == null || pageNum == 1) {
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
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    @Override
    public void onScroll(AbsListView absListView, int i, int i1, int i2) {
        // i is the first visible position. A value above 10 shows the top button, a value below 10
        // hides it, and exactly 10 keeps the current state. isShowTop stops setVisibility from
        // being called on every scroll callback.
        if (i > 10 && !isShowTop) {
            topImageView.setVisibility(View.VISIBLE);
            isShowTop = true;
        }
        if (i < 10 && isShowTop) {
            topImageView.setVisibility(View.GONE);
            isShowTop = false;
        }
    }


}
