/*
 * Shows a user's posts in a paged list hosted by MyCafeActivity and keeps the adapter told which
 * song is playing. The root view is inflated once and reused. After each onCreateView,
 * progressLogic reads the uid argument and fetches the first page only when nothing is loaded.
 * getDataFromServer sends uid and an optional minId cursor; setData binds a new adapter for the
 * first non-empty page, appends later pages, and stops paging on an empty page. A receiver for
 * playback start and stop actions, registered once the first page arrives, updates the adapter's
 * song id.
 */
package com.zennovia.client.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zennovia.client.R;
import com.zennovia.client.adapter.CafeTimeFlowAdapter;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.model.FeedItemInfo;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.ui.activity.MyCafeActivity;
import com.zennovia.client.view.LoadMore;
import com.zennovia.client.view.LoadMoreListView;
import com.zennovia.client.utils.NetworkUtils;
import com.zennovia.client.utils.ToastUtils;

import cz.msebera.android.httpclient.Header;

import java.util.List;

public class CafeTimeFlowFragment extends BaseFragment implements LoadMore {
    private static final String TAG = CafeTimeFlowFragment.class.getSimpleName();
    private LoadMoreListView listView;
    private String uid;
    private View rootView;
    private boolean isPrepared;
    private String id;
    /**
     * True from creation until the first request finishes, and again during every later request.
     */
    private boolean isLoading = true;
    /**
     * Starts false, so loadMore does nothing until a first non-empty page sets it to true.
     */
    private boolean hasMore;
    private com.zennovia.client.view.LoadMoreFooter footUpdate;
    private List<FeedItemInfo> data;
    private List<FeedItemInfo> allData;
    private CafeTimeFlowAdapter adapter;
    /**
     * The value handed to the adapter when playback stops.
     */
    private long songId = -1L;
    private MyBroadcastReceiver myBroadcastReceiver;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_cafe_time_flow, container, false);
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
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.include_cafe_header_empty,null);
        listView = (LoadMoreListView) view.findViewById(R.id.fragment_cafe_time_flow_list);
        listView.addHeaderView(headerView);
        footUpdate = new com.zennovia.client.view.LoadMoreFooter();
        footUpdate.setup(listView, LayoutInflater.from(getActivity()),this);
    }

    @Override
    protected void setListener() {
        listView.setLoadMoreListener(this);
        listView.setMyScrollListener(onScrollListener);

    }

    @Override
    protected void progressLogic() {
        if (isPrepared) {
            isPrepared = false;
            // uid is re-read from the arguments on every prepared pass, but a fetch happens only
            // while no data is loaded.
            uid = (String) getArguments().get("extra_id");
            if (allData == null || allData.size() == 0) {
                getDataFromServer();
            }
        }
    }

    @Override
    protected void onClickEvent(View v) {

    }

    @Override
    public void loadMore() {
        if (isLoading || !hasMore) {
            return;
        }
        // At least one loaded item is needed to form the cursor; with none, nothing is requested.
        if (allData != null && allData.size() > 0) {
            id = allData.get(allData.size() - 1).getId();
        } else {
            return;
        }
        getDataFromServer();
    }

    private void getDataFromServer() {
        isLoading = true;
        String nonce = NetworkUtils.getNonce();
        RequestParams params = new RequestParams();
        params.put("uid",uid);
        if (!TextUtils.isEmpty(id)) {
            params.put("minId", id);
        }
        // The same nonce is used both for the signature suffix and as a request argument.
        ApiClient.request("http://api.service.example/version4.0/space/listOfUserPost.php" + getSigString(nonce), params, nonce, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                if (getActivity() != null) {
                    ToastUtils.show(getActivity(), "加载失败");
                }
                footUpdate.showError();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                // Parse errors, including a null resultInfo, are caught and printed, and the list
                // is left as it was.
                try {
                    ResultInfo resultInfo = JSON.parseObject(response,ResultInfo.class);
                    if (resultInfo.isSuccess()) {
                        data = JSON.parseArray(resultInfo.getData(), FeedItemInfo.class);
                        setData();
                    }else{
                        ToastUtils.show(getActivity(),resultInfo.getErrorMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after success or failure, which lets loadMore run again.
                isLoading = false;
            }
        });
    }

    private void setData() {
        if (data == null || data.size() == 0) {
            if (allData != null) {
                hasMore = false;
                footUpdate.showEnd();
            } else {
                hasMore = false;
                //没有内容显示
                listView.setAdapter(null);
                footUpdate.showEnd();
            }
        } else {
            if (adapter == null){
                // The only place where hasMore becomes true, which enables loadMore.
                hasMore = true;
                allData = data;
                adapter = new CafeTimeFlowAdapter(getActivity(),allData,1);
                listView.setAdapter(adapter);
                footUpdate.showLoading();
                // The player receiver is registered only after the adapter exists, because
                // onReceive calls methods on the adapter.
                registerBroadcast();
            }else{
                allData.addAll(data);
                adapter.notifyDataSetChanged();
                footUpdate.showLoading();
            }
        }
    }

    private class MyBroadcastReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // On start, the current song's id is read from the shared queue and passed to the
            // adapter, which then redraws.
            if (action.equals("xiami_broadcast_state_start")){
                long id = com.zennovia.client.player.SongQueue.getInstance().getCurrentSong().getSongId();
                adapter.setSongId(id);
                adapter.notifyDataSetChanged();
            }
            // On stop, the adapter receives -1 and redraws.
            if (action.equals("xiami_broadcast_state_stop")){
                songId = -1L;
                adapter.setSongId(songId);
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void registerBroadcast(){
        // The null check keeps registration to one per fragment instance.
        if (myBroadcastReceiver == null){
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("xiami_broadcast_state_start");
            intentFilter.addAction("xiami_broadcast_state_stop");
            myBroadcastReceiver = new MyBroadcastReceiver();
            getActivity().registerReceiver(myBroadcastReceiver,intentFilter);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (myBroadcastReceiver != null){
            // A receiver is present only if setData registered one.
            getActivity().unregisterReceiver(myBroadcastReceiver);
            myBroadcastReceiver = null;
        }
    }

    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            View event = listView.getChildAt(0);
            if (event != null) {
                int positon = listView.getFirstVisiblePosition();
                int top =  event.getTop();
                // Estimates the scroll distance. For example, position 1 with child height 120,
                // list height 700 and a top of -10 gives 700 + 120 + 10 = 830, and its absolute
                // value is sent to the host's scroll method.
                int downY = 0;
                if (positon >= 1){
                    downY = listView.getHeight();
                }
                downY += event.getHeight() * positon;
                downY += -top;
                ((MyCafeActivity)getActivity()).scroll(Math.abs(downY));
            }
        }
    };
}
