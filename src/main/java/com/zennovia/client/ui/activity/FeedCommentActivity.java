/*
 * Shows one feed post with its like, forward and comment counters, its hot comments and a paged
 * list of all comments, and lets the user like, forward, comment and reply. progressLogic reads
 * the intent extras and calls getFeedDetail. Its success fills the counters through setData and
 * then starts the full-comment request and the hot-comment request. Comment pages pile up in
 * allData through setCommentData, which also moves the paging cursor that loadMore sends next.
 * Posted comments are appended to the same list. The callbacks share the flags isLoading, hasMore,
 * isReplay and isKeyboardShow, and read feedDetailInfo, which is null until the detail request
 * succeeds.
 */
package com.zennovia.client.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.linearlistview.LinearListView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zennovia.client.R;
import com.zennovia.client.adapter.NewCommentAdapter;
import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.model.CommentInfo;
import com.zennovia.client.model.FeedDetailInfo;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.utils.DialogUtil;
import com.zennovia.client.utils.SchemeRouter;
import com.zennovia.client.utils.ToastUtils;
import com.zennovia.client.view.LoadMore;
import com.zennovia.client.view.LoadMoreFooter;
import com.zennovia.client.view.LoadMoreListView;
import com.zennovia.client.view.ResizeRelativeLayout;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * 说说详情和评论界面
 */
public class FeedCommentActivity extends BaseActivity implements NewCommentAdapter.ReplayCommentListener, LoadMore, ResizeRelativeLayout.OnResizeListener {

    /**
     * Comment being replied to. setReplayMessage sets it, and sendComment reads it only while
     * isReplay is true, for the reid parameter and for the reply target of the local copy.
     */
    private CommentInfo commentInfo;
    /**
     * Intent extra keys that progressLogic reads. The type value goes to the detail request, and
     * the id value becomes contentId.
     */
    public static final String EXTRA_TYPE = "extra_type";
    public static final String EXTRA_ID = "extra_id";

    /**
     * Sent with the detail request. When it equals "ting", contentId is replaced by the id from
     * the detail response.
     */
    private String type;
    private String contentId;
    /**
     * Latest page parsed by getComment, replaced on each successful response and consumed by
     * setCommentData.
     */
    private List<CommentInfo> data;
    TextView mForwardTextView;
    TextView mCommendTextView;
    TextView mThumbUpTextView;
    LoadMoreListView mCommentListView;
    private View mSendView;
    private NewCommentAdapter adapter;
    /**
     * List behind the main comment adapter. The first non-empty page becomes this list itself, not
     * a copy, and later pages and posted comments are appended to it. It stays null until the
     * first non-empty page or the first posted comment.
     */
    private List<CommentInfo> allData;

    private InputMethodManager mInputManager;
    private Handler mHandler;

    private EditText mContentEditText;
    private TextView mSendImageView;
    SwipeRefreshLayout fragmentLivingSwipeLayout;
    private ImageView mThumbUpImageView;
    private View mThumbUpView;
    private View mForwardView;
    private View mCommendView;
    private View emptyView;

    private boolean isLoading; // 是否正在刷新数据
    private boolean hasMore; // 接口中是否还有后续数据标识
    private boolean isKeyboardShow; // 键盘是否展示标识
    private boolean isReplay; // 是否是回复某个人的评论的标识

    private ResizeRelativeLayout resizeRelativeLayout;

    private LinearListView mCommentLinearListView;
    private View mHotCommentLabelView;
    private View mHotCommentDividerView;
    /**
     * Paging cursor sent as minId. It stays null until the first non-empty comment page arrives.
     */
    private String id;
    /**
     * Null until the detail request succeeds; doLike and the refresh listener return early while
     * it is null. After a like or unlike succeeds, its isLike value is flipped in place, so the
     * next tap picks the other endpoint.
     */
    private FeedDetailInfo feedDetailInfo;


    /**
     * Footer at the end of the comment list, switched between the loading state and the end state
     * by setCommentData.
     */
    private LoadMoreFooter footUpdate;


    /**
     * Opens the post's url when the user pulls to refresh.
     */
    private SchemeRouter pushUtil;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_detail_comment;
    }

    @Override
    protected void initView() {
        // Views from the activity layout. The send bar (mSendView with its edit box and send
        // button) stays hidden until a comment or reply is started or the keyboard opens.
        fragmentLivingSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.activity_feed_comment_swipeRefreshLayout);
        mForwardTextView = (TextView) findViewById(R.id.activity_feed_detail_forward_textView);
        mCommendTextView = (TextView) findViewById(R.id.activity_feed_detail_commend_textView);
        mThumbUpTextView = (TextView) findViewById(R.id.activity_feed_detail_thumb_up_textView);

        mCommentListView = (LoadMoreListView) findViewById(R.id.activity_feed_comment_listView);
        mSendImageView = (TextView) findViewById(R.id.include_send_home_send_imageView);
        mContentEditText = (EditText) findViewById(R.id.include_send_home_content_editText);
        mSendView = findViewById(R.id.include_send_home_send_view);

        resizeRelativeLayout = (ResizeRelativeLayout) findViewById(R.id.activity_feed_detail_view);

        mCommendView = findViewById(R.id.activity_feed_detail_commend_view);

        mThumbUpView = findViewById(R.id.activity_feed_detail_thumb_up_view);
        mCommentListView = (LoadMoreListView) findViewById(R.id.activity_feed_comment_listView);

        mThumbUpView = findViewById(R.id.activity_feed_detail_thumb_up_view);
        mForwardView = findViewById(R.id.activity_feed_detail_forward_view);
        mThumbUpImageView = (ImageView) findViewById(R.id.activity_feed_detail_thumb_up_imageView);


        // The header holds the hot-comment list with its label and divider. It is added as a list
        // header, so it scrolls together with the comments.
        View headerView = LayoutInflater.from(this).inflate(R.layout.header_comment_activity, null);

        mCommentLinearListView = (LinearListView) headerView.findViewById(R.id.header_feed_detail_hot_commend_list);

        mCommentListView.addHeaderView(headerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mHotCommentLabelView = headerView.findViewById(R.id.header_feed_detail_hot_commend_label_view);
        mHotCommentDividerView = headerView.findViewById(R.id.header_feed_detail_hot_commend_divider);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);


        // The footer gets this activity as its LoadMore callback, so reaching the end of the list
        // leads to loadMore.
        footUpdate = new LoadMoreFooter();
        footUpdate.setup(mCommentListView, LayoutInflater.from(this), this);

        mInputManager = (InputMethodManager) mContentEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        // Created without a looper argument, so it posts to the looper of the thread that runs
        // initView. The keyboard show and hide calls are delayed through it.
        mHandler = new Handler();

        pushUtil = new SchemeRouter(this);
    }

    @Override
    protected void setListener() {

        // The activity is the click listener for the three action views and both send-bar views.
        // Resize events go to OnResize, and pull-to-refresh goes to refreshListener.
        mCommentListView.setLoadMoreListener(this);
        mForwardView.setOnClickListener(this);
        mCommendView.setOnClickListener(this);
        mThumbUpView.setOnClickListener(this);

        resizeRelativeLayout.setOnResizeListener(this);
        mSendImageView.setOnClickListener(this);
        mSendView.setOnClickListener(this);


        fragmentLivingSwipeLayout.setOnRefreshListener(refreshListener);

    }

    @Override
    protected void progressLogic() {
        // Both extras must be read before getFeedDetail, because the detail request sends them.
        type = getIntent().getStringExtra(FeedCommentActivity.EXTRA_TYPE);
        contentId = getIntent().getStringExtra(FeedCommentActivity.EXTRA_ID);
        getFeedDetail();

    }

    @Override
    protected void onClickEvent(View v) {

        switch (v.getId()) {
            case R.id.activity_feed_detail_forward_view:
                toForward();
                break;


            case R.id.activity_feed_detail_commend_view:
                // Starts a top-level comment. Clearing isReplay makes sendComment leave out the
                // reid parameter.
                isReplay = false;
                mSendView.setVisibility(View.VISIBLE);
                mContentEditText.requestFocus();

                // The keyboard request is posted 100 ms after the send bar is shown and focused,
                // not made in the same pass.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mInputManager.showSoftInput(mContentEditText, InputMethodManager.SHOW_IMPLICIT);
                    }
                }, 100);
                break;
            case R.id.activity_feed_detail_thumb_up_view:

                doLike();
                break;
            // Tapping the send-bar container calls hideKeyboard, which only does something while
            // isKeyboardShow is true.
            case R.id.include_send_home_send_view:

                hideKeyboard();
                break;
            case R.id.include_send_home_send_imageView:

                // TextUtils.isEmpty checks only for zero length, so text made of spaces counts as
                // non-empty and is sent.
                if (TextUtils.isEmpty(mContentEditText.getText().toString())) {

                    ToastUtils.showToast(this, "评论不能为空");

                } else {
                    sendComment();
                }
                break;
            default:
                break;
        }
    }


    /**
     * 转发说说
     */
    private void toForward() {
        // After the dialog is confirmed, only contentid is posted. The user sees a toast with
        // either the success text or the server's error message.
        DialogUtil.showForwardDialog(this, new DialogUtil.VerifyListener() {
            @Override
            public void sure(int i) {

                RequestParams requestParams = new RequestParams();


                requestParams.put("contentid", contentId);
                ApiClient.request("https://api5.app.example/version5.0/forward/add.php", requestParams, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

                    }

                    @Override
                    public void onSuccess(int i, Header[] headers, String s) {
                        try {

                            // Parse errors are caught and printed, so a malformed response leaves
                            // the screen unchanged.
                            ResultInfo resultInfo = JSON.parseObject(s, ResultInfo.class);
                            if (resultInfo.isSuccess()) {

                                ToastUtils.showToast(FeedCommentActivity.this, "转发成功");
                            } else {

                                ToastUtils.showToast(FeedCommentActivity.this, resultInfo.getErrorMsg());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
            }
        });
    }


    /**
     * 获取热评数据的接口调用
     */
    private void getHotComment() {

        // Asks for the first page of at most 5 hot comments for this post.
        RequestParams requestParams = new RequestParams();
        requestParams.put("contentid", contentId);
        requestParams.put("pageNum", 1);
        requestParams.put("pageSize", 5);
        requestParams.put("isAll", 0);
        ApiClient.request("https://api5.app.example/version5.0/comment/listOfHotNew.php", requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {

                try {
                    ResultInfo resultInfo = JSON.parseObject(s, ResultInfo.class);
                    if (resultInfo.isSuccess()) {

                        // The hot list gets its own adapter with the post owner's uid and the same
                        // reply listener, so replying to a hot comment also goes through
                        // setReplayMessage.
                        List<CommentInfo> hotCommentInfos = JSON.parseArray(resultInfo.getData(), CommentInfo.class);

                        if (hotCommentInfos != null && hotCommentInfos.size() > 0) {

                            // feedDetailInfo is set here, because getHotComment is only called
                            // from the success branch of getFeedDetail after its null check.
                            NewCommentAdapter hotCommentAdapter = new NewCommentAdapter(FeedCommentActivity.this, hotCommentInfos, feedDetailInfo.getUserInfo()
                                    .getUid());
                            hotCommentAdapter.setReplayMessageListener(FeedCommentActivity.this);
                            mCommentLinearListView.setAdapter(hotCommentAdapter);


                        } else {
                            // With no hot comments, the list, label and divider are all hidden, so
                            // the header takes no space.
                            mCommentLinearListView.setVisibility(LinearListView.GONE);
                            mHotCommentLabelView.setVisibility(View.GONE);
                            mHotCommentDividerView.setVisibility(View.GONE);

                        }
                    } else {

                        ToastUtils.showToast(FeedCommentActivity.this, resultInfo.getErrorMsg());

                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }

            }

            @Override
            public void onFinish() {
                super.onFinish();

            }
        });

    }


    /**
     * 点赞和取消点赞的功能
     */
    private void doLike() {

        // Does nothing until the detail has loaded, because the endpoint choice needs the current
        // like state.
        if (feedDetailInfo == null) {
            return;
        }
        RequestParams requestParams = new RequestParams();
        requestParams.put("contentid", contentId);
        // The endpoint follows the current flag. For example, isLike 1 sends the delete request,
        // and on success the flag becomes 0 and the plain icon is shown.
        ApiClient.request(feedDetailInfo.getStatistics().getIsLike() > 0 ? "https://api5.app.example/version5.0/like/del.php" : "https://api5.app.example/version5.0/like/add.php", requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {

                try {

                    ResultInfo resultInfo = JSON.parseObject(s, ResultInfo.class);
                    if (resultInfo.isSuccess()) {


                        // The flag and icon change only when the server reports success. After a
                        // failed request, the next tap sends the same request again.
                        if (feedDetailInfo.getStatistics().getIsLike() > 0) {


                            feedDetailInfo.getStatistics().setIsLike(0);
                            mThumbUpImageView.setImageResource(R.drawable.ic_feed_thumb_up);

                        } else {

                            mThumbUpImageView.setImageResource(R.drawable.ic_feed_thumb_up_already);
                            feedDetailInfo.getStatistics().setIsLike(1);
                        }


                    } else {

                        ToastUtils.showToast(FeedCommentActivity.this, resultInfo.getErrorMsg());

                    }


                } catch (Exception e) {

                    e.printStackTrace();

                }


            }
        });


    }


    /**
     * 设置回复信息的监听接口
     */
    @Override
    public void setReplayMessage(CommentInfo commentInfo) {
        // 点击回复回调
        isReplay = true;
        // Stores the target comment for sendComment. isReplay stays true until the comment button
        // clears it.
        this.commentInfo = commentInfo;
        mContentEditText.requestFocus();
        mSendView.setVisibility(View.VISIBLE);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mInputManager.showSoftInput(mContentEditText, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 100);
    }

    /**
     * Pull-to-refresh does not reload this screen. It stops the spinner at once, routes to the
     * post's url and closes this activity, or only stops the spinner if the detail has not loaded.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            fragmentLivingSwipeLayout.setRefreshing(false);

            if (feedDetailInfo == null) {
                return;
            }
            pushUtil.route(feedDetailInfo.getUrl());
            FeedCommentActivity.this.finish();
        }
    };

    /**
     * Merges one page into the list. An empty page sets hasMore to false, and if comments already
     * exist it shows the end footer. A non-empty page moves the cursor to its last comment's id,
     * so a page ending with id 21 makes the next getComment send minId 21. The first page also
     * creates the adapter, and later pages are appended to allData with a change notification.
     */
    private void setCommentData() {

        if (data == null || data.size() == 0) {

            if (allData != null) {
                footUpdate.showEnd();
                hasMore = false;
            } else {

                hasMore = false;
            }

            return;
        }
        id = data.get(data.size() - 1).getId();
        if (adapter == null) {

            allData = data;
            adapter = new NewCommentAdapter(this, allData, feedDetailInfo.getUserInfo()
                    .getUid());
            adapter.setReplayMessageListener(this);
            mCommentListView.setAdapter(adapter);
            footUpdate.showLoading();
            hasMore = true;
        } else {
            allData.addAll(data);
            hasMore = true;

            adapter.notifyDataSetChanged();
            footUpdate.showLoading();
        }


    }

    /**
     * 输入法弹出会调用的接口方法
     */
    @Override
    public void OnResize(int w, int h, int oldw, int oldh) {


        // A drop in height is taken as the keyboard opening, for example 1800 to 1100. An equal or
        // larger height counts as closing and hides the send bar.
        if (h < oldh) {

            mSendView.setVisibility(View.VISIBLE);
            isKeyboardShow = true;
        } else {

            // hideKeyboard runs before isKeyboardShow is cleared, so its check still sees true and
            // posts the hide. Clearing the flag first would make that call do nothing.
            hideKeyboard();
            mSendView.setVisibility(View.GONE);
            isKeyboardShow = false;
        }

    }

    /**
     * 发生评论的方法
     */
    private void sendComment() {

        // Users who are not logged in get the login dialog and no request is sent.
        if (!GlobalApp.mApp.isLogin()) {

            DialogUtil.showNotLoginDialog(this);
            return;
        }

        RequestParams requestParams = new RequestParams();
        requestParams.put("content", mContentEditText.getText().toString());
        requestParams.put("contentid", contentId);

        // reid is added only for replies. The target is the comment that setReplayMessage stored.
        if (isReplay) {
            requestParams.put("reid", commentInfo.getId());

        }

        ApiClient.request("https://api5.app.example/version5.0/comment/add.php", requestParams, new TextHttpResponseHandler() {


            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {


            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {

                try {

                    ResultInfo resultInfo = JSON.parseObject(s, ResultInfo.class);
                    if (resultInfo.isSuccess()) {

                        ToastUtils.showToast(FeedCommentActivity.this, "发表成功");
                        // The returned comment is filled in locally with the typed text, the
                        // current time in seconds, the current user and, for replies, the target
                        // comment, so it can be shown without fetching again. The text is read
                        // here, before it is cleared further down.
                        CommentInfo info = JSON.parseObject(resultInfo.getData(), CommentInfo.class);
                        info.setContent(mContentEditText.getText().toString());
                        info.setAddtime(System.currentTimeMillis() / 1000);
                        info.setUserinfo(GlobalApp.mApp.getUserInfo());
                        if (isReplay) {

                            info.setReplyTo(commentInfo);
                        }


                        if (allData == null) {

                            // Needed when the comment is posted before any page has loaded, for
                            // example on a post with no comments yet.
                            allData = new ArrayList<CommentInfo>();
                        }
                        // The new comment goes at the end of allData. The paging cursor stays on
                        // the last fetched comment.
                        allData.add(info);
                        // The placeholder footer for a post without comments is removed once a
                        // comment exists.
                        if (emptyView != null) {
                            mCommentListView.removeFooterView(emptyView);
                        }

                        mContentEditText.setText("");
                        mSendView.setVisibility(View.GONE);
                        hideKeyboard();

                        // The adapter is created here when no non-empty page has created it yet.
                        if (adapter == null) {
                            adapter = new NewCommentAdapter(FeedCommentActivity.this, allData, feedDetailInfo.getUserInfo()
                                    .getUid());
                            adapter.setReplayMessageListener(FeedCommentActivity.this);
                            mCommentListView.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();

                        }

                    } else {

                        ToastUtils.showToast(FeedCommentActivity.this, resultInfo.getErrorMsg());
                    }


                } catch (Exception e) {
                    e.printStackTrace();

                }


            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void loadMore() {// 上拉刷新的回调接口
        // Skips the request while one is in flight, after an empty page has ended paging, or when
        // nothing is loaded yet. The first page always comes from getFeedDetail, not from here.
        if (isLoading) {
            return;
        }
        if (!hasMore) {
            return;
        }

        if (allData == null || allData.size() <= 0) {

            return;

        }
        getComment();

    }


    /**
     * 获取说说详情的接口
     */
    private void getFeedDetail() {
        // Loads the post detail. A network failure or a server error shows a toast and closes the
        // activity.
        RequestParams requestParams = new RequestParams();
        requestParams.put("contentid", contentId);
        requestParams.put("type", type);
        ApiClient.request("https://api5.app.example/version5.0/detail/info.php", requestParams, new TextHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                ToastUtils.showToast(FeedCommentActivity.this, "加载失败");
                FeedCommentActivity.this.finish();
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {

                try {

                    ResultInfo resultInfo = JSON.parseObject(s, ResultInfo.class);
                    if (resultInfo.isSuccess()) {

                        feedDetailInfo = JSON.parseObject(resultInfo.getData(), FeedDetailInfo.class);
                        if (feedDetailInfo != null) {

                            // For the "ting" type, contentId is replaced before the comment
                            // requests start. The two comment requests and any later like, forward
                            // or comment request use the replaced id.
                            if (type.equals("ting")) {

                                contentId = feedDetailInfo.getTingInfo().getContentid();
                            }

                            // setData runs first; then the full-comment and hot-comment requests
                            // run at the same time.
                            setData();
                            getComment();
                            getHotComment();

                        }

                    } else {

                        ToastUtils.showToast(FeedCommentActivity.this, resultInfo.getErrorMsg());
                        FeedCommentActivity.this.finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }


            }
        });


    }

    private void setData() {

        // Each counter shows its number when it is positive and a fixed label otherwise. For
        // example, 12 forwards shows "12", and 0 shows the label.
        if (feedDetailInfo.getStatistics().getForward() > 0) {
            mForwardTextView.setText(String.valueOf(feedDetailInfo.getStatistics().getForward()));
        } else {

            mForwardTextView.setText("转发");


        }

        if (feedDetailInfo.getStatistics().getComments() > 0) {
            mCommendTextView.setText(String.valueOf(feedDetailInfo.getStatistics().getComments()));

        } else {
            mCommendTextView.setText("评论");

        }


        if (feedDetailInfo.getStatistics().getLike() > 0) {
            mThumbUpTextView.setText(String.valueOf(feedDetailInfo.getStatistics().getLike()));
        } else {

            mThumbUpTextView.setText("点赞");
        }


        // The thumb icon shows the filled image when isLike is positive and the plain image
        // otherwise.
        if (feedDetailInfo.getStatistics().getIsLike() > 0) {

            mThumbUpImageView.setImageResource(R.drawable.ic_feed_thumb_up_already);

        } else {

            mThumbUpImageView.setImageResource(R.drawable.ic_feed_thumb_up);
        }


    }

    private void getComment() {
        // Set before the request so that loadMore ignores further triggers until onFinish clears
        // the flag.
        isLoading = true;
        RequestParams requestParams = new RequestParams();
        requestParams.put("contentid", contentId);
        requestParams.put("isAll", 1);
        // minId is the paging cursor. It is null on the first request and afterwards holds the id
        // of the last fetched comment, which setCommentData records.
        requestParams.put("minId", id);
        requestParams.put("sort", 1);
        ApiClient.request("https://api5.app.example/version5.0/comment/listNew.php", requestParams, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

            }

            @Override
            public void onSuccess(int i, Header[] headers, String ss) {

                try {
                    ResultInfo resultInfo = JSON.parseObject(ss, ResultInfo.class);
                    if (resultInfo.isSuccess()) {
                        isLoading = false;

                        // A null or empty result is handled in setCommentData as the end of the
                        // comments.
                        data = JSON.parseArray(resultInfo.getData(), CommentInfo.class);
                        setCommentData();


                        // While there are no comments at all, a placeholder footer is attached. It
                        // is removed on a later response that has comments or when one is posted.
                        if (allData == null || allData.size() == 0) {


                            emptyView = LayoutInflater.from(FeedCommentActivity.this).inflate(R.layout
                                    .layout_empty_not_commend, null);

                            mCommentListView.addFooterView(emptyView);
                            mCommentListView.setAdapter(null);

                        } else {

                            if (emptyView != null) {
                                mCommentListView.removeFooterView(emptyView);

                            }

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }


            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish runs after either outcome, so a failed request also clears isLoading
                // and paging can start again.
                isLoading = false;

            }
        });

    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * 隐藏软键盘的方法
     */
    private void hideKeyboard() {
        // Acts only while OnResize last reported the keyboard as open. The hide request is posted
        // 100 ms later on mHandler.
        if (isKeyboardShow) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    {
                        mInputManager.hideSoftInputFromWindow(mContentEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            }, 100);
        }
    }


}
