/*
 * Shows a paged list of hot topics with pull-to-refresh, load-more at the list end and a
 * back-to-top button. Loading starts in progressLogic, loadMore or onRefresh, and each of them
 * calls getDataFromServer. Its async callback parses the JSON reply and passes the page to
 * setData, which either builds a new adapter or appends to allData. loadMore and onRefresh share
 * the isLoading flag and do nothing while a request is pending. pageNum is the page cursor sent
 * with every request.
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
import com.zennovia.client.adapter.TopicListAdapter;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.model.ContentInfo;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.view.LoadMore;
import com.zennovia.client.view.LoadMoreListView;
import com.zennovia.client.utils.NetworkUtils;
import com.zennovia.client.utils.ToastUtils;

import cz.msebera.android.httpclient.Header;

import java.util.List;

public class TopicHotFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener, LoadMore {
    private static final String TAG = TopicHotFragment.class.getSimpleName();

    private LoadMoreListView listView;
    private View rootView;
    /**
     * Set each time onCreateView returns the view and cleared by progressLogic, so the first-load
     * check runs once per view creation.
     */
    private boolean isPrepared;
    private List<ContentInfo> data;
    private TopicListAdapter adapter;
    private List<ContentInfo> allData;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Starts true, so loadMore and onRefresh are ignored until the first request's onFinish clears
     * it.
     */
    private boolean isLoading = true;
    /**
     * 1-based page sent as pageNum. loadMore increments it, onRefresh resets it to 1, and a failed
     * page steps it back.
     */
    private int pageNum = 1;
    private com.zennovia.client.view.LoadMoreFooter footUpdate;
    private ImageView topImageView;
    /**
     * Remembers whether topImageView is visible, so onScroll changes visibility only when the
     * threshold is crossed.
     */
    private boolean isShowTop;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept across calls, so views are looked up and listeners attached only the
        // first time; later calls reuse the same list and adapter.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_topic_list, container, false);
            initView(rootView);
            setListener();
        }
        //缓存的rootView需要判断是否已经被加载过parent,如果有parent需要从parent删除，要不然会发生这个rootView已经有parent的错误。
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        isPrepared = true;
        return rootView;
    }

    @Override
    protected void initView(View view) {
        listView = (LoadMoreListView) view.findViewById(R.id.fragment_topic_list);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.fragment_topic_list_refresh);
        footUpdate = new com.zennovia.client.view.LoadMoreFooter();
        footUpdate.setup(listView, LayoutInflater.from(getActivity()), this);
        topImageView = (ImageView) view.findViewById(R.id.fragment_topic_top_img);
    }

    @Override
    protected void setListener() {
        listView.setLoadMoreListener(this);
        refreshLayout.setOnRefreshListener(this);
        topImageView.setOnClickListener(this);
        listView.setMyScrollListener(this);
    }

    @Override
    protected void progressLogic() {
        if (isPrepared) {
            isPrepared = false;
            // Fetches only when nothing is loaded yet, so a view that already holds items is not
            // reloaded.
            if (allData == null || allData.size() == 0) {
                getDataFromServer();
            }
        }
    }

    @Override
    protected void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.fragment_topic_top_img:
                listView.setSelection(0);
                break;
        }
    }

    @Override
    public void loadMore() {
        if (!isLoading) {
            // The page advances before the request, and the failure paths step it back. Example:
            // pageNum 2 becomes 3, the request fails, it returns to 2, and the next loadMore asks
            // for page 3 again.
            pageNum++;
            getDataFromServer();
        }
    }

    @Override
    public void onRefresh() {
        if (!isLoading) {
            pageNum = 1;
            // With adapter cleared, setData treats the reply as a fresh first page: it replaces
            // allData and sets a new adapter instead of appending.
            adapter = null;
            getDataFromServer();
        }
    }

    //获取服务器数据
    private void getDataFromServer() {
        // Set before the request so that loadMore and onRefresh calls arriving meanwhile are
        // ignored until onFinish.
        isLoading = true;
        RequestParams params = new RequestParams();
        params.put("pageNum", pageNum);
        String sig = NetworkUtils.getNonce();
        ApiClient.request("http://api.sample.example/version4.0/topic/listByHot.php" + getSigString(sig), params, sig, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Never goes below 1, so a failed first page is retried as page 1.
                if (pageNum > 1) {
                    pageNum--;
                }
                footUpdate.showError();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    // A parse error or a null info throws here; the footer shows an error and the
                    // list stays as it was.
                    ResultInfo info = JSON.parseObject(responseString, ResultInfo.class);
                    if (info.isSuccess()) {
                        data = JSON.parseArray(info.getData(), ContentInfo.class);
                        setData();
                    } else {
                        ToastUtils.show(getActivity(), info.getErrorMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (pageNum > 1) {
                        pageNum--;
                    }
                    footUpdate.showError();
                }
            }

            @Override
            public void onFinish() {
                // onFinish runs after either onSuccess or onFailure, so the loading flag and the
                // refresh spinner are reset on every outcome.
                super.onFinish();
                isLoading = false;
                refreshLayout.setRefreshing(false);
            }
        });
    }

    //设置数据
    private void setData() {
        // An empty page with allData already set means earlier pages exist, so footUpdate.showEnd() is
        // called rather than footUpdate.showError().
        if (data == null || data.size() == 0) {
            if (allData != null) {
                footUpdate.showEnd();
            } else {
                footUpdate.showError();
            }
        } else {
            // With no adapter (first load or after onRefresh), the page itself becomes allData and
            // goes to a new adapter. Later pages are appended to allData and the adapter is told
            // to redraw.
            if (adapter == null) {
                allData = data;
                adapter = new TopicListAdapter(getActivity(), allData, false, true);
                listView.setAdapter(adapter);
                // Each non-empty page puts the footer back to showLoading, so the end or error
                // footer appears only after an empty or failed page.
                footUpdate.showLoading();
            } else {
                allData.addAll(data);
                adapter.notifyDataSetChanged();
                footUpdate.showLoading();
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The button shows once the first visible row is past 10 and hides below 10. At exactly 10
        // neither branch runs, so it keeps its state: row 11 shows it, row 10 leaves it shown, row
        // 9 hides it.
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
