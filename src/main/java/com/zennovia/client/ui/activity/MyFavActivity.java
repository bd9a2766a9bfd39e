/*
 * Shows the collected-content counts for the user whose uid arrives under EXTRA_ID; without a uid
 * the screen toasts and closes. Every load, initial or pull-to-refresh, posts the uid and parses
 * the response's data field into one ContainInfo. It then replaces the RecyclerView adapter with a
 * new MyFavAdapter. onFinish stops the refresh spinner however the request ends.
 */
package com.zennovia.client.ui.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zennovia.client.R;
import com.zennovia.client.adapter.MyFavAdapter;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.model.ContainInfo;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.utils.ToastUtils;

import cz.msebera.android.httpclient.Header;

public class MyFavActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener{
    /**
     * Intent key for the user id; getIntentData finishes the activity when it is missing or empty.
     */
    public static final String EXTRA_ID = "extra_id";
    private static final String TAG = MyFavActivity.class.getSimpleName();
    private View backView;
    private TextView titleTextView;
    private RecyclerView recyclerView;
    private String uid;
    private SwipeRefreshLayout refreshLayout;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_my_fav;
    }

    @Override
    protected void initView() {
        titleTextView = (TextView) findViewById(R.id.title_bar_title_tx);
        backView = findViewById(R.id.title_bar_back_view);
        recyclerView = (RecyclerView) findViewById(R.id.fav_recyclerView);
        // The RecyclerView needs a layout manager before it can show the adapter's items.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.fav_refresh);
    }

    @Override
    protected void setListener() {
        backView.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    protected void progressLogic() {
        titleTextView.setText("收录");
        getIntentData();
    }



    @Override
    protected void onClickEvent(View v) {
        switch(v.getId()){
            case R.id.title_bar_back_view:
                finish();
                break;
        }
    }

    @Override
    public void onRefresh() {
        // No in-flight guard here: each swipe starts a request, and every successful response
        // installs a new adapter.
        getDataFromServer();
    }

    private void getIntentData(){
        uid = getIntent().getStringExtra(EXTRA_ID);
        if(!TextUtils.isEmpty(uid)){
            getDataFromServer();
        }else{
            ToastUtils.showToast(this,"参数错误");
            // The activity closes right after the toast, so no request is made.
            finish();
        }
    }

    private void getDataFromServer() {
        RequestParams params = new RequestParams();
        params.put("uid", uid);
        ApiClient.post("https://api5.example/version5.0/contain/countsByUid.php", params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int arg0, Header[] arg1, String arg2) {
                try {
                    ResultInfo info = JSON.parseObject(arg2, ResultInfo.class);
                    if (info.isSuccess()) {
                        // The data field is parsed as a single ContainInfo object, not a list.
                        ContainInfo allInfo = JSON.parseObject(info.getData(),ContainInfo.class);
                        // The uid is handed to the adapter along with the counts.
                        MyFavAdapter adapter = new MyFavAdapter(MyFavActivity.this,allInfo,uid);
                        recyclerView.setAdapter(adapter);
                    }else{
                        ToastUtils.showToast(MyFavActivity.this,info.getErrorMsg());
                    }
                } catch (Exception e) {
                    // Parse errors are only printed; onFinish still stops the spinner.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, String arg2,
                                  Throwable arg3) {
                // Network failures leave the current adapter in place and only show a toast.
                ToastUtils.showToast(MyFavActivity.this,"网络错误");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                refreshLayout.setRefreshing(false);
            }

        });
    }
}
