/*
 * Shows the comment list for one piece of content and lets the user post text or voice comments
 * and replies to it. Pages come from a list request keyed by the content id and the id of the last
 * loaded comment, and setCommentData appends each page to allData, the same list the adapter
 * displays, so the list grows in place. Pull-to-refresh clears that cursor and drops the adapter,
 * so the next page rebuilds the list. Sending uses the text box or a recorded mp3, plus any reply
 * target chosen through the adapter's reply callback. The server's new comment is then inserted
 * locally, and resetData clears the reply and voice state.
 */
package com.zennovia.client.ui.activity;

import android.content.Intent;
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
import com.zennovia.client.adapter.CommentAdapter;
import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.model.CommentInfo;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.ui.dialog.ProgressDialogUtil;
import com.zennovia.client.ui.popupwindow.CommentPopupWindow;
import com.zennovia.client.ui.popupwindow.RecodingPopupWindow;
import com.zennovia.client.utils.DialogUtil;
import com.zennovia.client.utils.LogUtil;
import com.zennovia.client.utils.NetworkUtils;
import com.zennovia.client.utils.ToastUtils;
import com.zennovia.client.view.LoadMore;
import com.zennovia.client.view.LoadMoreFooter;
import com.zennovia.client.view.LoadMoreListView;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * 评论页
 */

public class CommentActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, LoadMore {

    /**
     * Intent keys: the EXTRA_ID value must be present or the screen closes at start, while the
     * EXTRA_AUTHOR_ID value is only handed to the adapter.
     */
    public static final String EXTRA_ID = "extra_id";
    public static final String EXTRA_AUTHOR_ID = "extra_author_id";
    private static final String TAG = CommentActivity.class.getSimpleName();

    private TextView titleTextView;
    private View backView;
    private LoadMoreListView mListView;
    private LoadMoreFooter footUpdate;

    private InputMethodManager imm;

    private String authorId;
    private String contentId;
    /**
     * Paging cursor sent as minId: empty for the first page and after a refresh, otherwise the id
     * of the last comment in allData.
     */
    private String id;
    private String mp3Time;//MP3时间

    /**
     * Starts true, so loadMore and onRefresh do nothing until the first request has finished;
     * getComment sets it and the handler's onFinish clears it.
     */
    private boolean isLoading = true;
    /**
     * Cleared when a later page comes back empty while comments are already shown; onRefresh sets
     * it again.
     */
    private boolean hasMore = true;

    /**
     * 发送相关
     */
    private TextView sendCountTextView;
    private ImageView sendImageView;
    private EditText commentEditText;
    private View sendView;
    private RecodingPopupWindow recodingPopupWindow;//录音窗口
    private ImageView voiceImageView;//语音按钮
    private SwipeRefreshLayout refreshLayout;

    /**
     * data holds the last page parsed from the server; on the first page allData becomes that same
     * list object, and later pages are appended to it.
     */
    private List<CommentInfo> data;
    private List<CommentInfo> allData; //所有的评论

    /**
     * When both targets are set, secondCommentInfo's id is sent as reid, but the new reply is
     * still stored in replyCommentInfo's reply list.
     */
    private CommentInfo replyCommentInfo;//需要回复的评论
    private CommentInfo secondCommentInfo;//二级评论

    private CommentAdapter adapter;
    /**
     * Set by the recorder callback; while this file exists, sendComment uploads it instead of the
     * text.
     */
    private File mp3File;

    /**
     * Tracks which send icon is shown, so the image is swapped only when the state flips.
     */
    private boolean isEnable;

    private Handler mHandler;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_comment;
    }


    @Override
    protected void initView() {
        initLoading();
        titleTextView = (TextView) findViewById(R.id.title_bar_title_tx);
        backView = findViewById(R.id.title_bar_back_view);
        mListView = (LoadMoreListView) findViewById(R.id.comment_listView);
        sendCountTextView = (TextView) findViewById(R.id.comment_send_count_tx);
        sendImageView = (ImageView) findViewById(R.id.comment_send_img);
        commentEditText = (EditText) findViewById(R.id.comment_edit);
        sendView = findViewById(R.id.comment_send_layout);
        voiceImageView = (ImageView) findViewById(R.id.comment_voice_img);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.comment_refresh);

        // The footer is bound to the list with this activity as its LoadMore, and it switches
        // between a loading row and an end row.
        footUpdate = new LoadMoreFooter();
        footUpdate.setup(mListView, LayoutInflater.from(this), this);

        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        mHandler = new Handler();

        recodingPopupWindow = new RecodingPopupWindow(this);
    }

    @Override
    protected void setListener() {
        commentEditText.addTextChangedListener(textWatcher);
        sendView.setOnClickListener(this);
        mListView.setLoadMoreListener(this);
        refreshLayout.setOnRefreshListener(this);
        backView.setOnClickListener(this);
        recodingPopupWindow.setCallBack(recodingCallBack);
        voiceImageView.setOnClickListener(this);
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
            // The counter reads, e.g., "12/360". Lengths 1 to 360 enable sending; 0, or 361 and
            // above, disable it.
            sendCountTextView.setText((s.length()) + "/360");

            int length = s.length();
            if (length > 0 && length <= 360) {
                //可点击发送
                if (!isEnable) {
                    isEnable = true;
                    sendImageView.setImageResource(R.drawable.ic_comment_send);
                }
            } else {
                if (isEnable) {
                    isEnable = false;
                    sendImageView.setImageResource(R.drawable.ic_comment_send_gray);
                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Request 101 returns an edited comment and its list position, and it replaces the
            // adapter's entry at that index, or at 0 if the index extra is absent.
            CommentInfo info = (CommentInfo) data.getSerializableExtra("extra_infor");
            switch (requestCode) {

                case 101:
                    if (info != null) {
                        int index = data.getIntExtra("extra_data_index", 0);
                        adapter.setComment(info, index);
                    }

                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void progressLogic() {
        titleTextView.setText("评论");
        getIntentData();
    }


    @Override
    protected void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.title_bar_back_view:
                finish();
                break;
            case R.id.comment_voice_img://语音
                imm.hideSoftInputFromWindow(commentEditText.getWindowToken(), 0);
                recodingPopupWindow.show(v);
                break;
            case R.id.comment_send_layout://发送
                // When sending is disabled, the toast tells empty input apart from input over 360
                // characters.
                if (isEnable) {
                    sendComment();
                } else {
                    if (TextUtils.isEmpty(commentEditText.getText().toString())) {
                        ToastUtils.showToast(this, "请先输入评论");
                    } else {
                        ToastUtils.showToast(this, "最多输入360个字");
                    }

                }

                break;
        }
    }

    /**
     * 回复别人事件
     */
    private CommentPopupWindow.ReplyListener replyListener = new CommentPopupWindow.ReplyListener() {
        @Override
        public void reply(CommentInfo commentInfo, CommentInfo mSecondCommentInfo) {
            //当前评论 以及当前要回复的info
            replyCommentInfo = commentInfo;
            secondCommentInfo = mSecondCommentInfo;
            if (secondCommentInfo != null) {
                commentEditText.setHint("回复:" + secondCommentInfo.getUserinfo().getUname());
            } else {
                commentEditText.setHint("回复:" + commentInfo.getUserinfo().getUname());
            }

            commentEditText.requestFocus();
            // The keyboard is forced open 100 ms after focus is requested, not in the same step.
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    imm.showSoftInput(commentEditText, InputMethodManager.SHOW_FORCED);
                }

            }, 100);

        }
    };

    /**
     * 回调
     */
    private RecodingPopupWindow.RecodingCallBack recodingCallBack = new RecodingPopupWindow.RecodingCallBack() {
        @Override
        public void onComplete(File mp3file, String mTime) {
            // A finished recording is sent at once; sendComment takes the voice branch because
            // mp3File now exists.
            mp3File = mp3file;
            mp3Time = mTime;
            sendComment();
        }

        @Override
        public void onCancel() {
            mp3File = null;
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        recodingPopupWindow.release();
    }

    @Override
    public void loadMore() {
        // The last loaded comment supplies the cursor: with 20 comments shown, item 19's id is
        // sent as minId. Nothing happens while a request runs, after the end is reached, or before
        // anything has loaded.
        if (!isLoading && hasMore && allData != null && allData.size() > 0) {
            id = allData.get(allData.size() - 1).getId();
            getComment();
        }
    }

    @Override
    public void onRefresh() {
        if (!isLoading) {
            hasMore = true;
            id = "";
            // With no adapter, setCommentData treats the next page as a first page and replaces
            // allData instead of appending.
            adapter = null;
            getComment();
        }
    }

    private void getIntentData() {
        contentId = getIntent().getStringExtra(EXTRA_ID);
        authorId = getIntent().getStringExtra(EXTRA_AUTHOR_ID);

        // Without a content id nothing can be requested, so a toast is shown and the screen
        // closes.
        if (TextUtils.isEmpty(contentId)) {
            ToastUtils.showToast(this, "数据异常");
            finish();
        } else {
            getComment();
        }
    }


    private void getComment() {
        isLoading = true;
        RequestParams params = new RequestParams();
        params.put("contentid", contentId);
        params.put("isAll", 1);
        params.put("minId", id);
        params.put("sort", 1);

        NetworkUtils.prepareRequest();
        ApiClient.post("https://api5.service.example/version5.0/comment/list.php", params, new TextHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                // The full loading view appears only while no comments are shown; paging relies on
                // the footer instead.
                if (allData == null || allData.size() == 0) {//第一次进来显示loading
                    loadingStart();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ToastUtils.showToast(CommentActivity.this, "加载失败，请检查网络");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultInfo resultInfo = JSON.parseObject(responseString, ResultInfo.class);
                    if (resultInfo.isSuccess()) {

                        data = JSON.parseArray(resultInfo.getData(), CommentInfo.class);
                        setCommentData();
                    } else {
                        ToastUtils.showToast(CommentActivity.this, resultInfo.getErrorMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after both success and failure, so paging and refresh are unblocked and the
                // refresh spinner stops either way.
                isLoading = false;
                refreshLayout.setRefreshing(false);
                loadSuccess();
            }
        });
    }


    private void setCommentData() {
        // An empty page ends paging only if comments already exist; with none yet, the footer
        // shows the end but hasMore stays true.
        if (data == null || data.size() == 0) {
            if (allData != null) {//已经有一次评论
                footUpdate.showEnd();
                hasMore = false;
            } else {//啥都没评论
                footUpdate.showEnd();
            }
        } else {
            // First page: the list object itself becomes allData and a new adapter is built over
            // it.
            if (adapter == null) {
                allData = data;
                adapter = new CommentAdapter(this, allData, replyListener, authorId, contentId);
                mListView.setAdapter(adapter);
                footUpdate.showLoading();
            } else {
                // Appends to the same list the adapter holds, so notifyDataSetChanged is enough to
                // show the new rows.
                allData.addAll(data);
                adapter.notifyDataSetChanged();
                footUpdate.showLoading();

            }

        }
    }

    /**
     * 发送评论
     */
    private void sendComment() {
        // A user who is not logged in gets the login dialog, and the method returns before any
        // progress dialog or request.
        if (!GlobalApp.mApp.isLogin()) {
            DialogUtil.showNotLoginDialog(this);
            return;
        }

        ProgressDialogUtil.show(this);
        NetworkUtils.prepareRequest();
        RequestParams params = new RequestParams();
        params.put("contentid", contentId);
        // A voice comment is sent instead of text: the file and its duration go into the request,
        // and the text box is ignored.
        if (mp3File != null && mp3File.exists()) {
            try {
                params.put("voice", mp3File);
                params.put("duration", mp3Time);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            params.put("content", commentEditText.getText().toString());
        }

        // The inner reply target takes precedence over the top-level comment as reid.
        if (secondCommentInfo != null) {
            params.put("reid", secondCommentInfo.getId());
        } else if (replyCommentInfo != null) {
            params.put("reid", replyCommentInfo.getId());
        }

        ApiClient.post("https://api5.service.example/version5.0/comment/add.php", params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ToastUtils.showToast(CommentActivity.this, "发表失败，请稍后重试");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                LogUtil.debug(TAG, responseString);
                try {
                    ResultInfo resultInfo = JSON.parseObject(responseString, ResultInfo.class);
                    if (resultInfo.isSuccess()) {
                        ToastUtils.showToast(CommentActivity.this, "发表成功");
                        CommentInfo info = JSON.parseObject(resultInfo.getData(), CommentInfo.class);
                        // The server's result is completed locally; addtime is the current time in
                        // seconds, e.g. 1500000000123 ms becomes 1500000000.
                        info.setAddtime(System.currentTimeMillis() / 1000);
                        if (mp3File != null && mp3File.exists()) {
                            info.setVoice(mp3File.getAbsolutePath());
                            info.setMp3Time(mp3Time);
                        } else {
                            info.setContent(commentEditText.getText().toString());
                        }
                        if (secondCommentInfo != null) {//回复别人的回复
                            info.setReplyUserinfo(secondCommentInfo.getUserinfo());
                            LogUtil.debug(TAG, secondCommentInfo.getUserinfo().getUname());
                        }

                        // Replies go into the parent comment's reply list, which is created if
                        // absent; new top-level comments go to the top of allData.
                        if (replyCommentInfo != null) {//回复的评论
                            if (replyCommentInfo.getReplyList() == null) {
                                replyCommentInfo.setReplyList(new ArrayList<CommentInfo>());
                            }
                            replyCommentInfo.getReplyList().add(info);
                        } else {//刚才发的评论
                            if (allData == null) {
                                allData = new ArrayList<CommentInfo>();
                            }
                            allData.add(0, info);
                        }

                        // If no comments had loaded, there is no adapter yet, so one is created
                        // over allData here.
                        if (adapter == null) {
                            adapter = new CommentAdapter(CommentActivity.this, allData, replyListener, authorId, contentId);
                            mListView.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                        // Runs only after a successful post; on failure the reply target, text and
                        // voice file are kept.
                        resetData();
                    } else {
                        ToastUtils.showToast(CommentActivity.this, resultInfo.getErrorMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                ProgressDialogUtil.dismiss();
            }

        });


    }

    private void resetData() {

        commentEditText.setHint("你的评论会让作者更有动力");
        // After a voice comment the typed text is left in the box; after a text comment it is
        // cleared. This check must run before mp3File is nulled below.
        if (mp3File == null || !mp3File.exists()) {
            commentEditText.setText("");
        }
        replyCommentInfo = null;
        secondCommentInfo = null;
        mp3File = null;

        // Returns the recorder popup to its initial state for the next recording.
        recodingPopupWindow.resetUI();
    }
}
