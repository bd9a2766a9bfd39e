/*
 * Shows one timeline post fetched by the id in the launching Intent: its author, text, cover
 * image, voice clip, tag and first comments. It also lets the user like, follow, recommend,
 * report, delete, save the post as a picture, or send a text or voice comment. progressLogic reads
 * the id and requests the post, and setData then fills the views and starts the follow-state,
 * user-info and comment requests, whose callbacks update views later. Click handlers and network
 * callbacks share contentInfo, followState, isEnable, mp3File and the adapter. A weak-reference
 * Handler carries scroll-driven show and hide of a fixed comment bar, and the results of the
 * background picture save, back to the main thread.
 */
package com.zennovia.client.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.bumptech.glide.Glide;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zennovia.client.R;
import com.zennovia.client.adapter.TimeLineCommentAdapter;
import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.model.CommentInfo;
import com.zennovia.client.model.ContentInfo;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.model.ShareInfo;
import com.zennovia.client.model.UserInfo;
import com.zennovia.client.ui.dialog.ConfirmDialog;
import com.zennovia.client.ui.popupwindow.MorePopupWindow;
import com.zennovia.client.ui.popupwindow.RecodingPopupWindow;
import com.zennovia.client.utils.DialogUtil;
import com.zennovia.client.utils.VoicePlayerUtil;
import com.zennovia.client.view.ResizeRelativeLayout;
import com.zennovia.client.view.WaveView.WaveformView;
import com.zennovia.client.common.AppConstants;
import com.zennovia.client.utils.AnalyticsUtil;
import com.zennovia.client.utils.DateUtil;
import com.zennovia.client.utils.DensityUtil;
import com.zennovia.client.utils.LogUtil;
import com.zennovia.client.utils.NetworkUtils;
import com.zennovia.client.utils.PreferenceUtils;
import com.zennovia.client.utils.ToastUtils;
import com.zennovia.client.ui.dialog.ProgressDialogUtil;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own TextWatcher to enable or disable the send button, as its own scroll listener to
 * swap the in-header comment row for a fixed comment bar, and as the resize listener of the root
 * layout to track whether the input method is taking space.
 */
public class TimeLineActivity extends BaseActivity implements TextWatcher, AbsListView.OnScrollListener,
        ResizeRelativeLayout.OnResizeListener {

    /**
     * Key of the Intent extra that getIntentData reads the post id from; a caller that omits it,
     * or passes an empty string, gets a screen that stays in its loading state because no request
     * is made.
     */
    public static final String CONTENTID = "contentid";
    private static final String TAG = TimeLineActivity.class.getSimpleName();
    /**
     * The four codes are handled by TimeLineHandler: show and hide are posted from onScroll, and
     * the two save codes are posted from the worker thread in saveTimelineToPic.
     */
    private static final int MSG_SHOW_COMMENT = 0x01;
    private static final int MSG_HIDE_COMMENT = 0x02;
    private static final int MSG_SAVE_SUCCESS = 0x03;
    private static final int MSG_SAVE_FAIL = 0x04;
    private String contentId;
    private ListView listView;
    private View backView;
    private View commentView;
    private View headerCommentView;
    /**
     * True while the fixed comment bar is shown; onScroll checks it so that repeated scroll
     * callbacks do not queue one show message after another.
     */
    private boolean isShowComment;
    /**
     * Set by OnResize when the root layout gets shorter; while it is true onScroll does not hide
     * the comment bar, so the bar stays put while typing.
     */
    private boolean isInputShowing;
    private EditText commentEditText;
    private TextView authorTopNameTextView;
    private ImageView authorHeadImageView;
    private ImageView coverImageView;
    private SubsamplingScaleImageView coverBigImageView;
    private TextView favTextView;
    private ImageView followImageView;
    private TextView by_tx, special_tx;
    private TextView content_tx;
    private TextView tag_tx;
    private TextView timeStampTextView;
    private TextView comment_tx;
    private ImageView VoiceIV;
    private ImageView likeImageView;
    private TextView commentCount_tx;
    private TextView likeCount_tx;
    private View likeView;
    private TextView timeTextView;
    private View commentView_comment, send_LL;
    private View VoiceView;
    private View More, tag_View;
    private ImageView v_imageView, s_imageView;
    private View content_View;

    private WaveformView voiceWaveFormView;
    private TextView voiceTimeTextView;

    private ImageView send_tx;

    private TextView topTitleCommentCountTextView;

    /**
     * Starts as a type 0 adapter with null data and is replaced by a type 1 adapter once comments
     * arrive or the first comment is sent; sendComment tells the two apart by whether getData()
     * returns null.
     */
    private TimeLineCommentAdapter adapter;

    private TimeLineHandler myHandler;

    private ContentInfo contentInfo;

    private InputMethodManager imm;

    /**
     * True only while the comment text has between 1 and 360 characters, as kept by
     * afterTextChanged; the send click reads it instead of measuring the text again.
     */
    private boolean isEnable;

    /**
     * Created only in setData, and only when the post carries share info, so it stays null before
     * the post loads or when there is none; the click handler and onKeyDown both check for null.
     */
    private MorePopupWindow morePopupWindow;

    private ConfirmDialog confirmDialog;

    private ResizeRelativeLayout mResizeRelativeLayout;

    /**
     * The list's own layout params, held so that showCommentView and hideCommentView can change
     * its bottom margin in place.
     */
    private ViewGroup.MarginLayoutParams lp;

    private ImageView ivVoiceRecord;

    private RecodingPopupWindow recodingPopupWindow;
    /**
     * Recorded voice file handed over by recodingCallBack; while it is non-null and exists,
     * sendComment uploads it instead of the typed text. It is cleared on cancel and after a
     * successful send.
     */
    private File mp3File;
    private String mp3Time;
    private boolean isNight;

    private View titleRecommendView;
    private ImageView titleRecommendImageView;
    /**
     * Relation code from the isFollowed request: 0 and 3 show the follow icon, 1 the followed icon
     * and 2 the mutual icon; follow() sends 1 and 2 to unfollow and toggles 0 with 1 and 2 with 3
     * on success.
     */
    private int followState;
    private View gotoChatRoomView;
    private ImageView gotoChatRoomImageView;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_timeline;
    }

    @Override
    protected void initView() {
        initLoading();
        // The loading state stays until setData calls loadSuccess or the post request fails and
        // calls loadFail.
        loadingStart();
        titleRecommendView = findViewById(R.id.title_bar_recommend_view);
        titleRecommendImageView = (ImageView) findViewById(R.id.title_bar_recommend_img);
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Placeholder with no data; it is not set on the list until setData runs, so no row exists
        // before the post arrives.
        adapter = new TimeLineCommentAdapter(this, 0, null);
        myHandler = new TimeLineHandler(this);
        initLoading();
        backView = findViewById(R.id.include_detail_top_title_bar_back_view);
        commentView = findViewById(R.id.timeline_comment_layout);
        listView = (ListView) findViewById(R.id.timeline_list);
        // The cast needs the list's parent layout to hand out margin params; the margins set later
        // through this object are what make room for the comment bars.
        lp = (ViewGroup.MarginLayoutParams) listView.getLayoutParams();
        mResizeRelativeLayout = (ResizeRelativeLayout) findViewById(R.id.timeline_layout);
        commentEditText = (EditText) findViewById(R.id.timeline_comment_edit);
        topTitleCommentCountTextView = (TextView) findViewById(R.id.title_bar_comment_count_tx);
        likeCount_tx = (TextView) findViewById(R.id.title_bar_like_count_tx);
        commentView_comment = findViewById(R.id.title_bar_comment_view);
        send_LL = findViewById(R.id.timeline_comment_send_layout);
        send_tx = (ImageView) findViewById(R.id.timeline_comment_send_img);
        commentCount_tx = (TextView) findViewById(R.id.timeline_comment_send_count_tx);
        likeView = findViewById(R.id.title_bar_like_view);
        likeImageView = (ImageView) findViewById(R.id.title_bar_like_img);
        followImageView = (ImageView) findViewById(R.id.detail_follow_img);
        More = findViewById(R.id.title_bar_more_view);
        // Inflated without a parent and added below as the list header, so the post body scrolls
        // with the comments and takes list position 0, which the item click listener skips.
        View view = LayoutInflater.from(this).inflate(R.layout.header_timeline, null);

        timeStampTextView = (TextView) view.findViewById(R.id.timeline_stamp_time_tx);
        v_imageView = (ImageView) view.findViewById(R.id.timeline_stamp_imageView);
        s_imageView = (ImageView) view.findViewById(R.id.timeline_stamp_secret_imageView);
        favTextView = (TextView) view.findViewById(R.id.timeline_fav_textView);
        VoiceView = view.findViewById(R.id.timeline_voice_view);
        VoiceIV = (ImageView) view.findViewById(R.id.timeline_voice_toggle_img);
        voiceWaveFormView = (WaveformView) view.findViewById(R.id.timeline_voice_wave_view);
        voiceTimeTextView = (TextView) view.findViewById(R.id.timeline_voice_time_tx);
        headerCommentView = view.findViewById(R.id.timeline_header_comment_layout);
        coverImageView = (ImageView) view.findViewById(R.id.timeline_cover_img);
        coverBigImageView = (SubsamplingScaleImageView) view.findViewById(R.id.timeline_cover_big_img);
        content_tx = (TextView) view.findViewById(R.id.timeline_content_tx);
        tag_tx = (TextView) view.findViewById(R.id.timeline_tag_tx);
        comment_tx = (TextView) view.findViewById(R.id.timeline_comment_count_tx);
        tag_View = view.findViewById(R.id.timeline_tag_layout);
        by_tx = (TextView) view.findViewById(R.id.timeline_by_tx);
        special_tx = (TextView) view.findViewById(R.id.timeline_special_tx);
        content_View = view.findViewById(R.id.timeline_content_layout);
        // Must happen before any adapter is set on the list, because setData and getComment attach
        // adapters after this.
        listView.addHeaderView(view);
        authorTopNameTextView = (TextView) findViewById(R.id.include_detail_top_title_bar_author_textView);
        authorHeadImageView = (ImageView) findViewById(R.id.include_detail_top_title_bar_author_imageView);
        ivVoiceRecord = (ImageView) findViewById(R.id.timeline_comment_voice_img);
        // The popup is built here once and reused for every recording; its result reaches
        // recodingCallBack, which is wired in setListener.
        recodingPopupWindow = new RecodingPopupWindow(this);
        isNight = PreferenceUtils.getBoolean("com.zennovia.client.day.night.mode");
        timeTextView = (TextView) findViewById(R.id.include_detail_top_title_bar_time_textView);
        gotoChatRoomView = findViewById(R.id.timeline_goto_chat_room_layout);
        gotoChatRoomImageView = (ImageView) findViewById(R.id.timeline_goto_chat_room_imageView);

    }

    @Override
    protected void setListener() {
        authorTopNameTextView.setOnClickListener(this);
        authorHeadImageView.setOnClickListener(this);
        listView.setOnItemClickListener(itemClickListener);
        backView.setOnClickListener(this);
        listView.setOnScrollListener(this);
        mResizeRelativeLayout.setOnResizeListener(this);
        commentEditText.addTextChangedListener(this);
        send_LL.setOnClickListener(this);
        More.setOnClickListener(this);
        commentView_comment.setOnClickListener(this);
        coverImageView.setOnClickListener(this);
        coverBigImageView.setOnClickListener(this);
        likeView.setOnClickListener(this);
        tag_View.setOnClickListener(this);
        VoiceIV.setOnClickListener(this);
        ivVoiceRecord.setOnClickListener(this);
        // A finished recording comes back through recodingCallBack, which stores the file and
        // sends it as a comment at once.
        recodingPopupWindow.setCallBack(recodingCallBack);
        titleRecommendImageView.setOnClickListener(this);
        followImageView.setOnClickListener(this);
        gotoChatRoomImageView.setOnClickListener(this);
    }

    @Override
    protected void progressLogic() {
        // Setting up the screen's data starts and ends with reading the Intent; everything else
        // follows from the post request's callback.
        getIntentData();
    }

    @Override
    protected void onClickEvent(View v) {
        Map<String, String> map = new HashMap<>();
        switch (v.getId()) {
            case R.id.include_detail_top_title_bar_back_view:
                finish();
                break;
            case R.id.include_detail_top_title_bar_author_imageView:
            case R.id.include_detail_top_title_bar_author_textView:
                // The author's profile opens only for a post whose secret flag is not 1, so secret
                // posts do not lead to the author.
                if (contentInfo != null && contentInfo.getUserinfo() != null && contentInfo.getSecret() != 1) {
                    UserInfo userInfo = contentInfo.getUserinfo();
                    Intent intent = new Intent(this, MyCafeActivity.class);
                    intent.putExtra("extra_id", userInfo.getUid());
                    startActivity(intent);
                }
                break;
            case R.id.title_bar_more_view:
                if (contentInfo != null && morePopupWindow != null) {
                    morePopupWindow.show(v);
                }
                break;
            case R.id.title_bar_like_view:
                if (contentInfo != null) {
                    doLike();
                }
                break;
            case R.id.title_bar_comment_view:
                // Opens the full comment list, which needs both the post id and the author uid, so
                // it waits until the post and its user info have loaded.
                if (contentInfo != null && contentInfo.getUserinfo() != null && !TextUtils.isEmpty(contentId)) {
                    Intent intent = new Intent(this, CommentActivity.class);
                    intent.putExtra("extra_id", contentId);
                    intent.putExtra("extra_author_id", contentInfo.getUserinfo().getUid());
                    startActivity(intent);
                }
                break;
            case R.id.timeline_cover_img:
            case R.id.timeline_cover_big_img:
                // The image viewer takes a list of URLs and a start index; a single-item list
                // holding the cover URL with position 0 opens just that picture.
                Intent intent = new Intent(this, ImageActivity.class);
                List<String> urls = new ArrayList<>();
                urls.add(contentInfo.getCoverimg());
                intent.putExtra("image_list", (Serializable) urls);
                intent.putExtra("position", 0);
                NetworkUtils.startActivity(this, intent);
                break;
            case R.id.timeline_tag_layout:
                if (contentInfo != null) {
                    Intent i = new Intent(this, TagDetailActivity.class);
                    i.putExtra("extra_type", 1);
                    i.putExtra("extra_tag", contentInfo.getTag());
                    startActivity(i);
                }
                break;
            case R.id.timeline_comment_send_layout:
                // isEnable stands for 1 to 360 characters, so when it is false the text is either
                // empty or longer than 360, and the toast tells those two cases apart.
                if (isEnable) {
                    sendComment();
                } else {
                    if (TextUtils.isEmpty(commentEditText.getText().toString())) {
                        ToastUtils.show(this, "请输入评论");
                    } else {
                        ToastUtils.show(this, "超出字数限制");
                    }
                }
                break;
            case R.id.title_bar_recommend_img:
                // The recommend icon is only made visible for reviewers by getUserInfo; tapping it
                // asks for confirmation before recommend runs.
                initConfirmDialog();
                break;
            case R.id.timeline_comment_voice_img:
                // Closes the keyboard first so it does not sit over the recording popup, which is
                // anchored to the voice button.
                imm.hideSoftInputFromWindow(commentEditText.getWindowToken(), 0);
                recodingPopupWindow.show(v);
                break;
            case R.id.timeline_voice_toggle_img:
                // Plays the post's voice URL; voiceCallBack keeps the toggle icon, waveform and
                // time label in step with the player.
                VoicePlayerUtil.getInstance().play(contentInfo.getVoice(), voiceCallBack);
                break;
            case R.id.detail_follow_img:
                if (contentInfo != null && contentInfo.getUserinfo() != null) {
                    follow();
                }
                break;
            case R.id.timeline_goto_chat_room_imageView:
                // Opens the chat room for this post by its id; its entry view is shown only for
                // secret posts by setData.
                Intent in = new Intent(this, TimelineChatRoomActivity.class);
                in.putExtra("extra_id", contentId);
                startActivity(in);
                break;

        }
    }

    /**
     * A logged-out user gets the login dialog and no request. Otherwise the endpoint is chosen
     * from followState, the author uid is sent, and on success both followState and the icon
     * change; a network failure leaves both as they were.
     */
    private void follow() {
        if (!GlobalApp.mApp.isLogin()) {
            DialogUtil.showNotLoginDialog(this);
        } else {
            RequestParams params = new RequestParams();
            NetworkUtils.checkNetwork();
            String url = "http://api5.backend.example/version5.0/attention/follow.php";
            params.put("uid", contentInfo.getUserinfo().getUid());
            // States 1 and 2 go to the unfollow endpoint and every other value follows. The event
            // map for AnalyticsUtil.trackEvent is only built on the follow path.
            if (followState != 1 && followState != 2) {
                HashMap<String, String> map = new HashMap<>();
                map.put("uid", contentInfo.getUserinfo().getUid());
                map.put("author", contentInfo.getUserinfo().getAuth());
                AnalyticsUtil.trackEvent("pk4_read_info_follow", map);
            } else {
                url = "http://api5.backend.example/version5.0/attention/unfollow.php";
            }

            ApiClient.request(url, params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

                }

                @Override
                public void onSuccess(int i, Header[] headers, String s) {
                    ResultInfo resultInfo = JSON.parseObject(s, ResultInfo.class);
                    if (resultInfo.isSuccess()) {
                        // Each success moves to the opposite state of the same pair. For example
                        // mutual state 2 unfollowed becomes 3 with the plain follow icon, and
                        // following again from 3 returns to 2 with the mutual icon.
                        switch (followState) {
                            case 0:
                                followState = 1;
                                break;
                            case 1:
                                followState = 0;
                                break;
                            case 2:
                                followState = 3;
                                break;
                            case 3:
                                followState = 2;
                                break;
                        }

                        // Uses the same code-to-icon mapping as getIsFollow, so the icon matches
                        // whichever of the two wrote followState last.
                        switch (followState) {
                            case 0:
                                followImageView.setImageResource(R.drawable.ic_follow);
                                break;
                            case 3:
                                followImageView.setImageResource(R.drawable.ic_follow);
                                break;
                            case 1:
                                followImageView.setImageResource(R.drawable.ic_followed);
                                break;
                            case 2:
                                followImageView.setImageResource(R.drawable.ic_follow_each_other);
                                break;
                        }
                    } else {
                        ToastUtils.show(TimeLineActivity.this, resultInfo.getErrorMsg());
                    }
                }
            });
        }

    }

    /**
     * Back closes the more popup if it is open and otherwise finishes the screen; every key, back
     * included, returns false from here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (morePopupWindow != null && morePopupWindow.isShowing()) {
                morePopupWindow.close();
            } else {
                finish();
            }
        }
        return false;
    }

    /**
     * Receives the choices made in the more popup; report and delete ask for confirmation first,
     * and download captures the post body as a picture.
     */
    MorePopupWindow.ActionListener actionListener = new MorePopupWindow.ActionListener() {

        @Override
        public void report() {
            morePopupWindow.dismiss();
            DialogUtil.showConfirmDialog(TimeLineActivity.this, "你确定要举报么?", new DialogUtil.ConfirmListener() {

                @Override
                public void sure() {
                    doReport();
                }

                @Override
                public void cancel() {

                }
            });
        }

        @Override
        public void link() {
            if (contentInfo != null) {
                morePopupWindow.close();
                // link() can only be reached through morePopupWindow, which setData creates only
                // when getShareInfo() is non-null, so the share URL lookup has share info to read.
                NetworkUtils.copyToClipboard(contentInfo.getShareInfo().getUrl());
                ToastUtils.show(TimeLineActivity.this, "链接已复制到粘贴板");
            }
        }

        @Override
        public void font() {
        }

        @Override
        public void fav() {
            if (!TextUtils.isEmpty(contentId)) {
                morePopupWindow.dismiss();
                // Opens the add-to-collection screen for this post with an empty title extra; it
                // needs a post id and does nothing without one.
                Intent intent = new Intent(TimeLineActivity.this, AddCollInfoActivity.class);
                intent.putExtra("extra_id", contentId);
                intent.putExtra("extra_title", "");
                startActivity(intent);
            }
        }

        @Override
        public void edit() {

        }

        @Override
        public void download() {
            morePopupWindow.dismiss();
            saveTimelineToPic();
        }

        @Override
        public void del() {
            // The popup is closed before the confirm dialog opens, and the post is deleted only
            // after the user confirms.
            morePopupWindow.close();
            DialogUtil.showConfirmDialog(TimeLineActivity.this, "你确定要删除么?", new DialogUtil.ConfirmListener() {

                @Override
                public void sure() {
                    delTimeLine();
                }

                @Override
                public void cancel() {

                }
            });

        }
    };

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    /**
     * visibleItemCount counts the header too, so 2 or more means at least one comment row is on
     * screen. For example, scrolling until the header and one comment are visible posts a single
     * show message, and a second one is not queued while isShowComment is true or the bar is
     * already visible.
     */
    @Override
    public void onScroll(AbsListView absListView, int i, int visibleItemCount, int i2) {
        if (!isShowComment && visibleItemCount >= 2) {
            if (commentView.getVisibility() == View.GONE) {
                myHandler.sendEmptyMessage(MSG_SHOW_COMMENT);
            }
        }
        // Hides the fixed bar only when the header alone fills the screen, the keyboard is not up
        // and nothing has been typed, so a draft comment keeps the bar in place.
        if (visibleItemCount == 1 && !isInputShowing && commentEditText.getText().toString().equals("")) {
            myHandler.sendEmptyMessage(MSG_HIDE_COMMENT);
        }
    }

    @Override
    public void OnResize(int w, int h, int oldw, int oldh) {
        // A drop of the height below the old height is read as the input method taking space.
        // Any other resize clears the flag that onScroll checks before hiding the comment bar.
        if (h < oldh) {
            isInputShowing = true;
        } else {
            isInputShowing = false;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // The counter shows the current length out of 360, for example 12 typed characters show
        // "12/360", even past the limit.
        commentCount_tx.setText(editable.length() + "/360");
        int length = editable.length();
        // The icon is changed only when the state flips. For example typing the 361st character
        // turns the icon gray and clears isEnable, and deleting back to 360 turns it on again.
        if (length > 0 && length <= 360) {
            if (isEnable == false) {
                isEnable = true;
                send_tx.setImageResource(R.drawable.ic_comment_send);
            }
        } else {
            if (isEnable) {
                isEnable = false;
                send_tx.setImageResource(R.drawable.ic_comment_send_gray);
            }
        }
    }

    /**
     * Holds the activity only weakly, so queued messages do not keep a finished activity alive; a
     * message that arrives after the activity is gone is dropped.
     */
    static class TimeLineHandler extends Handler {

        private final WeakReference<TimeLineActivity> activityRef;

        public TimeLineHandler(TimeLineActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            TimeLineActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case MSG_SHOW_COMMENT:
                        activity.showCommentView();
                        break;
                    case MSG_HIDE_COMMENT:
                        activity.hideCommentView();
                        break;
                    case MSG_SAVE_SUCCESS:
                        // The save toasts use the application context and also close the progress
                        // dialog that saveTimelineToPic opened.
                        ToastUtils.show(GlobalApp.mContext, "图片已保存到相册");
                        ProgressDialogUtil.dismiss();
                        break;
                    case MSG_SAVE_FAIL:
                        ToastUtils.show(GlobalApp.mContext, "图片生成失败");
                        ProgressDialogUtil.dismiss();
                        break;
                }
            }
        }
    }

    /**
     * No extras or an empty id means no request is made, and the loading state started in initView
     * stays.
     */
    private void getIntentData() {
        if (getIntent().getExtras() != null) {
            contentId = getIntent().getExtras().getString(CONTENTID);
            if (!TextUtils.isEmpty(contentId)) {
                getDataFromServer();
            }
        }
    }

    /**
     * Asks the server for the post. onStart shows loading only when no post is held yet; a network
     * failure calls loadFail, a server-side error toasts and finishes the screen, and a parse
     * exception is only printed.
     */
    private void getDataFromServer() {
        RequestParams params = new RequestParams();
        params.put("contentid", contentId);
        ApiClient.request("http://api5.backend.example/version5.0/newTimeLine/info.php", params, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                if (contentInfo == null) {
                    loadingStart();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                loadFail();
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                try {
                    ResultInfo resultInfo = JSON.parseObject(s, ResultInfo.class);
                    if (resultInfo.isSuccess()) {
                        // The data field is parsed as a ContentInfo; a null result skips setData
                        // and leaves the loading state showing.
                        contentInfo = JSON.parseObject(resultInfo.getData(), ContentInfo.class);
                        if (contentInfo != null) {
                            setData();
                        }
                    } else {
                        ToastUtils.show(TimeLineActivity.this, resultInfo.getErrorMsg());
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Called from setData only when the user is logged in and the post has user info. The data is
     * a map from uid to relation code, and the entry under the author's uid sets followState and
     * the icon.
     */
    private void getIsFollow() {
        RequestParams params = new RequestParams();
        params.put("uid", contentInfo.getUserinfo().getUid());
        ApiClient.request("http://api5.backend.example/version5.0/attention/isFollowed.php", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                try {
                    ResultInfo resultInfo = JSON.parseObject(s, ResultInfo.class);
                    if (resultInfo.isSuccess()) {
                        Map<String, Integer> map = JSON.parseObject(resultInfo.getData(), new TypeReference<Map<String, Integer>>(){});
                        // The value under the author's uid is unboxed into an int; a missing entry
                        // throws, the catch below prints it, and followState keeps its earlier
                        // value.
                        int f = map.get(contentInfo.getUserinfo().getUid());
                        followState = f;
                        LogUtil.d(TAG, "followState:" + f);
                        LogUtil.d(TAG, JSON.toJSONString(map));
                        switch (f) {
                            case 0:
                                followImageView.setImageResource(R.drawable.ic_follow);
                                break;
                            case 3:
                                followImageView.setImageResource(R.drawable.ic_follow);
                                break;
                            case 1:
                                followImageView.setImageResource(R.drawable.ic_followed);
                                break;
                            case 2:
                                followImageView.setImageResource(R.drawable.ic_follow_each_other);
                                break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fills the title bar and header from contentInfo in one pass: follow state and reviewer
     * requests, the secret-dependent visibility, the more popup, texts, cover, voice, counts and
     * like icon. It then attaches the empty adapter, asks for comments and ends the loading state.
     */
    private void setData() {
        if (GlobalApp.mApp.isLogin() && contentInfo.getUserinfo() != null) {
            getIsFollow();
        }
        // A secret value of 0 shows the follow icon and collection text and hides the chat room
        // entry; any other value does the reverse.
        if (contentInfo.getSecret() == 0) {
            followImageView.setVisibility(View.VISIBLE);
            gotoChatRoomView.setVisibility(View.GONE);
            favTextView.setVisibility(View.VISIBLE);
        } else {
            favTextView.setVisibility(View.INVISIBLE);
            followImageView.setVisibility(View.GONE);
            gotoChatRoomView.setVisibility(View.VISIBLE);
        }
        getUserInfo();
        ShareInfo shareInfo = contentInfo.getShareInfo();
        if (shareInfo != null) {
            morePopupWindow = new MorePopupWindow(this, shareInfo.getText(), shareInfo.getUrl(),
                    shareInfo.getPic(), shareInfo.getTitle(), null, null, shareInfo.getShareId());
            morePopupWindow.isSHowFont(false);
            morePopupWindow.isShowEdit(false);
            morePopupWindow.isShowFav(contentInfo.getSecret() != 1);
            // Delete is offered only when the logged-in user's uid equals the author's uid.
            if (contentInfo.getUserinfo() != null && GlobalApp.mApp.getUserInfo().getUid().equals(contentInfo.getUserinfo().getUid())) {
                morePopupWindow.isShowDelete(true);
            } else {
                morePopupWindow.isShowDelete(false);
            }
            morePopupWindow.setActionListener(actionListener);
        }

        content_tx.setText(contentInfo.getText());
        // addtime is in seconds; multiplying by a long literal gives milliseconds as a long, so a
        // value such as 3,000,000 seconds becomes 3,000,000,000 ms without passing the int limit
        // of 2,147,483,647.
        timeStampTextView.setText(DateUtil.formatSlashDate(contentInfo.getAddtime() * 1000l));
        timeTextView.setText(DateUtil.formatRelative(contentInfo.getAddtime() * 1000L));
        // Only a secret value of exactly 1 swaps the stamp icon and hides the timestamp, while the
        // check above treats every non-zero value as secret.
        if (contentInfo.getSecret() == 1) {
            s_imageView.setVisibility(View.VISIBLE);
            v_imageView.setVisibility(View.INVISIBLE);
            timeStampTextView.setVisibility(View.INVISIBLE);
        }
        if (contentInfo.getUserinfo() != null) {
            authorTopNameTextView.setText(contentInfo.getUserinfo().getUname());
        }
        // A post without user info throws inside the load chain; the catch keeps the rest of
        // setData running with no avatar.
        try {
            Glide.with(this)
                    .load(contentInfo.getUserinfo().getIcon())
                    .into(authorHeadImageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (contentInfo.getUserinfo() != null && contentInfo.getUserinfo().getUname() != null) {
            by_tx.setText("by:  " + contentInfo.getUserinfo().getUname());
        }

        if (contentInfo.getCollInfo() != null && !TextUtils.isEmpty(contentInfo.getCollInfo().getName())) {
            special_tx.setText(contentInfo.getCollInfo().getName());
        }

        comment_tx.setText("评论 (" + contentInfo.getComments() + ")");

        if (!TextUtils.isEmpty(contentInfo.getTag())) {
            // The tag row joins the tag and its count; without a tag the whole row, and with it
            // the tag click target, is hidden.
            tag_tx.setText(contentInfo.getTag() + " · " + contentInfo.getTagCount() + "条");
        } else {
            tag_View.setVisibility(View.GONE);
        }

        // A cover URL sends the choice of viewer to showImage; without one both image views are
        // removed from the layout.
        if (!TextUtils.isEmpty(contentInfo.getCoverimg())) {
            showImage();
        } else {
            coverImageView.setVisibility(View.GONE);
            coverBigImageView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(contentInfo.getVoice())) {
            VoiceView.setVisibility(View.VISIBLE);
            // The initial time label comes from the duration embedded in the voice file name,
            // worked out by getVoiceTime.
            voiceTimeTextView.setText(getVoiceTime(contentInfo.getVoice()));
        } else {
            VoiceView.setVisibility(View.GONE);
        }

        // 更新评论个数
        if (contentInfo.getComments() > 0) {
            topTitleCommentCountTextView.setText("" + contentInfo.getComments());
            topTitleCommentCountTextView.setVisibility(View.VISIBLE);
        } else {
            topTitleCommentCountTextView.setVisibility(View.GONE);
        }
        // 更新点赞数量
        if (contentInfo.getLikes() > 0) {
            likeCount_tx.setText("" + contentInfo.getLikes());
            likeCount_tx.setVisibility(View.VISIBLE);
        } else {
            likeCount_tx.setVisibility(View.GONE);
        }
        // Any isLike above 0 counts as liked; doLike reads the same field to choose between the
        // add and del endpoints.
        if (contentInfo.getIsLike() > 0) {
            likeImageView.setImageResource(R.drawable.ic_heart_red);
        } else {
            likeImageView.setImageResource(R.drawable.ic_like_me);
        }
        // The empty placeholder adapter is attached first so the header shows at once, and
        // getComment swaps in a filled adapter if comments exist.
        listView.setAdapter(adapter);
        getComment();
        loadSuccess();
    }

    /**
     * Covers taller than 5000 go to the subsampling view with zoom off, cached under
     * AppConstants.PIC_DIR by the text after the last '/'. For example a URL ending "/a/b.jpg" is
     * stored as "b.jpg", and a URL with no '/' is used whole. Shorter covers are loaded by Glide
     * with the default picture as placeholder and on error.
     */
    private void showImage() {
        if (contentInfo.getHeight() > 5000) {
            coverBigImageView.setVisibility(View.VISIBLE);
            coverBigImageView.setZoomEnabled(false);
            String fileName = contentInfo.getCoverimg();
            int index = contentInfo.getCoverimg().lastIndexOf('/');
            if (index != -1)
                fileName = contentInfo.getCoverimg().substring(index + 1);
            File file = new File(AppConstants.PIC_DIR + fileName);
            // A cover already stored under AppConstants.PIC_DIR is shown straight from disk.
            // Otherwise it is downloaded into that same file and shown on success.
            if (file.exists()) {
                coverBigImageView.setImage(com.davemorrissey.labs.subscaleview.ImageSource.uri(file.getAbsolutePath()));
            } else {
                AsyncHttpClient client = new AsyncHttpClient();
                client.get(contentInfo.getCoverimg(), new FileAsyncHttpResponseHandler(file) {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                        // Removes what was written on failure, so the file.exists() check above
                        // does not treat a broken download as cached next time.
                        file.delete();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, File file) {
                        coverBigImageView.setImage(com.davemorrissey.labs.subscaleview.ImageSource.uri(file.getAbsolutePath()));
                        LogUtil.d(TAG, "====");
                    }
                });
            }
        } else {
            coverImageView.setVisibility(View.VISIBLE);
            try {
                Glide.with(this)
                        .load(contentInfo.getCoverimg())
                        .placeholder(R.drawable.ic_default)
                        .error(R.drawable.ic_default)
                        .into(coverImageView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The progress dialog is shown before the request and closed in onFinish whatever the outcome;
     * only a successful result finishes the screen.
     */
    private void delTimeLine() {
        ProgressDialogUtil.show(this);
        RequestParams params = new RequestParams();
        params.put("id", contentId);
        NetworkUtils.checkNetwork();
        ApiClient.request("http://api5.backend.example/version5.0/timeline/del.php", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                ResultInfo resultInfo = JSON.parseObject(s, ResultInfo.class);
                if (resultInfo.isSuccess()) {
                    ToastUtils.show(TimeLineActivity.this, "操作成功");
                    finish();
                } else {
                    ToastUtils.show(TimeLineActivity.this, resultInfo.getErrorMsg());
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                ProgressDialogUtil.dismiss();
            }
        });
    }

    /**
     * The endpoint follows the current isLike value. On success the heart icon and isLike flip
     * together, so the next tap calls the opposite endpoint; the like count label keeps the value
     * shown by setData.
     */
    private void doLike() {
        if (!GlobalApp.mApp.isLogin()) {
            DialogUtil.showNotLoginDialog(this);
        } else {
            RequestParams params = new RequestParams();
            NetworkUtils.checkNetwork();
            params.put("contentid", contentId);
            String url;
            if (contentInfo.getIsLike() > 0) {
                url = "https://api5.backend.example/version5.0/like/del.php";
            } else {
                url = "https://api5.backend.example/version5.0/like/add.php";
            }
            ApiClient.request(url, params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

                }

                @Override
                public void onSuccess(int i, Header[] headers, String s) {
                    try {
                        ResultInfo resultInfo = JSON.parseObject(s, ResultInfo.class);
                        if (resultInfo.isSuccess()) {
                            // isLike is read again here rather than captured at send time; it is
                            // only changed by this callback, so it still holds the value that
                            // chose the endpoint.
                            if (contentInfo.getIsLike() > 0) {
                                likeImageView.setImageResource(R.drawable.ic_like_me);
                                contentInfo.setIsLike(0);
                            } else {
                                likeImageView.setImageResource(R.drawable.ic_heart_red);
                                contentInfo.setIsLike(1);
                            }
                        } else {
                            ToastUtils.show(TimeLineActivity.this, resultInfo.getErrorMsg());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Position 0 is the post header, so only taps on comment rows, at positions above 0, open the
     * full comment screen.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            if (!TextUtils.isEmpty(contentId)) {
                if (i > 0) {
                    Intent intent = new Intent(TimeLineActivity.this, CommentActivity.class);
                    intent.putExtra("extra_id", contentId);
                    intent.putExtra("extra_author_id", contentInfo.getUserinfo().getUid());
                    startActivity(intent);
                }
            }
        }
    };

    /**
     * Asks for page 1 with 3 comments and isAll 0, sort 1. A non-empty list replaces the
     * placeholder with a type 1 adapter, while an empty list or a failure leaves the placeholder
     * in place.
     */
    private void getComment() {
        RequestParams params = new RequestParams();
        params.put("contentid", contentId);
        params.put("pageNum", 1);
        params.put("pageSize", 3);
        params.put("isAll", 0);
        params.put("sort", 1);
        NetworkUtils.checkNetwork();
        ApiClient.request("http://api5.backend.example/version5.0/comment/list.php", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                try {
                    ResultInfo resultInfo = JSON.parseObject(s, ResultInfo.class);
                    if (resultInfo.isSuccess()) {
                        List<CommentInfo> list = JSON.parseArray(resultInfo.getData(), CommentInfo.class);
                        if (list != null && list.size() > 0) {
                            adapter = new TimeLineCommentAdapter(TimeLineActivity.this, 1, list);
                            listView.setAdapter(adapter);
                        }
                    } else {
                        ToastUtils.show(TimeLineActivity.this, resultInfo.getErrorMsg());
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
     * The dialog is built on the first tap and reused after that, so its logo, texts and callback
     * are set only once.
     */
    private void initConfirmDialog() {
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog(this);
            confirmDialog.setLogoImage(R.drawable.ic_recommend_logo);
            confirmDialog.showTitleTextView(true);
            confirmDialog.setTitle("送它上首页");
            confirmDialog.setContent("行使瞻用户特权，可以将优质的内容推荐到首页，确认将该条内容推荐到首页吗");
            confirmDialog.setCallBack(confirmCallBack);
        }
        confirmDialog.show();
    }

    ConfirmDialog.ConfirmCallBack confirmCallBack = new ConfirmDialog.ConfirmCallBack() {
        @Override
        public void sure() {
            recommend();
        }

        @Override
        public void cancel() {
        }
    };

    /**
     * Fetches the logged-in user's details only to learn whether they are a reviewer; a reviewer
     * gets the recommend button, and no path here hides it again.
     */
    private void getUserInfo() {
        if (GlobalApp.mApp.isLogin()) {
            RequestParams params = new RequestParams();
            params.put("uid", GlobalApp.mApp.getUserInfo().getUid());
            params.put("isDetail", 1);
            ApiClient.request("http://api5.backend.example/version5.0/user/info.php", params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

                }

                @Override
                public void onSuccess(int i, Header[] headers, String s) {
                    try {
                        ResultInfo resultInfo = JSON.parseObject(s, ResultInfo.class);
                        if (resultInfo.isSuccess()) {
                            UserInfo userInfo = JSON.parseObject(resultInfo.getData(), UserInfo.class);
                            LogUtil.d(TAG, JSON.toJSONString(userInfo));
                            LogUtil.d(TAG, userInfo.isReviewer() + "");
                            if (userInfo.isReviewer()) {
                                titleRecommendView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            ToastUtils.show(TimeLineActivity.this, "系统异常");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Recommends this post in the logged-in user's name. Success is silent, and only a server
     * error shows a toast.
     */
    private void recommend() {
        RequestParams params = new RequestParams();

        params.put("type", "timeline");
        params.put("contentid", contentId);
        params.put("recommendby", GlobalApp.mApp.getUserInfo().getUid());

        ApiClient.request("http://api5.backend.example/version5.0/userRecommend/add.php", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                try {
                    ResultInfo resultInfo = JSON.parseObject(s, ResultInfo.class);
                    if (!resultInfo.isSuccess()) {
                        ToastUtils.show(TimeLineActivity.this, resultInfo.getErrorMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Drives the voice controls from player events; onStop puts the label back to the full
     * duration taken from the file name.
     */
    VoicePlayerUtil.VoiceCallBack voiceCallBack = new VoicePlayerUtil.VoiceCallBack() {
        @Override
        public void onStart() {
            VoiceIV.setImageResource(R.drawable.ic_voice_pause_small);
        }

        @Override
        public void onPlay() {
            voiceWaveFormView.start();
        }

        @Override
        public void onPause() {
            VoiceIV.setImageResource(R.drawable.ic_voice_play_small);
        }

        @Override
        public void onStop() {
            VoiceIV.setImageResource(R.drawable.ic_voice_play_small);
            voiceWaveFormView.stop();
            voiceTimeTextView.setText(getVoiceTime(contentInfo.getVoice()));
        }

        @Override
        public void onProgress(String currentSecond) {
            // Progress replaces the label with the current second plus the same '' suffix that
            // getVoiceTime uses.
            voiceTimeTextView.setText(currentSecond + "''");
        }
    };

    /**
     * Reads the duration from the part of the voice path after the last '_', up to the first '.'.
     */
    private String getVoiceTime(String path) {
        // For example "x/a_12.mp3" gives "12''" and "x/a_7" gives "7''"; a path without '_' shows
        // "00''".
        int index = path.lastIndexOf('_');
        if (index != -1)
            return path.substring(index + 1).split("\\.")[0] + "''";
        return "00''";

    }


    /**
     * Sends a voice comment when a recorded file exists and otherwise the typed text. On success a
     * local CommentInfo is filled in and put at the top of the list without reloading, and the
     * input is cleared.
     */
    private void sendComment() {
        ProgressDialogUtil.show(this);
        NetworkUtils.checkNetwork();
        RequestParams params = new RequestParams();
        params.put("contentid", contentId);
        // Captured once so the callback knows which kind was sent, even if mp3File changes while
        // the request is in flight.
        final boolean isVoice = mp3File != null && mp3File.exists();
        if (isVoice) {
            try {
                // If the file vanishes between the exists check and this put, the exception is
                // printed and the request goes out with only contentid.
                params.put("voice", mp3File);
                params.put("duration", mp3Time);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            params.put("content", commentEditText.getText().toString());
        }


        ApiClient.request("http://api5.backend.example/version5.0/comment/add.php", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                LogUtil.d(TAG, s);
                try {
                    ResultInfo resultInfo = JSON.parseObject(s, ResultInfo.class);
                    if (resultInfo.isSuccess()) {
                        ToastUtils.show(TimeLineActivity.this, "发表成功");

                        CommentInfo commentInfo = JSON.parseObject(resultInfo.getData(), CommentInfo.class);
                        if (!isVoice) {
                            // The returned object gets the text still in the edit box, which is
                            // cleared only further down in this success path.
                            commentInfo.setContent(commentEditText.getText().toString());
                        }
                        // Stored in seconds to match the addtime the server sends, which setData
                        // multiplies by 1000.
                        commentInfo.setAddtime(System.currentTimeMillis() / 1000);
                        if (mp3File != null && mp3File.exists()) {
                            commentInfo.setVoice(mp3File.getAbsolutePath());
                            commentInfo.setMp3Time(mp3Time);
                        }
                        List<CommentInfo> list;
                        // Null data means the placeholder from initView is still attached, so no
                        // comments have loaded yet; a new type 1 adapter is built and the list
                        // jumps to position 1, the first row below the header.
                        if (adapter.getData() == null) {
                            list = new ArrayList<>();
                            list.add(commentInfo);
                            adapter = new TimeLineCommentAdapter(TimeLineActivity.this, 1, list);
                            listView.setAdapter(adapter);
                            listView.setSelection(1);
                        } else {
                            // Index 0 puts the new comment above the ones loaded by getComment.
                            adapter.getData().add(0, commentInfo);
                            adapter.notifyDataSetChanged();
                        }
                        if (!isVoice) {
                            commentEditText.setText("");
                        }
                        // Resetting the popup and dropping mp3File makes the next send use the
                        // typed text unless a new recording is made.
                        recodingPopupWindow.resetUI();
                        mp3File = null;
                    } else {
                        ToastUtils.show(TimeLineActivity.this, resultInfo.getErrorMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Closing the dialog here covers success, server error and network failure alike.
                ProgressDialogUtil.dismiss();
            }
        });
    }

    /**
     * Bridges the recording popup to sendComment: a completed recording is stored and sent at
     * once, and a cancel clears any stored file.
     */
    RecodingPopupWindow.RecodingCallBack recodingCallBack = new RecodingPopupWindow.RecodingCallBack() {

        @Override
        public void onCancel() {
            mp3File = null;
        }

        @Override
        public void onComplete(File file, String time) {
            mp3File = file;
            mp3Time = time;
            sendComment();

        }
    };

    /**
     * Runs on the main thread through TimeLineHandler; it hides the comment row inside the header
     * and shows the fixed bar at the bottom instead.
     */
    public void showCommentView() {
        isShowComment = true;
        headerCommentView.setVisibility(View.GONE);
        commentView.setVisibility(View.VISIBLE);
        // The list's bottom margin follows the bar: 100 goes to DensityUtil.dip2px while the fixed
        // comment bar is shown, and 50 when it is hidden.
        lp.setMargins(0, 0, 0, DensityUtil.dip2px(this, 100.0F));
    }

    /**
     * The reverse of showCommentView, used when only the header is on screen; the in-header
     * comment row takes the bar's place.
     */
    public void hideCommentView() {
        isShowComment = false;
        headerCommentView.setVisibility(View.VISIBLE);
        commentView.setVisibility(View.GONE);
        lp.setMargins(0, 0, 0, DensityUtil.dip2px(this, 50.0F));
    }

    /**
     * 保存图片到SD卡
     */
    private void saveTimelineToPic() {
        // The progress dialog is closed by TimeLineHandler when the save or fail message arrives.
        ProgressDialogUtil.show(this);
        // The view is captured on the main thread and writing runs off it. The result goes back
        // only through myHandler messages, so no view is touched from the writing thread.
        final Bitmap bmp = NetworkUtils.getViewBitmap(content_View);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The file name is the current time in milliseconds plus ".png", placed under
                // AppConstants.IMAGE_DIR.
                File file = new File(AppConstants.IMAGE_DIR + System.currentTimeMillis() + ".png");
                // A null bitmap from NetworkUtils.getViewBitmap skips writing and reports failure.
                if (bmp == null) {
                    myHandler.sendEmptyMessage(MSG_SAVE_FAIL);
                } else {
                    NetworkUtils.saveBitmap(bmp, file.getAbsolutePath());
                    // The file is passed to NetworkUtils.scanMediaFile before success is reported.
                    NetworkUtils.scanMediaFile(file);
                    myHandler.sendEmptyMessage(MSG_SAVE_SUCCESS);
                }
            }
        }).start();
    }

    /**
     * Reports this post with type 0 and shows either a success toast or the server's error text.
     */
    private void doReport() {
        RequestParams params = new RequestParams();
        params.put("contentid", contentId);
        params.put("type", 0);
        NetworkUtils.checkNetwork();
        ApiClient.request("http://api5.backend.example/version5.0/pub/report.php", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                try {
                    ResultInfo resultInfo = JSON.parseObject(s, ResultInfo.class);
                    if (resultInfo.isSuccess()) {
                        ToastUtils.show(TimeLineActivity.this, "举报成功");
                    } else {
                        ToastUtils.show(TimeLineActivity.this, resultInfo.getErrorMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
