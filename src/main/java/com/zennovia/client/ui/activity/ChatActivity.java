/*
 * Shows the conversation with one user, whose uid comes from EXTRA_UID. Swipe-refresh pages in
 * older messages. A send or a matching broadcast adds newer ones. loadMessages is the single
 * fetch; it sends offset, limit, lastContentId and loadMode ("history" or "latest"). The returned
 * page is reversed and deduplicated by content id in appendMessages. showMessages then puts a
 * history batch at the top of messages or a latest batch at the bottom. progressLogic registers
 * the broadcast receiver and reads the extras. onResume starts the first load while nothing is
 * shown. onDestroy unregisters the receiver and clears the at-chat preference.
 */
package com.zennovia.client.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.TextHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zennovia.client.R;
import com.zennovia.client.adapter.ChatAdapter;
import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.util.ActivityNavigator;
import com.zennovia.client.model.ChatInfo;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.view.LoadMoreListView;
import com.zennovia.client.utils.LogUtil;
import com.zennovia.client.utils.PreferenceUtils;
import com.zennovia.client.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cz.msebera.android.httpclient.Header;

public class ChatActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = ChatActivity.class.getSimpleName();

    private SwipeRefreshLayout refreshView;
    private TextView sendButton;
    private LoadMoreListView messageListView;
    private EditText inputEdit;

    /**
     * Holds the batch that appendMessages produced from its last call; showMessages reads it.
     */
    private List<ChatInfo> newMessages;
    /**
     * The list that backs chatAdapter; the first batch shown becomes this list.
     */
    private List<ChatInfo> messages;
    private MessageReceiver messageReceiver;

    //begin 消息
    private List<ChatInfo> historyList;
    private String withUid;
    /**
     * Set true by any non-empty page and false by a history page shorter than pageSize; onRefresh
     * pages further only while it is true.
     */
    private boolean hasMore;


    /**
     * Content ids of every message accepted so far; used to drop repeats.
     */
    private List<String> contentIds;

    //end

    private ChatAdapter chatAdapter;

    /**
     * Sent as start; onRefresh advances it by pageSize (0, 10, 20, ...).
     */
    private int offset = 0;
    private int pageSize = 10;
    private boolean loading;
    private int loadedCount;
    public final static String EXTRA_UID = "uid";
    public final static String EXTRA_NAME = "name";
    private final static String PARAM_START = "start";
    private final static String PARAM_LIMIT = "limit";

    @Override
    protected int getLayoutResource() {
        return R.layout.act_chat_layout;
    }

    @Override
    protected void initView() {
        refreshView = (SwipeRefreshLayout) findViewById(R.id.chat_refresh_view);
        messageListView = (LoadMoreListView) findViewById(R.id.chat_list);

        sendButton = (TextView) findViewById(R.id.chat_send_tx);
        inputEdit = (EditText) findViewById(R.id.chat_edt);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void setListener() {
        sendButton.setOnClickListener(this);
        refreshView.setOnRefreshListener(this);
    }

    @Override
    protected void progressLogic() {
        registerReceiver2();
        parseIntentExtras();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(ChatActivity.this);
    }

    @Override
    protected void onClickEvent(View v) {
        switch (v.getId()){
            case R.id.chat_send_tx:
                sendMessage();
                break;
        }
    }


    private void parseIntentExtras() {
        Intent intent = this.getIntent();
        // Without extras, withUid stays null and the title is left unchanged.
        if (intent.getExtras() != null) {
            withUid = intent.getExtras().getString(EXTRA_UID);
            String name = intent.getExtras().getString(EXTRA_NAME);
            getSupportActionBar().setTitle(name);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(ChatActivity.this);
        // True while this screen is resumed or paused; onDestroy sets it back to false.
        PreferenceUtils.putBoolean("com.zennovia.client.at.chat", true);
        // Loads only while nothing is shown, so returning to the screen does not reload the
        // history.
        if (messages == null || messages.size() == 0) {
            loadMessages();
        }
    }


    /**
     * Chooses both the server's mod parameter and whether showMessages prepends (history) or
     * appends (latest).
     */
    private String loadMode = "history";
    /**
     * Empty on the first load. Set to the oldest shown message id on refresh, or to the last
     * recorded message id from the other user on a broadcast.
     */
    private String lastContentId = "";
    /**
     * Ids of messages with myself == 0 (from the other user), in arrival order, without repeats.
     */
    private List<String> friendContentIds;

    private void loadMessages() {
        RequestParams params = new RequestParams();
        params.put(PARAM_START, offset + "");
        params.put(PARAM_LIMIT, pageSize + "");
        params.put("auth", GlobalApp.mApp.getUserInfo().getAuth());
        params.put("withuid", withUid);
        params.put("contentid", lastContentId);
        params.put("mod", loadMode);
        // The mode is captured when the request is made and restored on success. If sendMessage or
        // the receiver changed loadMode in between, this page is still placed by its own mode.
        final String mode = loadMode;

        ApiClient.request("http://api2.app.example/messagebox/message_history", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                loadMode = mode;
                ResultInfo result = null;
                try {
                    result = JSON.parseObject(content, ResultInfo.class);
                    if (result.isSuccess()) {
                        historyList = JSON.parseArray(result.getData(), ChatInfo.class);
                        if (historyList.size() > 0) {
                            hasMore = true;

                            // The page is reversed in place before it is deduplicated, so the
                            // block added to messages is in the reverse of the server's order.
                            Collections.reverse(historyList);
                            LogUtil.debug(TAG, historyList.size() + "");
                            appendMessages(historyList);
                        }

                        // Only history loads decide whether older pages remain. Example: with
                        // pageSize 10, a page of 7 sets hasMore false, so the next refresh just
                        // stops the spinner.
                        if (loadMode.equals("history")) {
                            if (historyList.size() < pageSize) {
                                hasMore = false;
                                refreshView.setRefreshing(false);
                            } else {
                                refreshView.setRefreshing(false);
                            }
                        }

                    } else {
                        ToastUtils.show(ChatActivity.this, result.getErrorMsg());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    refreshView.setRefreshing(false);
                    ToastUtils.show(ChatActivity.this, "加载失败");
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
                refreshView.setRefreshing(false);
                ToastUtils.show(ChatActivity.this, "加载失败");
            }

            @Override
            public void onStart() {
                super.onStart();

            }

            @Override
            public void onFinish() {
                super.onFinish();

            }
        });
    }


    /**
     * A message is accepted only if its content id is not already in contentIds, so overlapping
     * pages and refetches add nothing twice.
     */
    private void appendMessages(List<ChatInfo> messageInfo) {
        if (contentIds == null) {
            contentIds = new ArrayList<String>();
        }

        if (friendContentIds == null) {
            friendContentIds = new ArrayList<String>();
        }

        newMessages = new ArrayList<ChatInfo>();
        for (ChatInfo info : messageInfo) {
            String contentId = info.getContentid();
            if (!contentIds.contains(contentId)) {
                newMessages.add(info);
                contentIds.add(contentId);
            } else {
                LogUtil.debug(TAG, "有重复的聊天记录");
            }

            // Messages from the other user are tracked on their own, even when already seen, so
            // the receiver can use the newest one as its anchor.
            if (info.getMyself() == 0) {
                if (!friendContentIds.contains(contentId)) {
                    friendContentIds.add(contentId);
                    LogUtil.debug(TAG, friendContentIds.size() + "");
                } else {
                    LogUtil.debug(TAG, "有重复的好友聊天记录");
                }
            }
        }

        // If every message was a repeat, the list is left untouched.
        if (newMessages.size() > 0)
            showMessages();
    }


    private void showMessages() {

        // The first batch becomes the backing list, and ALWAYS_SCROLL keeps the view at the newest
        // message at the bottom.
        if (chatAdapter == null) {
            messages = newMessages;
            chatAdapter = new ChatAdapter(ChatActivity.this, messages);
            messageListView.setAdapter(chatAdapter);
            refreshView.setRefreshing(false);
            messageListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);

        } else {
            // Normal transcript mode stops the view from jumping to the bottom when older messages
            // are added above.
            messageListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
            if (loadMode.equals("history")) {
                messages.addAll(0, newMessages);
                chatAdapter.notifyDataSetChanged();
                if (newMessages.size() > 1) {
                    // setSelection puts that row at the top. Example: 10 messages prepended gives
                    // selection 9, so the newest of the older block sits just above the previously
                    // first message.
                    messageListView.setSelection(newMessages.size() - 1);
                } else {//服务器返回消息数小于2条时
                    // With one new message, size - 1 is also 0.
                    messageListView.setSelection(0);
                }

            } else {
                messages.addAll(newMessages);
                chatAdapter.notifyDataSetChanged();
                // A latest batch scrolls so the last message is shown.
                messageListView.setSelection(messages.size() - 1);
            }
            refreshView.setRefreshing(false);
        }
    }

    /**
     * 发信息
     */
    private void sendMessage() {
        // The button stays disabled until onFinish, which runs after success or failure, so one
        // tap sends once.
        sendButton.setEnabled(false);
        RequestParams params = new RequestParams();
        params.put("auth", GlobalApp.mApp.getUserInfo().getAuth());
        params.put("withuid", withUid);
        params.put("content", inputEdit.getText().toString());

        ApiClient.request("http://api2.app.example/message/add", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                LogUtil.debug(TAG, content);
                ResultInfo result = null;
                try {
                    result = JSON.parseObject(content, ResultInfo.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A response that cannot be parsed is dropped silently; onFinish still enables the
                // button again.
                if (result == null) {
                    return;
                }
                if (result.isSuccess()) {
                    // The sent message, returned in data as a ChatInfo, goes through
                    // appendMessages in latest mode, so it lands at the bottom.
                    loadMode = "latest";
                    inputEdit.setText("");

                    ChatInfo chatInfo = JSON.parseObject(result.getData(), ChatInfo.class);
                    // Passing it through appendMessages records its content id, so a later fetch
                    // that returns it again does not show it twice.
                    newMessages = new ArrayList<ChatInfo>();
                    newMessages.add(chatInfo);
                    appendMessages(newMessages);

                } else {
                    ToastUtils.show(ChatActivity.this, result.getErrorMsg());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {

            }


            @Override
            public void onFinish() {
                super.onFinish();
                sendButton.setEnabled(true);
            }
        });
    }

    @Override
    public void onRefresh() {
        if (hasMore) {
            // messages.get(0) is the oldest message shown; its id and the increased offset are
            // both sent with the history request.
            lastContentId = messages.get(0).getContentid();
            offset += pageSize;
            loadMode = "history";
            loadMessages();
        } else {
            refreshView.setRefreshing(false);
        }
    }


    private class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reacts only to chat broadcasts whose uid extra equals this conversation's withUid;
            // the extra must be present.
            if (intent.getAction().equals("com.zennovia.chat") && intent.getExtras().getString("uid").equals(withUid)) {
                //有新消息
                loadMode = "latest";

                LogUtil.debug(TAG, withUid);

                if ((friendContentIds != null) && (friendContentIds.size() > 0)) {
                    // With no message from the other user recorded yet, lastContentId keeps its
                    // earlier value.
                    lastContentId = friendContentIds.get(friendContentIds.size() - 1);
                }
                LogUtil.debug(TAG, lastContentId);

                loadMessages();
            }
        }
    }

    /**
     * Registered in progressLogic and unregistered in onDestroy, so the receiver lives for the
     * whole activity.
     */
    private void registerReceiver2() {
        messageReceiver = new MessageReceiver();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zennovia.chat");
        registerReceiver(messageReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PreferenceUtils.putBoolean("com.zennovia.client.at.chat", false);
        unregisterReceiver(messageReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                ActivityNavigator.finish(this);
                break;

        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            ActivityNavigator.finish(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
