/*
 * Shows the list of topics that a user has joined, paged from the server, with pull-to-refresh and
 * load-more at the list's end. The view is inflated once; each time it is created again,
 * progressLogic may run one check. When the "extra_id" argument is not the signed-in user's uid it
 * shows a placeholder and fetches nothing. Otherwise getDataFromServer posts uid and minId, and
 * setData either replaces allData with a new adapter or appends the page to allData. The isLoading
 * flag keeps one request in flight at a time, and the footer shows loading, end or error.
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
import com.zennovia.client.adapter.MyJoinTopicAdapter;
import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.model.JoinTopicInfo;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.view.LoadMore;
import com.zennovia.client.view.LoadMoreFooter;
import com.zennovia.client.view.LoadMoreListView;
import com.zennovia.client.utils.NetworkUtils;
import com.zennovia.client.utils.ToastUtils;

import cz.msebera.android.httpclient.Header;

import java.util.List;

public class MyJoinTopicFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, LoadMore {
    private static final String TAG = MyJoinTopicFragment.class.getSimpleName();
    private View rootView;
    /**
     * Set true each time onCreateView returns the view and cleared by progressLogic, so
     * progressLogic does its work at most once per view creation.
     */
    private boolean isPrepared;
    private SwipeRefreshLayout refreshLayout;
    private LoadMoreListView listView;
    private LoadMoreFooter footUpdate;
    /**
     * Holds only the last page parsed; allData is the list the adapter shows, first set to a
     * page's list and then grown by appending later pages.
     */
    private List<JoinTopicInfo> data;
    private List<JoinTopicInfo> allData;
    private View notMyselfView;
    private MyJoinTopicAdapter adapter;
    /**
     * Starts true, so loadMore and onRefresh do nothing until the first request's onFinish clears
     * it.
     */
    private boolean isLoading = true;

    private String uid;
    /**
     * Sent as minId: null before any load, "" after a refresh, otherwise the id of the last loaded
     * item.
     */
    private String id;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cached view is reused, so it is detached below from any earlier parent before being
        // returned, because a view cannot be added to a second parent.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_my_topic_list, container, false);
            initView(rootView);
            setListener();
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        isPrepared = true;
        return rootView;
    }

    @Override
    protected void initView(View view) {
        this.refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.my_topic_refresh);
        this.listView = (LoadMoreListView) view.findViewById(R.id.my_topic_list);
        this.notMyselfView = view.findViewById(R.id.my_topic_not_myself_view);

        this.footUpdate = new LoadMoreFooter();
        footUpdate.setup(listView, LayoutInflater.from(getActivity()), this);
    }

    @Override
    protected void setListener() {
        refreshLayout.setOnRefreshListener(this);
        listView.setLoadMoreListener(this);
    }

    @Override
    protected void progressLogic() {
        if (isPrepared) {
            isPrepared = false;
            uid = (String) getArguments().get("extra_id");
            // Joined topics are listed only for the signed-in user; for another uid the
            // placeholder is shown and no request is made.
            if (!TextUtils.equals(uid, GlobalApp.mApp.getUserInfo().getUid())) {
                notMyselfView.setVisibility(View.VISIBLE);
            } else {
                notMyselfView.setVisibility(View.GONE);
                // Fetches only when nothing is loaded yet, so coming back to this fragment keeps
                // the list already shown.
                if (null == allData || 0 == allData.size()) {
                    getDataFromServer();
                }
            }
        }
    }

    @Override
    protected void onClickEvent(View v) {

    }

    @Override
    public void loadMore() {
        if (!isLoading) {
            if (null != allData && allData.size() > 0) {
                // If 20 items are loaded, the 20th item's id becomes minId and the server is asked
                // for items after it.
                id = allData.get(allData.size() - 1).getId();
            }
            getDataFromServer();
        }
    }

    @Override
    public void onRefresh() {
        if (!isLoading) {
            // An empty minId asks for the first page. On success the adapter is reset so setData
            // replaces allData instead of appending to it.
            id = "";
            getDataFromServer();
        }
    }

    private void getDataFromServer() {
        isLoading = true;

        RequestParams params = new RequestParams();
        params.put("uid", uid);
        params.put("minId", id);

        NetworkUtils.showLoading();
        ApiClient.post("http://api5.service.example/version5.0/topic/listOfMyJoin.php", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                footUpdate.showError();
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                try {
                    ResultInfo info = JSON.parseObject(s, ResultInfo.class);
                    if (info.isSuccess()) {
                        data = JSON.parseArray(info.getData(), JoinTopicInfo.class);
                        // TextUtils.isEmpty is true for both null and "", so the first load and a
                        // refresh both clear the adapter.
                        if (TextUtils.isEmpty(id)) {
                            adapter = null;
                        }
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
                super.onFinish();
                // onFinish runs after both success and failure, so the flag is cleared and the
                // spinner is stopped either way.
                isLoading = false;
                refreshLayout.setRefreshing(false);
            }
        });
    }

    private void setData() {
        if (null != data && 0 != data.size()) {
            if (null == adapter) {
                allData = data;
                adapter = new MyJoinTopicAdapter(getActivity(), allData);
                listView.setAdapter(adapter);
                footUpdate.showLoading();
            } else {
                allData.addAll(data);
                adapter.notifyDataSetChanged();
                footUpdate.showLoading();
            }
        } else {
            // An empty page after earlier pages means the end of the list; an empty first page is
            // shown as an error.
            if (null != allData) {
                footUpdate.showEnd();
            } else {
                footUpdate.showError();
            }
        }
    }
}
