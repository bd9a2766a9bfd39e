/*
 * Shows a paged list of recommended users with pull-to-refresh and a load-more footer.
 * progressLogic requests page 1. loadMore raises pageNum and onRefresh resets it and clears the
 * adapter; both then call getDataFromServer. Its success handler parses the users into data and
 * passes them to setData, which builds the adapter over the first page or appends later pages to
 * allData. isLoading is set before each request and cleared in onFinish, so only one request runs
 * at a time.
 */
package com.zennovia.client.ui.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zennovia.client.R;
import com.zennovia.client.adapter.UserInfoAdapter;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.model.OtherUser;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.utils.NetworkUtils;
import com.zennovia.client.utils.ToastUtils;
import com.zennovia.client.view.LoadMore;
import com.zennovia.client.view.LoadMoreFooter;
import com.zennovia.client.view.LoadMoreListView;

import cz.msebera.android.httpclient.Header;

import java.util.List;

public class RecommendUserActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,LoadMore{
    private static final String TAG = RecommendUserActivity.class.getSimpleName();
    private View backView;
    private LoadMoreListView listView;
    private List<OtherUser> data;
    private List<OtherUser> allData;
    /**
     * Starts false; getDataFromServer sets it to true as soon as the first request begins.
     */
    private boolean isLoading;
    private UserInfoAdapter adapter;
    private int pageNum=1;
    private SwipeRefreshLayout refreshLayout;
    private LoadMoreFooter footUpdate;
    private TextView titleTextView;
    @Override
    protected int getLayoutResource() {
        return R.layout.activity_recommend_user;
    }

    @Override
    protected void initView() {
        titleTextView= (TextView) findViewById(R.id.title_bar_title_tx);
        backView=findViewById(R.id.title_bar_back_view);
        listView= (LoadMoreListView) findViewById(R.id.recommend_user_list);
        refreshLayout= (SwipeRefreshLayout) findViewById(R.id.recommend_user_refresh);
        footUpdate=new LoadMoreFooter();
        footUpdate.setup(listView, LayoutInflater.from(this), this);
    }

    @Override
    protected void setListener() {
        backView.setOnClickListener(this);
        listView.setLoadMoreListener(this);
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    protected void progressLogic() {
        titleTextView.setText("推荐关注");
        getDataFromServer();
    }

    @Override
    protected void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.title_bar_back_view:
                finish();
                break;
        }

    }

    @Override
    public void loadMore() {
        if (!isLoading){
            // Raised before the request; onFailure lowers it again if that page cannot be fetched.
            pageNum++;
            getDataFromServer();
        }
    }

    @Override
    public void onRefresh() {
        if (!isLoading){
            pageNum=1;
            // With a null adapter, setData treats the next result as the first page and replaces
            // allData.
            adapter=null;
            getDataFromServer();
        }
        // Runs on every refresh gesture, including one that is ignored because a request is still
        // running; onFinish also stops the spinner when a request ends.
        refreshLayout.setRefreshing(false);
    }
    //请求服务器，获取数据
    private void getDataFromServer(){
        isLoading=true;
        RequestParams params=new RequestParams();
        // Only pageNum changes between requests: after a loadMore on page 1, this sends 2.
        params.put("pageNum",pageNum);
        NetworkUtils.checkNetwork();
        ApiClient.get("https://api.service.example/version5.0/pub/interested.php", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // The page that failed is asked for again on the next load.
                if (pageNum>1){
                    pageNum--;
                }
                footUpdate.showError();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultInfo resultInfo= JSON.parseObject(responseString, ResultInfo.class);
                    // A failure reported by the server only shows its message, and pageNum keeps
                    // the value already sent.
                    if (resultInfo.isSuccess()){
                        data= JSON.parseArray(resultInfo.getData(), OtherUser.class);
                        setData();
                    }else {
                        ToastUtils.showToast(RecommendUserActivity.this,resultInfo.getErrorMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse error shows the footer's error state and, unlike onFailure, leaves
                    // pageNum at the value that was sent.
                    footUpdate.showError();
                }

            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after success or failure, so the spinner stops and isLoading clears once
                // the request is over.
                refreshLayout.setRefreshing(false);
                isLoading=false;
            }
        });
    }
    //设置数据到界面
    private void setData(){
        // An empty page after earlier pages means the list has ended; an empty result with no data
        // yet is shown as an error. A refresh does not clear allData, so an empty page 1 after a
        // refresh shows the end state.
        if (data==null||data.size()==0){
            if (allData!=null){
                footUpdate.showEnd();
            }
            else {
                footUpdate.showError();
            }
        }else {
            if (adapter==null){
                // The first page's list becomes allData and is handed to the new adapter; later
                // pages are appended to it and the adapter is notified.
                allData=data;
                adapter=new UserInfoAdapter(this,allData);
                listView.setAdapter(adapter);
                footUpdate.showLoading();
            }else {
                allData.addAll(data);
                adapter.notifyDataSetChanged();
                footUpdate.showLoading();
                // Stops the spinner for appended pages as well; onFinish does the same after every
                // request.
                refreshLayout.setRefreshing(false);
            }
        }
    }
}
