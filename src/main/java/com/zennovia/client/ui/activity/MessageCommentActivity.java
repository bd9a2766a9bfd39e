/*
 * Lists comment messages page by page and lets the user reply to one of them from an input bar.
 * Paging sends the id of the last loaded item as minId: loadMore reads it from allData, while
 * onRefresh clears it and drops the adapter so setData starts a new list. isLoading and
 * refreshAfterLoading serialize requests, and a pull made during a page load runs once that load
 * finishes. The adapter feeds the reply side: replyListener stores the targeted comments and opens
 * the input bar, and setContentId records the content id. sendComment posts all of these, and
 * resetData clears them after a successful send.
 */
package com.zennovia.client.ui.activity;

import android.content.Context;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zennovia.client.R;
import com.zennovia.client.adapter.MessageCommentAdapter;
import com.zennovia.client.model.CommentInfo;
import com.zennovia.client.model.FeedItemInfo;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.ui.dialog.ProgressDialogUtil;
import com.zennovia.client.ui.popupwindow.CommentPopupWindow;
import com.zennovia.client.view.LoadMore;
import com.zennovia.client.view.LoadMoreFooter;
import com.zennovia.client.view.LoadMoreListView;
import com.zennovia.client.utils.ToastUtils;

import cz.msebera.android.httpclient.Header;

import java.util.List;

/**
 * 评论消息
 */
public class MessageCommentActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, LoadMore, MessageCommentAdapter.SetContentIdListener {

    private LoadMoreListView listView;
    private View backView;
    private TextView titleTextView;
    private SwipeRefreshLayout refreshLayout;
    private LoadMoreFooter footUpdate;
    private List<FeedItemInfo> allData; //数据
    private List<FeedItemInfo> data; // 每次请求到的数据
    /**
     * Sent as minId. It is null before the first request, "" after a refresh, and the last item's
     * id when paging.
     */
    private String id;
    /**
     * Null means the next non-empty page starts a new list instead of being appended.
     */
    private MessageCommentAdapter adapter;
    /**
     * Guards loadMore and onRefresh so that only one page request is in flight; a refresh asked
     * for meanwhile is kept in refreshAfterLoading and runs when that request ends.
     */
    private boolean isLoading; // 是否正在加载数据
    private boolean refreshAfterLoading;
    private EditText commentEditText;
    private TextView sendCountTextView;
    private ImageView sendImageView;
    private View sendView;
    /**
     * True only while the input holds 1 to 360 characters; onClickEvent uses it to gate
     * sendComment.
     */
    private boolean isEnable;
    private String contentId;
    private Handler mHandler;
    private InputMethodManager imm;
    private View commentView;
    /**
     * Set by replyListener. secondCommentInfo wins as the reply target when both are set, and
     * resetData clears both.
     */
    private CommentInfo replyCommentInfo;
    private CommentInfo secondCommentInfo;
    @Override
    protected int getLayoutResource() {
        // Reuses the shared message layout; initView expects it to also contain the comment input
        // views.
        return R.layout.activity_message;
    }

    @Override
    protected void initView() {
        listView = (LoadMoreListView) findViewById(R.id.message_list);
        backView = findViewById(R.id.title_bar_back_view);
        titleTextView = (TextView) findViewById(R.id.title_bar_title_tx);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.message_refresh);
        footUpdate = new LoadMoreFooter();
        footUpdate.setup(listView, LayoutInflater.from(this), this);

        sendCountTextView = (TextView) findViewById(R.id.message_comment_send_count_tx);
        sendImageView = (ImageView) findViewById(R.id.message_comment_send_img);
        commentEditText = (EditText) findViewById(R.id.message_comment_edit);
        sendView = findViewById(R.id.message_comment_send_layout);
        commentView = findViewById(R.id.message_comment_layout);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Bound to the looper of the thread running initView; it only delays showing the keyboard.
        mHandler = new Handler();
    }

    @Override
    protected void setListener() {
        backView.setOnClickListener(this);
        listView.setLoadMoreListener(this);
        refreshLayout.setOnRefreshListener(this);
        commentEditText.addTextChangedListener(textWatcher);
        sendView.setOnClickListener(this);
    }

    @Override
    protected void progressLogic() {
        titleTextView.setText("评论");
        // Requests the first page with id still null.
        getDataFromServer();
    }

    @Override
    protected void onClickEvent(View v) {
        switch (v.getId()){
            case R.id.title_bar_back_view:
                finish();
                break;
            case R.id.message_comment_send_layout:
                if (isEnable){// 能点击
                    sendComment();
                }else {
                    // When sending is disabled, the text is either empty or longer than 360
                    // characters; the toast tells the user which.
                    if (TextUtils.isEmpty(commentEditText.getText().toString())){
                        ToastUtils.show(this, "请先输入评论");
                    }else {
                        ToastUtils.show(this, "最多输入360个字");
                    }
                }
                break;
        }
    }

    @Override
    public void loadMore() {
        if (!isLoading) {
            if (allData != null && allData.size() > 0) {
                // For example, if the last loaded item has id "87", the next request sends
                // minId=87. If allData is empty, id keeps its previous value.
                id = allData.get(allData.size() - 1).getId();
            }
            getDataFromServer();
        }
    }

    @Override
    public void onRefresh() {
        if (!isLoading) {
            id = "";
            // Dropping the adapter makes setData replace allData. The old rows stay on screen
            // until the new page arrives.
            adapter = null;
            getDataFromServer();
        } else {
            // A pull during a load is not dropped; onFinish replays it.
            refreshAfterLoading = true;
        }
    }

    private void getDataFromServer() {
        // Set before the request is issued and cleared only in onFinish, so every path through the
        // request releases it.
        isLoading = true;
        RequestParams params = new RequestParams();
        params.put("minId", id);
        ApiClient.get("http://api5.service.example/version5.0/messagebox/comment.php", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                try {
                    ResultInfo resultInfo = JSON.parseObject(s, ResultInfo.class);
                    if (resultInfo.isSuccess()) {
                        // A JSON null or empty array yields null or an empty list, which setData
                        // treats as "no more items".
                        data = JSON.parseArray(resultInfo.getData(), FeedItemInfo.class);
                        setData();
                    } else {
                        ToastUtils.show(MessageCommentActivity.this, resultInfo.getErrorMsg());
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
                // Must be cleared before the deferred onRefresh, or that call would see isLoading
                // and defer itself again.
                isLoading = false;
                if (refreshAfterLoading) {
                    refreshAfterLoading = false;
                    onRefresh();
                } else {
                    // The spinner is left running when a refresh is replayed, because the replayed
                    // request's onFinish will stop it.
                    refreshLayout.setRefreshing(false);
                }
            }
        });
    }

    private void setData() {
        if (data == null || data.size() == 0) {
            // allData is non-null once any page has loaded, including after a refresh, so an empty
            // response then shows the end marker instead of the empty state.
            if (allData != null) {
                footUpdate.showEnd();
            } else {
                footUpdate.showEmpty();
            }
        } else {
            if (adapter == null) {
                // allData is the same list object the adapter holds, so later addAll calls change
                // what the adapter shows.
                allData = data;
                // The adapter gets replyListener so a reply picked in its popup reaches this
                // activity; it also calls back through setContentId.
                adapter = new MessageCommentAdapter(MessageCommentActivity.this, allData,replyListener, 0);
                adapter.setSetContentIdListener(MessageCommentActivity.this);
                listView.setAdapter(adapter);
                footUpdate.showLoading();
            } else {
                allData.addAll(data);
                adapter.notifyDataSetChanged();
                footUpdate.showLoading();
                refreshLayout.setRefreshing(false);
            }
        }
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // For example, 12 typed characters shows "12/360".
            sendCountTextView.setText(s.length()+"/360");
            int count = s.length();
            // The icon is only swapped when the state flips. For example, typing the first
            // character enables sending, and reaching 361 characters disables it.
            if (count > 0 && count <= 360){
                if (!isEnable){
                    isEnable = true;
                    sendImageView.setImageResource(R.drawable.ic_comment_send);
                }
            }else {
                if (isEnable){
                    isEnable = false;
                    sendImageView.setImageResource(R.drawable.ic_comment_send_gray);
                }
            }
        }
    };

    private void sendComment() {
        // Dismissed in onFinish, so the dialog closes on success and on failure.
        ProgressDialogUtil.show(this);
        RequestParams params = new RequestParams();
        params.put("contentid", contentId);
        params.put("content", commentEditText.getText().toString());
        // A nested reply targets the inner comment; otherwise the top-level comment is used. With
        // neither set, no reid is sent.
        if (secondCommentInfo != null) {
            params.put("reid", secondCommentInfo.getId());
        } else if (replyCommentInfo != null) {
            params.put("reid", replyCommentInfo.getId());
        }
        // Sent as a GET, so the comment text travels as a query parameter.
        ApiClient.get("http://api5.service.example/version5.0/comment/add.php", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                try {
                    ResultInfo resultInfo = JSON.parseObject(s, ResultInfo.class);
                    if (resultInfo.isSuccess()) {
                        ToastUtils.show(MessageCommentActivity.this, "操作成功");
                        // Only a successful post clears the input; after a server error or network
                        // failure the text stays, so it can be sent again.
                        resetData();
                    } else {
                        ToastUtils.show(MessageCommentActivity.this, resultInfo.getErrorMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                ToastUtils.show(MessageCommentActivity.this, "网络异常，评论未发送");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                ProgressDialogUtil.dismiss();
            }
        });

    }

    private CommentPopupWindow.ReplyListener replyListener = new CommentPopupWindow.ReplyListener() {
        @Override
        public void reply(CommentInfo comment, CommentInfo secondComment) {
            replyCommentInfo = comment;
            secondCommentInfo = secondComment;
            // The hint names the author of whichever comment will be sent as reid.
            if (secondComment != null) {
                commentEditText.setHint("回复:" + secondComment.getUserinfo().getUname());
            } else {
                commentEditText.setHint("回复:" + comment.getUserinfo().getUname());
            }
            commentView.setVisibility(View.VISIBLE);
            commentEditText.requestFocus();
            // Shows the keyboard 100 ms later, after the bar's visibility change and focus request
            // have taken effect.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    imm.showSoftInput(commentEditText, 2);
                }
            }, 100);
        }
    };

    private void resetData() {
        // Restores the default hint that replyListener replaced and hides the input bar again.
        commentEditText.setHint("你的评论会让作者更有动力");
        commentEditText.setText("");
        replyCommentInfo = null;
        secondCommentInfo = null;
        commentView.setVisibility(View.GONE);
    }

    /**
     * Called by the adapter through SetContentIdListener; sendComment sends the value as
     * contentid.
     */
    public void setContentId(String mContentId){
        this.contentId = mContentId;
    }
}
