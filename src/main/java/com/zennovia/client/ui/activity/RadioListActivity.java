/*
 * Shows a paged list of radio entries with pull-to-refresh and a load-more footer. progressLogic
 * requests page 1. loadMore raises pageNum and onRefresh resets it and drops the adapter, and both
 * then call getRadioList. That method's success handler parses the response into data and passes
 * it to setData, which either builds a new adapter over the first page or appends to allData.
 * isLoading is set before each request and cleared in onFinish, so refresh and load-more cannot
 * start a second request while one is pending.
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
import com.zennovia.client.adapter.RadioListAdapter;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.model.RadioInfo;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.utils.ToastUtils;
import com.zennovia.client.view.LoadMore;
import com.zennovia.client.view.LoadMoreFooter;
import com.zennovia.client.view.LoadMoreListView;

import cz.msebera.android.httpclient.Header;

import java.util.List;

public class RadioListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener , LoadMore{
    private final static String TAG = RadioListActivity.class.getSimpleName();
    private View backView;
    private LoadMoreListView listView;
    private TextView titleTextView;
    private RadioListAdapter adapter;
    private List<RadioInfo> data;
    private List<RadioInfo> allData;
    private int pageNum=1;
    /**
     * Starts true so that load-more and refresh are ignored until the first request from
     * progressLogic has finished.
     */
    private boolean isLoading=true;
    private SwipeRefreshLayout refreshLayout;
    private LoadMoreFooter footUpdate;
    @Override
    protected int getLayoutResource() {
        return R.layout.activity_radio_list;
    }

    @Override
    protected void initView() {
        listView= (LoadMoreListView) findViewById(R.id.radio_list_list);
        backView=findViewById(R.id.title_bar_back_view);
        titleTextView= (TextView) findViewById(R.id.title_bar_title_tx);
        refreshLayout= (SwipeRefreshLayout) findViewById(R.id.radio_list_refresh);
        footUpdate=new LoadMoreFooter();
        // The footer gets this activity as its LoadMore target; the request callbacks and setData
        // switch it between its loading, end and error states.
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
        titleTextView.setText("电台");
        getRadioList();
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
            // pageNum is raised before the request and a failed request lowers it again: going
            // from page 2 to 3 and failing leaves pageNum at 2 for the next try.
            pageNum++;
            getRadioList();
        }
    }

    @Override
    public void onRefresh() {
        if (!isLoading){
            // With a null adapter, setData treats the next result as a first page and replaces
            // allData instead of appending to it.
            adapter=null;
            pageNum=1;
            getRadioList();
        }
    }
    //请求服务器，获取数据
    private void getRadioList(){
        isLoading=true;
        RequestParams params=new RequestParams();
        params.put("pageNum",pageNum);
        // sort is 2 in every request; only pageNum changes between calls.
        params.put("sort",2);
        ApiClient.get("https://api.service.example/version5.0/ting/listOfRadio.php", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Undoes the increment from loadMore; page 1 is kept because there is no lower
                // page to fall back to.
                if (pageNum>1){
                    pageNum--;
                }
                footUpdate.showError();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultInfo resultInfo= JSON.parseObject(responseString, ResultInfo.class);
                    // A response that reports failure only shows its error message, and the list
                    // and pageNum stay as they were.
                    if (resultInfo.isSuccess()){
                        data= JSON.parseArray(resultInfo.getData(), RadioInfo.class);
                        setData();
                    }else {
                        ToastUtils.showToast(RadioListActivity.this,resultInfo.getErrorMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Same rollback as in onFailure, for a body that could not be parsed or
                    // handled.
                    if (pageNum>1){
                        pageNum--;
                    }
                    footUpdate.showError();
                }

            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish follows both success and failure, so the spinner stops and isLoading
                // clears whatever the outcome.
                refreshLayout.setRefreshing(false);
                isLoading=false;
            }
        });
    }
    //设置数据到界面
    private void setData(){
        // An empty page after earlier data means the list has ended; an empty result with no data
        // yet is shown as an error. A refresh does not clear allData, so an empty page 1 after a
        // refresh shows the end state.
        if (data==null||data.size()==0){
            if (allData!=null){
                footUpdate.showEnd();
            }else {
                footUpdate.showError();
            }
        }else {
            if (adapter==null){//如果listview还未设置adapter
                // The first page's list becomes allData and is passed to the new adapter; later
                // pages are appended to allData in the else branch.
                allData=data;
                adapter=new RadioListAdapter(this,allData);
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
