/*
 * Shows a list of the newest topics with pull-to-refresh, load-more and a back-to-top button.
 * Paging uses a sort-id cursor rather than a page number. progressLogic, loadMore and onRefresh
 * each call getDataFromServer, which sends the cursor as minId. The callback parses the reply and
 * passes it to setData, which either starts a new adapter or appends to allData. loadMore computes
 * the cursor from the tail of allData, so paging depends on the items already shown, and it and
 * onRefresh do nothing while isLoading is set.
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

public class TopicNewFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener, LoadMore {
    private static final String TAG = TopicHotFragment.class.getSimpleName();

    /**
     * Starts true, so loadMore and onRefresh are ignored until the first request's onFinish clears
     * it.
     */
    private boolean isLoading = true;
    private LoadMoreListView listView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Cursor sent as minId. It is unset before any loadMore, "" after onRefresh, and otherwise a
     * sort id taken from the end of allData.
     */
    private String id;
    private TopicListAdapter adapter;
    private List<ContentInfo> data;
    private List<ContentInfo> allData;
    private ImageView topImageView;
    private boolean isShowTop;
    private boolean isPrepared;
    private View rootView;
    private com.zennovia.client.view.LoadMoreFooter footUpdate;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is cached, so views are looked up and listeners attached only on the first
        // call.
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
            // Loads only when the list is still empty, so recreating the view keeps the items
            // already fetched.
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
            // Uses the last item's sortid unless that item has a nonzero isTag, in which case the
            // item before it is used. Example: [A(isTag 0), B(isTag 1)] gives A's sortid. A single
            // tagged item leaves id unchanged.
            if (allData != null && allData.size() > 0) {
                if (allData.get(allData.size() - 1).getIsTag() == 0) {
                    id = allData.get(allData.size() - 1).getSortid();
                } else if (allData.size() > 1) {
                    id = allData.get(allData.size() - 2).getSortid();
                }
            }
            // Also runs when allData is empty, sending whatever id already holds.
            getDataFromServer();
        }
    }

    @Override
    public void onRefresh() {
        if (!isLoading) {
            // Clearing the cursor and the adapter makes the reply load as a fresh first page that
            // replaces allData.
            id = "";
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
        params.put("minId", id);
        String sig = NetworkUtils.getNonce();
        ApiClient.request("http://api.sample.example/version4.0/topic/listByNew.php" + getSigString(sig), params, sig, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // No cursor rollback is needed here, because loadMore recomputes id from allData
                // on the next call.
                footUpdate.showError();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    // A parse failure or a null info throws and shows the error footer. Existing
                    // items are kept.
                    ResultInfo info = JSON.parseObject(responseString, ResultInfo.class);
                    if (info.isSuccess()) {
                        data = JSON.parseArray(info.getData(), ContentInfo.class);
                        setData();
                    } else {
                        ToastUtils.show(getActivity(), info.getErrorMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    footUpdate.showError();
                }
            }

            @Override
            public void onFinish() {
                // Runs after success or failure, so the loading flag and the refresh spinner are
                // reset either way.
                super.onFinish();
                isLoading = false;
                refreshLayout.setRefreshing(false);
            }
        });
    }

    //设置获取数据
    private void setData() {
        // With allData already set, an empty page calls footUpdate.showEnd(). Otherwise it calls
        // footUpdate.showError().
        if (data == null || data.size() == 0) {
            if (allData != null) {
                footUpdate.showEnd();
            } else {
                footUpdate.showError();
            }
        } else {
            // With no adapter (first load or after onRefresh), the page becomes allData for a new
            // adapter. Otherwise the page is appended to allData and the adapter redraws.
            if (adapter == null) {
                allData = data;
                adapter = new TopicListAdapter(getActivity(), allData, false, false);
                listView.setAdapter(adapter);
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
        // At firstVisibleItem exactly 10 neither branch runs, so the button keeps its current
        // state. It shows from row 11 and hides from row 9.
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
