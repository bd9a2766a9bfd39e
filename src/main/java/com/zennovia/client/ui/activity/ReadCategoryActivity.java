/*
 * Loads the list of reading categories at start and again on each pull-to-refresh, and shows them
 * in a vertical RecyclerView. getCategory sends a request without parameters. On success, a
 * non-empty parsed list gets a new adapter, and onFinish stops the refresh spinner. Each refresh
 * gesture calls getCategory directly.
 */
package com.zennovia.client.ui.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zennovia.client.R;
import com.zennovia.client.adapter.ReadCategoryAdapter;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.model.ReadCategoryInfo;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.utils.NetworkUtils;
import com.zennovia.client.utils.ToastUtils;

import cz.msebera.android.httpclient.Header;

import java.util.List;

public class ReadCategoryActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener{
    private static final String TAG =ReadCategoryActivity.class.getSimpleName();
    private View backView;
    private RecyclerView recyclerView;
    private List<ReadCategoryInfo> data;
    private ReadCategoryAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private TextView titleTextView;
    @Override
    protected int getLayoutResource() {
        return R.layout.activity_read_category;
    }

    @Override
    protected void initView() {
        recyclerView= (RecyclerView) findViewById(R.id.read_category_recyclerView);
        // Without a layout manager the RecyclerView lays out no rows; this one stacks them
        // vertically.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        backView=findViewById(R.id.title_bar_back_view);
        refreshLayout= (SwipeRefreshLayout) findViewById(R.id.read_category_refresh);
        titleTextView= (TextView) findViewById(R.id.title_bar_title_tx);
    }

    @Override
    protected void setListener() {
        backView.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);

    }

    @Override
    protected void progressLogic() {
        titleTextView.setText("分类");
        getCategory();
    }

    @Override
    protected void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.title_bar_back_view:
                finish();
                break;
        }

    }
    //获取数据
    private void getCategory(){
        // The request has no parameters, so the first load and every refresh send the same call.
        RequestParams params=new RequestParams();
        NetworkUtils.checkNetwork();
        ApiClient.get("https://api.service.example/version5.0/read/typeInfos.php", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultInfo resultInfo= JSON.parseObject(responseString, ResultInfo.class);
                    if (resultInfo.isSuccess()){
                        data= JSON.parseArray(resultInfo.getData(), ReadCategoryInfo.class);
                        // A null or empty list leaves the previous adapter in place, so a refresh
                        // that returns nothing keeps the old categories on screen.
                        if (data!=null&&data.size()>0){
                            // Each successful load builds a new adapter instead of updating the
                            // old one, so the whole list is replaced.
                            adapter=new ReadCategoryAdapter(ReadCategoryActivity.this,data);
                            recyclerView.setAdapter(adapter);
                        }
                    }else {
                        // A failure reported by the server shows its message and keeps the current
                        // list.
                        ToastUtils.showToast(ReadCategoryActivity.this,resultInfo.getErrorMsg());
                    }
                } catch (Exception e) {
                    // A parse error is only printed; the current list is kept.
                    e.printStackTrace();
                }

            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish follows both success and failure, so the refresh spinner is stopped
                // after every request.
                refreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onRefresh() {
        getCategory();
    }
}
