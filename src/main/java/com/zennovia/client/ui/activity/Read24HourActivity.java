/*
 * Shows a list of articles with pull-to-refresh and a load-more footer, paged by a cursor rather
 * than a page number. The id field holds the sortid of the last loaded item and is sent as minId,
 * and an empty id asks for the first page. loadMore takes id from allData and onRefresh clears it
 * and drops the adapter; both then call getDataFromServer. Its success handler passes the parsed
 * list to setData, which creates the adapter or appends to allData. isLoading is set before each
 * request and cleared in onFinish, so no second request starts while one is pending.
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
import com.zennovia.client.adapter.ReadListAdapter;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.model.ContentInfo;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.utils.NetworkUtils;
import com.zennovia.client.utils.ToastUtils;
import com.zennovia.client.view.LoadMore;
import com.zennovia.client.view.LoadMoreFooter;
import com.zennovia.client.view.LoadMoreListView;

import cz.msebera.android.httpclient.Header;

import java.util.List;

public class Read24HourActivity extends BaseActivity  implements SwipeRefreshLayout.OnRefreshListener , LoadMore{
    private static final String TAG =Read24HourActivity.class.getSimpleName();
    private View backView;
    private LoadMoreListView listView;
    private TextView titleTextView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Starts true so that refresh and load-more are ignored until the first request from
     * progressLogic completes.
     */
    private boolean isLoading=true;
    private ReadListAdapter adapter;
    private List<ContentInfo> data;
    private List<ContentInfo> allData;
    /**
     * An empty value means no cursor. onRefresh resets it and loadMore replaces it.
     */
    private String id="";
    private LoadMoreFooter footUpdate;
    @Override
    protected int getLayoutResource() {
        return R.layout.activity_read_24_hour;
    }

    @Override
    protected void initView() {
        listView= (LoadMoreListView) findViewById(R.id.read_24_hour_list);
        swipeRefreshLayout= (SwipeRefreshLayout) findViewById(R.id.read_24_hour_refresh);
        backView=findViewById(R.id.title_bar_back_view);
        titleTextView= (TextView) findViewById(R.id.title_bar_title_tx);
        footUpdate=new LoadMoreFooter();
        footUpdate.setup(listView, LayoutInflater.from(this), this);
    }

    @Override
    protected void setListener() {
        listView.setLoadMoreListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        backView.setOnClickListener(this);
    }

    @Override
    protected void progressLogic() {
        titleTextView.setText("24小时写作");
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
            // The cursor comes from the last loaded item. Until the adapter is set, id keeps its
            // previous value.
            if (adapter!=null&&allData!=null&&allData.size()>0){
                // The cursor is read from the loaded items, not raised ahead of the request, so a
                // failed request needs no rollback: the next loadMore reads the same last item and
                // sends the same minId.
                id=allData.get(allData.size()-1).getSortid();
            }
            getDataFromServer();
        }
    }

    @Override
    public void onRefresh() {
        if (!isLoading){
            // An empty cursor and a null adapter make setData treat the next result as the new
            // first page instead of appending it.
            id="";
            adapter=null;
            getDataFromServer();
        }
    }
    //加载数据
    private void getDataFromServer(){
        isLoading=true;

        RequestParams params=new RequestParams();
        NetworkUtils.checkNetwork();
        params.put("minId",id);
        ApiClient.get("https://api.service.example/version5.0/article/listByNew.php", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A failure leaves id and allData unchanged, so the next attempt repeats the same
                // request.
                ToastUtils.showToast(Read24HourActivity.this,"网络请求失败");
                footUpdate.showError();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultInfo resultInfo= JSON.parseObject(responseString, ResultInfo.class);
                    // A failure reported by the server only shows its message; the list and the
                    // footer stay as they were.
                    if (resultInfo.isSuccess()){
                        data= JSON.parseArray(resultInfo.getData(), ContentInfo.class);
                        setData();
                    }else {
                        ToastUtils.showToast(Read24HourActivity.this,resultInfo.getErrorMsg());
                    }
                } catch (Exception e) {
                    // A parse error is printed and the footer switches to its error state.
                    e.printStackTrace();
                    footUpdate.showError();
                }

            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after success or failure, so the refresh spinner stops and isLoading clears
                // in either case.
                swipeRefreshLayout.setRefreshing(false);
                isLoading=false;
            }
        });
    }
    //设置数据到界面
    private void setData(){
        // An empty result after earlier data means the cursor has reached the end; with no data
        // yet it is shown as an error. After a refresh allData still points to the old list, so an
        // empty first page shows the end state.
        if (data==null||data.size()==0){
            if (allData!=null){
                footUpdate.showEnd();
            }else {
                footUpdate.showError();
            }

        }else {
            if (adapter==null){
                // The first result becomes allData and is passed to the new adapter; later results
                // are appended to allData and the adapter is notified.
                allData=data;
                adapter=new ReadListAdapter(this,allData);
                listView.setAdapter(adapter);
                footUpdate.showLoading();

            }else {
                allData.addAll(data);
                adapter.notifyDataSetChanged();
                footUpdate.showLoading();
            }
        }
    }

}
