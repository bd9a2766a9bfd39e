/*
 * Shows the message-box summary screen, refreshed from the server each time the screen resumes. A
 * successful fetch parses a MessageBoxInfo and binds it to the list through a new MessageAdapter.
 * Each resume also clears the new-message state: the unread count in preferences, the posted
 * notification and the broadcast flag. A boolean preference marks whether this screen is in the
 * foreground; onResume sets it true, and onPause and onDestroy set it false. Pull-to-refresh
 * repeats the same fetch, and the request's onFinish stops the spinner whether the call succeeded
 * or failed.
 */
package com.zennovia.client.ui.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zennovia.client.R;
import com.zennovia.client.adapter.MessageAdapter;
import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.model.MessageBoxInfo;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.utils.PreferenceUtils;
import com.zennovia.client.utils.ToastUtils;

import cz.msebera.android.httpclient.Header;

/**
 * 消息中心
 */
public class MessageActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    private View backView;
    private TextView titleTextView;
    private SwipeRefreshLayout refreshLayout;
    private ListView listView;
    /**
     * Replaced on every successful, non-null parse; it is only read to build the adapter.
     */
    private MessageBoxInfo messageBoxInfo;
    private NotificationManager notificationManager;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_message;
    }

    @Override
    protected void initView() {
        listView = (ListView) findViewById(R.id.message_list);
        backView = findViewById(R.id.title_bar_back_view);
        titleTextView = (TextView) findViewById(R.id.title_bar_title_tx);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.message_refresh);
        // Taken from the application context rather than this activity; it is only used to cancel
        // the notification in onResume.
        notificationManager = (NotificationManager) GlobalApp.mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    protected void setListener() {
        backView.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    protected void progressLogic() {
        titleTextView.setText("消息中心");
    }

    @Override
    protected void onClickEvent(View v) {
        switch (v.getId()){
            case R.id.title_bar_back_view:
                // Tells receivers registered for this action that the user is leaving the message
                // centre, then closes the screen.
                Intent mIntent = new Intent();
                mIntent.setAction("new_notice_subscribe_message");
                sendBroadcast(mIntent);
                finish();
                break;
        }
    }

    @Override
    public void onRefresh() {
        // There is no loading guard here, so each pull starts a fresh request.
        getDataFromServer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first show, which is why progressLogic does not
        // fetch.
        getDataFromServer();
        PreferenceUtils.putBoolean("com.zennovia.client.at.message.center", true);
        // Removes the notification posted under id 24 through this same NotificationManager
        // service.
        notificationManager.cancel(24);
        // The unread count is zeroed before sendBoxMessage(false), so listeners woken by the
        // broadcast read a count of 0.
        PreferenceUtils.putInt("com.zennovia.client.new.message.count", 0);
        sendBoxMessage(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PreferenceUtils.putBoolean("com.zennovia.client.at.message.center", false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PreferenceUtils.putBoolean("com.zennovia.client.at.message.center", false);
    }

    /**
     * Broadcasts "new_message" with the hasNew extra and stores the same flag in preferences.
     * Receivers that are live now and code that reads the flag later therefore see the same value.
     */
    private void sendBoxMessage(boolean has){
        Intent intent = new Intent();
        intent.setAction("new_message");
        intent.putExtra("hasNew", has);
        GlobalApp.mContext.sendBroadcast(intent);
        PreferenceUtils.putBoolean("com.zennovia.client.new.message", has);
    }

    private void getDataFromServer() {
        RequestParams params = new RequestParams();
        // The counts request sends no parameters.
        ApiClient.get("http://api5.service.example/version5.0/messagebox/counts.php", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                try {
                    ResultInfo resultInfo = JSON.parseObject(s, ResultInfo.class);
                    if (resultInfo.isSuccess()) {
                        messageBoxInfo = JSON.parseObject(resultInfo.getData(), MessageBoxInfo.class);
                        // A body that parses to null leaves the previous adapter in place.
                        if (messageBoxInfo != null){
                            listView.setAdapter(new MessageAdapter(MessageActivity.this,messageBoxInfo));
                        }
                    } else {
                        ToastUtils.show(MessageActivity.this, resultInfo.getErrorMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish runs after both success and failure, so the spinner is always stopped.
                refreshLayout.setRefreshing(false);
            }
        });
    }
}
