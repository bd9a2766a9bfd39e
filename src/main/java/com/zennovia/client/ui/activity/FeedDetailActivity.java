/*
 * Shows one feed item (article, timeline post, music share or "ting" audio) with its comments,
 * likes and playback controls. progressLogic reads the content id and type from the intent and
 * calls getFeedDetail. On success, that method stores feedDetailInfo, and setData then fills the
 * header (an HTML body rendered in a WebView with asset CSS and JS). After that, getComment pages
 * the full comment list and getHotComment fills the hot-comment strip. Most click handlers and
 * callbacks read feedDetailInfo, so they assume the detail request has already succeeded. Playback
 * state for this page's song lives in isPlaying/isStart, kept in step by toggleSong and
 * MyBroadcastReceiver.
 */
package com.zennovia.client.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.linearlistview.LinearListView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zennovia.client.R;
import com.zennovia.client.adapter.FeedLikeRecycleAdapter;
import com.zennovia.client.adapter.NewCommentAdapter;
import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.model.CommentInfo;
import com.zennovia.client.model.FeedDetailInfo;
import com.zennovia.client.model.OnlineSong;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.model.ShareInfo;
import com.zennovia.client.model.ShareSongInfo;
import com.zennovia.client.player.PlayList;
import com.zennovia.client.player.SongQueue;
import com.zennovia.client.player.XiamiPlayerService;
import com.zennovia.client.ui.popupwindow.MorePopupWindow;
import com.zennovia.client.utils.AsyncSongLoader;
import com.zennovia.client.utils.DateUtil;
import com.zennovia.client.utils.DialogUtil;
import com.zennovia.client.utils.NetworkUtils;
import com.zennovia.client.utils.PreferenceUtils;
import com.zennovia.client.utils.SchemeRouter;
import com.zennovia.client.utils.ToastUtils;
import com.zennovia.client.utils.VoicePlayerUtil;
import com.zennovia.client.view.LoadMore;
import com.zennovia.client.view.LoadMoreFooter;
import com.zennovia.client.view.LoadMoreListView;
import com.zennovia.client.view.ResizeRelativeLayout;
import com.zennovia.client.view.WaveView.WaveformView;

import cz.msebera.android.httpclient.Header;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * 文章详情界面
 */
public class FeedDetailActivity extends BaseActivity implements NewCommentAdapter.ReplayCommentListener, LoadMore, ResizeRelativeLayout.OnResizeListener {

    /**
     * Intent key for the content id; progressLogic copies it into contentId, which every request
     * on this screen sends.
     */
    public static final String EXTRA_ID = "extra_id";
    /**
     * Intent key for the content type; its value picks the branch taken in setData and
     * onClickEvent, and it must be present because type.equals is called without a null check.
     */
    public static final String EXTRA_TYPE = "extra_type";
    public static final String EXTRA_COMMENT_POSITION = "extra_position";

    /**
     * The comment list; the inflated article header is added as its header view, so the body, hot
     * comments and paged comments scroll together.
     */
    LoadMoreListView mCommentListView;
    View mBackView;
    ImageView mMoreImageView;
    TextView mCommendTextView;
    TextView mThumbUpTextView;
    TextView mForwardTextView;

    /**
     * Send button of the input bar; a tap posts the typed text through sendComment unless the text
     * is empty.
     */
    private TextView mSendImageView;
    private EditText mContentEditText;
    /**
     * Input bar container; it is shown when composing or when the keyboard rises, and hidden when
     * the layout grows back or a comment is sent.
     */
    private View mSendView;

    private ImageView mMusicCoverImageView;
    private TextView mMusicNameTextView;
    private TextView mMusicAuthorTextView;
    private ImageView mMusicTypeImageView;
    private ImageView mMusicStatusImageView;
    private View mMusicView;

    private ImageView mThumbUpImageView;
    /**
     * Share and more menu; it stays null until share info arrives, which happens in setData or,
     * for music, later in getMusic, so tapping the more button does nothing before then.
     */
    private MorePopupWindow morePopupWindow;


    private ResizeRelativeLayout resizeRelativeLayout;
    private View mCommendView;
    private View mThumbUpView;
    private NewCommentAdapter adapter;
    private LinearListView mCommentLinearListView;
    private View mForwardView;

    private TextView mLocationTextView;
    private View mLocationView;

    private TextView mTimeTextView;
    private ImageView mFollowImageView;
    private ImageView mHeaderImageView;
    private TextView mNameTextView;
    private View mHotCommentLabelView;
    private View mLikeLabelView;
    private View mHotCommentDividerView;

    private View mVoiceView;
    private ImageView mVoiceStateView;
    private TextView mVoiceTimeTextView;
    private WaveformView mVoiceWaveformView;
    private View mVoiceLineView;

    /**
     * Footer of the comment list; it shows a loading row while more pages may exist and an end row
     * once a page comes back empty.
     */
    private LoadMoreFooter footUpdate;
    /**
     * Set only by OnResize from layout height changes; hideKeyboard acts only while it is true.
     */
    private boolean isKeyboardShow;

    /**
     * 控制页面逻辑
     **/
    private InputMethodManager mInputManager;
    /**
     * When true, sendComment sends the id of commentInfo as reid so the new comment becomes a
     * reply; tapping the bottom comment button resets it to false.
     */
    private boolean isReplay;
    /**
     * Comment being replied to, set by setReplayMessage from an adapter callback and attached to
     * the new comment after a successful reply.
     */
    private CommentInfo commentInfo;
    /**
     * Cleared once a page comes back empty; loadMore refuses to fetch further pages while it is
     * false.
     */
    private boolean hasMore;
    /**
     * True between the start of getComment and its finish, so loadMore cannot fire overlapping
     * page requests.
     */
    private boolean isLoading;
    /**
     * Empty-state footer; it is kept so it can be removed once comments exist.
     */
    private View emptyView;
    /**
     * Parsed detail response; it is null until getFeedDetail succeeds, and most handlers
     * dereference it directly.
     */
    private FeedDetailInfo feedDetailInfo;
    private RecyclerView mLikeRecycleView;

    /**
     * allData is the list the paged adapter displays; data holds only the most recent page
     * returned by getComment.
     */
    private List<CommentInfo> allData;
    private List<CommentInfo> data;

    private MyBroadcastReceiver myBroadcastReceiver;

    private WebView mWebView;

    /**
     * Content type from the intent; the code compares it against ting, music, timeline and
     * article.
     */
    private String type;
    /**
     * True while the song started from this page is playing; set by toggleSong and the start or
     * play broadcasts, and cleared only by the pause broadcast.
     */
    private boolean isPlaying = false;
    /**
     * True once this page has enqueued and started its song, so later toggles send play or pause
     * instead of enqueueing it again.
     */
    private boolean isStart = false;

    /**
     * Paging cursor sent as minId: the id of the last loaded comment. It is null on the first
     * request, so the first page comes from the top.
     */
    private String id;
    /**
     * Content id used for all requests; for ting items it is replaced by the id from the ting info
     * once the detail loads.
     */
    private String contentId;
    /**
     * Created in initView on the UI thread; used to delay keyboard show and hide by 100 ms.
     */
    private Handler mHandler;

    /**
     * Song resolved by getMusic for music items; toggleSong enqueues it and the receiver compares
     * its id with the queue's current song.
     */
    private OnlineSong onlineSong;
    /**
     * Routes WebView link taps that are not picture taps; it is created in progressLogic and
     * recreated lazily in the WebView client if still null.
     */
    private SchemeRouter pushUtil;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_feed_detail;
    }

    @Override
    protected void initView() {

        mBackView = findViewById(R.id.activity_feed_detail_back_view);
        mMoreImageView = (ImageView) findViewById(R.id.activity_feed_detail_more_imageView);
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

        // Inflated with no parent and then added as a list header, so it scrolls with the comments
        // instead of sitting above the list.
        View headerView = LayoutInflater.from(this).inflate(R.layout.header_feed_detail, null);

        mHeaderImageView = (ImageView) headerView.findViewById(R.id.header_feed_detail_header_imageView);
        mNameTextView = (TextView) headerView.findViewById(R.id.header_feed_detail_name_textView);
        mTimeTextView = (TextView) headerView.findViewById(R.id.header_feed_detail_time_textView);
        mFollowImageView = (ImageView) headerView.findViewById(R.id.header_feed_detail_follow_imageView);
        mVoiceView = headerView.findViewById(R.id.header_feed_detail_voice_view);
        mVoiceStateView = (ImageView) headerView.findViewById(R.id.layout_voice_view_voice_state_img);
        mVoiceTimeTextView = (TextView) headerView.findViewById(R.id.layout_voice_view_voice_time_tx);
        mVoiceWaveformView = (WaveformView) headerView.findViewById(R.id.layout_voice_view_voice_wave_view);
        mVoiceLineView = headerView.findViewById(R.id.layout_voice_view_voice_line_view);

        mMusicView = headerView.findViewById(R.id.include_music_view);

        mMusicCoverImageView = (ImageView) headerView.findViewById(R.id.include_music_cover_imageView);
        mMusicNameTextView = (TextView) headerView.findViewById(R.id.include_music_name_textView);
        mMusicAuthorTextView = (TextView) headerView.findViewById(R.id.include_music_author_textView);
        mMusicTypeImageView = (ImageView) headerView.findViewById(R.id.include_music_type_imageView);

        mWebView = (WebView) headerView.findViewById(R.id.header_feed_detail_article_view);

        mLocationView = headerView.findViewById(R.id.header_feed_detail_location_view);
        mLocationTextView = (TextView) headerView.findViewById(R.id.header_feed_detail_location_textView);
        mCommentLinearListView = (LinearListView) headerView.findViewById(R.id.header_feed_detail_hot_commend_list);
        mMusicStatusImageView = (ImageView) headerView.findViewById(R.id.include_music_status_imageView);
        mLikeRecycleView = (RecyclerView) headerView.findViewById(R.id.header_feed_detail_like_recycleView);

        // Added before any adapter is set on the list.
        mCommentListView.addHeaderView(headerView);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);

        mHotCommentLabelView = headerView.findViewById(R.id.header_feed_detail_hot_commend_label_view);
        mHotCommentDividerView = headerView.findViewById(R.id.header_feed_detail_hot_commend_divider);

        mLikeLabelView = headerView.findViewById(R.id.header_feed_detail_like_view);

        // The likers strip scrolls sideways as one row of avatars.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mLikeRecycleView.setLayoutManager(linearLayoutManager);

        footUpdate = new LoadMoreFooter();
        // Passing this activity makes the footer call loadMore when the list nears its end.
        footUpdate.setup(mCommentListView, LayoutInflater.from(this), this);
        mInputManager = (InputMethodManager) mContentEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        // JavaScript stays on so the appended article.js and the night and day class scripts run
        // inside the page.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Link taps inside the article go through mWebViewClient rather than the WebView's own
        // navigation.
        mWebView.setWebViewClient(mWebViewClient);

        mHandler = new Handler();

        mHeaderImageView.setOnClickListener(this);
    }

    @Override
    protected void setListener() {
        // Every tappable view gets this activity as its listener; the ids set here match the cases
        // in onClickEvent.
        mCommentListView.setLoadMoreListener(this);
        mVoiceStateView.setOnClickListener(this);
        mMusicCoverImageView.setOnClickListener(this);
        mMoreImageView.setOnClickListener(this);
        mBackView.setOnClickListener(this);
        mForwardView.setOnClickListener(this);
        mCommendView.setOnClickListener(this);
        mThumbUpView.setOnClickListener(this);
        // Keyboard visibility is inferred from this layout's size changes in OnResize.
        resizeRelativeLayout.setOnResizeListener(this);
        mSendImageView.setOnClickListener(this);
        mSendView.setOnClickListener(this);
        mFollowImageView.setOnClickListener(this);
    }


    @Override
    protected void progressLogic() {
        // Registered before anything loads, so playback-state broadcasts sent while the detail
        // request is in flight still update the music button.
        registerBroadcast();

        pushUtil = new SchemeRouter(this);

        type = getIntent().getStringExtra(EXTRA_TYPE);
        contentId = getIntent().getStringExtra(EXTRA_ID);
        // Starts the load chain; comments and hot comments are requested only after the detail
        // succeeds, because their adapters need the author's uid.
        getFeedDetail();

    }


    @Override
    protected void onClickEvent(View view) {
        switch (view.getId()) {
            case R.id.include_send_home_send_imageView:
                // An empty input shows a toast and sends nothing.
                if (TextUtils.isEmpty(mContentEditText.getText().toString())) {
                    ToastUtils.showToast(this, "评论不能为空");
                } else {
                    sendComment();
                }
                break;
            case R.id.header_feed_detail_header_imageView:
                //跳转个人中心
                gotoUserCenter();
                break;
            case R.id.include_send_home_send_view:
                // Tapping the input bar area closes the keyboard, which through OnResize also
                // hides the bar.
                hideKeyboard();
                break;
            case R.id.activity_feed_detail_back_view:
                finish();
                break;
            case R.id.activity_feed_detail_more_imageView:
                //弹出更多菜单
                if (feedDetailInfo != null) {
                    if (morePopupWindow != null) {
                        morePopupWindow.show(view);
                    }
                }
                break;
            case R.id.activity_feed_detail_commend_view:
                // A comment started from the bottom bar is top-level, so any earlier reply target
                // no longer applies.
                isReplay = false;

                mSendView.setVisibility(View.VISIBLE);
                mContentEditText.requestFocus();
                // The 100 ms delay lets the just-shown, focused input bar settle before the soft
                // keyboard is requested.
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
            case R.id.activity_feed_detail_forward_view:
                toForward();
                break;
            case R.id.layout_voice_view_voice_state_img:
                if (feedDetailInfo != null) {
                    // Plays the voice clip from the detail; voiceCallBack updates the icon,
                    // waveform and time label as playback moves.
                    VoicePlayerUtil.getInstance().play(feedDetailInfo.getVoice(), voiceCallBack);
                }
                break;
            case R.id.include_music_cover_imageView:

                // Music items toggle this page's own song; other types such as ting toggle
                // whatever the shared player service holds.
                if (type.equals("music")) {
                    toggleSong();
                } else {
                    if (GlobalApp.mApp.getPlayerService() != null) {
                        GlobalApp.mApp.getPlayerService().playerToggle();
                    }
                }

                break;
            case R.id.header_feed_detail_follow_imageView:
                follow();
                break;
        }
    }

    private void follow() {
        // Not logged in shows the login dialog; otherwise it posts the author's uid.
        if (!GlobalApp.mApp.isLogin()) {
            DialogUtil.showNotLoginDialog(this);
        } else {
            RequestParams params = new RequestParams();
            params.put("uid", feedDetailInfo.getUserInfo().getUid());

            ApiClient.post("https://api.example/version5.0/attention/follow.php", params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

                }

                @Override
                public void onSuccess(int i, Header[] headers, String s) {
                    ResultInfo resultInfo = JSON.parseObject(s, ResultInfo.class);

                    if (resultInfo.isSuccess()) {
                        // On success the header switches to the followed state that setData uses
                        // for isFollowed != 0: the time shows and the follow button hides.
                        mTimeTextView.setVisibility(View.VISIBLE);
                        // The server time is in seconds; multiplying by 1000L gives milliseconds
                        // as long arithmetic, e.g. 1 500 000 000 s becomes 1 500 000 000 000 ms
                        // without int overflow.
                        mTimeTextView.setText(DateUtil.formatRelative(feedDetailInfo.getUserInfo().getTime() * 1000L));
                        mFollowImageView.setVisibility(View.GONE);
                    } else {
                        ToastUtils.showToast(FeedDetailActivity.this, resultInfo.getErrorMsg());
                    }
                }
            });
        }
    }

    /**
     * 前往用户中心
     */
    private void gotoUserCenter() {
        // Opens the author's page keyed by uid; this needs feedDetailInfo loaded.
        Intent intent = new Intent(this, MyCafeActivity.class);
        intent.putExtra("extra_id", feedDetailInfo.getUserInfo().getUid());
        startActivity(intent);
    }

    private void toForward() {
        // The forward request is sent only after the dialog's confirm callback fires.
        DialogUtil.showForwardDialog(this, new DialogUtil.VerifyListener() {
            @Override
            public void sure(int state) {
                RequestParams params = new RequestParams();
                // Only the content id is posted; the dialog's state value is not part of the
                // request.
                params.put("contentid", contentId);

                ApiClient.post("https://api.example/version5.0/forward/add.php", params, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        try {
                            ResultInfo resultInfo = JSON.parseObject(responseString, ResultInfo.class);

                            if (resultInfo.isSuccess()) {
                                ToastUtils.showToast(FeedDetailActivity.this, "转发成功");
                            } else {
                                ToastUtils.showToast(FeedDetailActivity.this, resultInfo.getErrorMsg());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }


    private void getHotComment() {
        RequestParams params = new RequestParams();
        params.put("contentid", contentId);
        // Always asks for the first five hot comments with isAll 0; unlike getComment, it does no
        // paging.
        params.put("pageNum", 1);
        params.put("pageSize", 5);
        params.put("isAll", 0);

        ApiClient.post("https://api.example/version5.0/comment/listOfHotNew.php", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                try {
                    ResultInfo resultInfo = JSON.parseObject(responseString, ResultInfo.class);

                    if (resultInfo.isSuccess()) {
                        List<CommentInfo> data = JSON.parseArray(resultInfo.getData(), CommentInfo.class);

                        if (data != null && data.size() > 0) {
                            // Hot comments get their own adapter on the linear list, separate from
                            // the paged adapter, but with the same author uid and reply listener,
                            // so replies from either list go through setReplayMessage.
                            NewCommentAdapter mAdapter = new NewCommentAdapter(FeedDetailActivity.this, data, feedDetailInfo.getUserInfo().getUid());
                            mAdapter.setReplayMessageListener(FeedDetailActivity.this);
                            mCommentLinearListView.setAdapter(mAdapter);
                        } else {
                            // With no hot comments the list, its label and its divider are all
                            // hidden.
                            mCommentLinearListView.setVisibility(View.GONE);
                            mHotCommentLabelView.setVisibility(View.GONE);
                            mHotCommentDividerView.setVisibility(View.GONE);
                        }
                    } else {
                        ToastUtils.showToast(FeedDetailActivity.this, resultInfo.getErrorMsg());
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
     * 获取音乐信息
     *
     * @param id
     */
    private void getMusic(Long id) {
        // Resolves the song id to a playable song; setData calls this only for music items.
        AsyncSongLoader.getInstance().loadSong(id, new AsyncSongLoader.SongCallback() {
            @Override
            public void songLoaded(OnlineSong arg0) {
                if (arg0 != null) {
                    //当歌曲信息更新完成
                    try {
                        // Singer, title and cover are serialized to JSON and URL-encoded into the
                        // share link's song query parameter, so the shared page can show the song.
                        ShareSongInfo shareSongInfo = new ShareSongInfo();
                        shareSongInfo.setSinger(arg0.getSingers());
                        shareSongInfo.setTitle(arg0.getSongName());
                        shareSongInfo.setCover(arg0.getAlbumLogo());

                        if (feedDetailInfo.getShareInfo() != null) {
                            // Music items build their menu here rather than in setData, because
                            // the cover and listen file come from the loaded song.
                            initMorePopWindow(feedDetailInfo.getShareInfo().getText(), feedDetailInfo.getShareInfo().getUrl() + "?song=" + URLEncoder.encode(JSON.toJSONString(shareSongInfo), "utf-8"), arg0.getAlbumLogo(), feedDetailInfo.getShareInfo().getTitle(), arg0.getListenFile(), null, feedDetailInfo.getShareInfo().getShareId());
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // Stored before toggleSong below, which enqueues onlineSong and does nothing
                    // while it is null.
                    onlineSong = arg0;

                    // If the global play flag is set and the queue's current song has this id, the
                    // button just shows pause; otherwise playback of this song starts at once.
                    if (GlobalApp.mApp.isXiamiPlay() && SongQueue.getInstance().getCurrentSong() != null && SongQueue.getInstance().getCurrentSong().getSongId() == arg0.getSongId()) {
                        //正在播放此歌曲
                        mMusicStatusImageView.setImageResource(R.drawable.ic_feed_audio_pause);
                    } else {
                        toggleSong();
                    }
                }
            }
        });
    }

    /**
     * Builds the share and more menu; content is passed as null by every caller here.
     */
    private void initMorePopWindow(String shareText, String url, String imagePath, String title, String musicUrl, Bitmap content, String shareId) {
        morePopupWindow = new MorePopupWindow(FeedDetailActivity.this, shareText, url, imagePath, title, musicUrl, content, shareId);

        // isSelf is true when the logged-in user's uid equals the author's uid; it decides which
        // actions the menu offers.
        boolean isSelf = TextUtils.equals(feedDetailInfo.getUserInfo().getUid(), GlobalApp.mApp.getUserInfo().getUid());

        // Download and font entries are always hidden on this screen.
        morePopupWindow.isShowDown(false);
        morePopupWindow.isSHowFont(false);
        // Edit appears only for the user's own articles, delete for any own content, and report
        // only for other users' content.
        morePopupWindow.isShowEdit(type.equals("article") && isSelf);
        morePopupWindow.isShowDelete(isSelf);
        morePopupWindow.isShowReport(!isSelf);
        morePopupWindow.setActionListener(actionListener);
    }


    /**
     * Three states: playing sends pause; started but paused sends play; never started enqueues
     * onlineSong and sends start.
     */
    private void toggleSong() {
        if (isPlaying) {
            // The pause intent does not clear isPlaying; that happens only when the pause
            // broadcast reaches MyBroadcastReceiver.
            Intent intent = new Intent(this, XiamiPlayerService.class);
            intent.setAction("com.zennovia.player.pause");
            startService(intent);
        } else {
            if (isStart) {
                Intent intent = new Intent(this, XiamiPlayerService.class);
                intent.setAction("com.zennovia.player.play");
                startService(intent);
            } else {
                if (onlineSong != null) {
                    // Tags the song with this content id before it joins the queue.
                    onlineSong.setContentId(contentId);

                    SongQueue.getInstance().addSong(onlineSong);
                    Intent intent = new Intent(this, XiamiPlayerService.class);
                    intent.setAction("com.zennovia.player.start");
                    startService(intent);

                    mMusicStatusImageView.setImageResource(R.drawable.ic_feed_audio_pause);

                    // Example: the first tap with a song loaded sends start and sets both flags;
                    // the next tap sends pause; once the pause broadcast clears isPlaying, a third
                    // tap sends play.
                    isStart = true;
                    isPlaying = true;
                }
            }

        }
    }

    /**
     * 点赞或取消点赞
     */
    private void doLike() {
        // Does nothing until the detail has loaded, since the endpoint choice reads its like flag.
        if (feedDetailInfo == null) {
            return;
        }
        RequestParams params = new RequestParams();
        params.put("contentid", contentId);

        // isLike > 0 means already liked, so the delete endpoint is chosen; otherwise the add
        // endpoint is.
        ApiClient.post(feedDetailInfo.getStatistics().getIsLike() > 0 ? "https://api.example/version5.0/like/del.php" : "https://api.example/version5.0/like/add.php", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultInfo resultInfo = JSON.parseObject(responseString, ResultInfo.class);

                    if (resultInfo.isSuccess()) {
                        // On success the local flag and icon flip to the new state, so the next
                        // tap picks the opposite endpoint.
                        if (feedDetailInfo.getStatistics().getIsLike() > 0) {
                            feedDetailInfo.getStatistics().setIsLike(0);
                            mThumbUpImageView.setImageResource(R.drawable.ic_feed_thumb_up);
                        } else {
                            mThumbUpImageView.setImageResource(R.drawable.ic_feed_thumb_up_already);
                            feedDetailInfo.getStatistics().setIsLike(1);
                        }
                    } else {
                        ToastUtils.showToast(FeedDetailActivity.this, resultInfo.getErrorMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * WEB加载监听器
     */
    private WebViewClient mWebViewClient = new WebViewClient() {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // 判断url链接中是否含有指定内容
            if (url.contains("#ZennoViaPic")) {
                mWebView.stopLoading();
                Intent intent = new Intent(FeedDetailActivity.this, ImageActivity.class);
                //拿到点击图片对应的下标，进行匹配查询
                intent.putExtra("position", getCurrent(url.split("#ZennoViaPic")[0]));
                intent.putExtra("image_list", (Serializable) feedDetailInfo.getImages());
                NetworkUtils.startActivity(FeedDetailActivity.this, intent);
            } else {
                if (pushUtil == null) {
                    pushUtil = new SchemeRouter(FeedDetailActivity.this);
                }

                // Every other link goes to SchemeRouter.
                pushUtil.route(url);
            }

            // Returning true stops the WebView from loading any tapped URL itself.
            return true;
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // The theme class is set after the page finishes, because the scripts need the html
            // element to exist.
            if (PreferenceUtils.getBoolean("com.zennovia.client.day.night.mode")) {
                night();
            } else {
                day();
            }
        }
    };


    //设置回复评论布局显示
    @Override
    public void setReplayMessage(CommentInfo commentInfo) {
        // Called by a comment adapter when a comment is tapped for reply; the next send carries
        // this comment's id.
        isReplay = true;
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
     * 根据当前数据判断适配器
     */
    private void setCommentData() {
        // An empty or missing page ends paging; the end row is shown only when a list already
        // exists.
        if (data == null || data.size() == 0) {//如果没有获取到数据说明不存在更多
            if (allData != null) //如果指定数据后面没有更多数据
            {
                footUpdate.showEnd();//显示没有更多
                hasMore = false;
            } else {
                hasMore = false;
            }
        } else {//如果获取到新的数据
            // The first non-empty page becomes allData by reference and gets a new adapter; later
            // pages are appended and the adapter is notified.
            if (adapter == null) {//第一次获取，设置适配器
                allData = data;
                adapter = new NewCommentAdapter(this, allData, feedDetailInfo.getUserInfo().getUid());
                adapter.setReplayMessageListener(this);
                mCommentListView.setAdapter(adapter);
                footUpdate.showLoading();
                hasMore = true;
            } else {//更多数据的加载
                // Example: the first page of 20 creates the adapter with 20 rows, and the next
                // page of 20 grows allData to 40 before notifyDataSetChanged.
                allData.addAll(data);
                hasMore = true;
                adapter.notifyDataSetChanged();
                footUpdate.showLoading();
            }
        }
    }


    @Override
    public void OnResize(int w, int h, int oldw, int oldh) {
        // A shrinking layout means the keyboard opened; e.g. a height going from 1800 to 1200
        // shows the input bar.
        if (h < oldh) {//键盘弹起
            mSendView.setVisibility(View.VISIBLE);
            isKeyboardShow = true;
        } else {//键盘消失
            // hideKeyboard runs before the flag is cleared, because it acts only while
            // isKeyboardShow is true.
            hideKeyboard();
            mSendView.setVisibility(View.GONE);
            isKeyboardShow = false;
        }
    }

    //发送评论
    private void sendComment() {
        // Login is required; otherwise the login dialog is shown and nothing is sent.
        if (!GlobalApp.mApp.isLogin()) {
            DialogUtil.showNotLoginDialog(this);
        } else {

            RequestParams params = new RequestParams();
            params.put("content", mContentEditText.getText().toString());
            params.put("contentid", contentId);
            if (isReplay) {
                // reid is sent only for replies; a top-level comment omits it.
                params.put("reid", commentInfo.getId());
            }

            ApiClient.post("https://api.example/version5.0/comment/add.php", params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {


                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    try {
                        ResultInfo resultInfo = JSON.parseObject(responseString, ResultInfo.class);

                        if (resultInfo.isSuccess()) {
                            ToastUtils.showToast(FeedDetailActivity.this, "发表成功");
                            // The returned comment is completed locally with the typed text, the
                            // current time in seconds, the logged-in user and any reply target, so
                            // it can be shown without reloading.
                            CommentInfo commentInfo = JSON.parseObject(resultInfo.getData(), CommentInfo.class);
                            commentInfo.setContent(mContentEditText.getText().toString());
                            commentInfo.setAddtime(System.currentTimeMillis() / 1000);
                            commentInfo.setUserinfo(GlobalApp.mApp.getUserInfo());
                            if (isReplay) {
                                commentInfo.setReplyTo(FeedDetailActivity.this.commentInfo);
                            }
                            // allData can be null when the first comment page was empty, so a list
                            // is created here.
                            if (allData == null) {
                                allData = new ArrayList<>();
                            }

                            // The new comment goes to the end of the list.
                            allData.add(commentInfo);
                            // The input is cleared only after the text was copied into the new
                            // comment above.
                            mContentEditText.setText("");
                            mSendView.setVisibility(View.GONE);
                            hideKeyboard();

                            // With no paged adapter yet, one is created over allData, which now
                            // holds just this comment.
                            if (adapter == null) {//第一次获取，设置适配器
                                adapter = new NewCommentAdapter(FeedDetailActivity.this, allData, feedDetailInfo.getUserInfo().getUid());
                                adapter.setReplayMessageListener(FeedDetailActivity.this);
                                mCommentListView.setAdapter(adapter);
                            } else {//刷新评论列表
                                adapter.notifyDataSetChanged();
                            }


                        } else {
                            ToastUtils.showToast(FeedDetailActivity.this, resultInfo.getErrorMsg());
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
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void loadMore() {
        // Pages only when idle, more may exist and at least one comment is loaded; the last loaded
        // comment's id becomes the minId cursor, e.g. a last id of 981 requests comments after
        // 981.
        if (!isLoading && hasMore && allData != null && allData.size() > 0) {
            id = allData.get(allData.size() - 1).getId();
            getComment();
        }
    }


    /**
     * 获取文章详情
     */
    private void getFeedDetail() {
        RequestParams requestParams = new RequestParams();
        // The detail request sends the intent's content id and type.
        requestParams.put("contentid", contentId);
        requestParams.put("type", type);

        ApiClient.post("https://api.example/version5.0/detail/info.php", requestParams, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();


            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A network failure shows a toast and closes the screen, since nothing on it works
                // without the detail.
                ToastUtils.showToast(FeedDetailActivity.this, "加载失败，请稍后重试");
                finish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultInfo resultInfo = JSON.parseObject(responseString, ResultInfo.class);

                    if (resultInfo.isSuccess()) {
                        feedDetailInfo = JSON.parseObject(resultInfo.getData(), FeedDetailInfo.class);

                        if (feedDetailInfo != null) {

                            // For ting items the comments, likes, forwards and reports use the id
                            // from the ting info, so contentId is replaced before any of those
                            // requests.
                            if (type.equals("ting")) {
                                contentId = feedDetailInfo.getTingInfo().getContentid();
                            }

                            // setData runs before the two comment requests; all three read
                            // feedDetailInfo, which is set just above.
                            setData();
                            getComment();
                            getHotComment();
                        }
                    } else {
                        // A server-side error also closes the screen after showing its message.
                        ToastUtils.showToast(FeedDetailActivity.this, resultInfo.getErrorMsg());
                        finish();
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }


    /**
     * 设置界面数据
     */
    private void setData() {
        // Read once here; null share info just means no more menu for ting, timeline and article
        // items.
        ShareInfo shareInfo = feedDetailInfo.getShareInfo();

        try {
            // The page is assembled as stylesheet, then body, then script, and loaded with no base
            // URL.
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(getCss());
            stringBuilder.append(feedDetailInfo.getBody());
            stringBuilder.append(getJs());

            mWebView.loadDataWithBaseURL(null, stringBuilder.toString(), "text/html", "UTF-8", null);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The likers label and strip show only when at least one liker exists.
        if (feedDetailInfo.getLiked() != null && feedDetailInfo.getLiked().size() > 0) {
            mLikeLabelView.setVisibility(View.VISIBLE);
            mLikeRecycleView.setAdapter(new FeedLikeRecycleAdapter(FeedDetailActivity.this, feedDetailInfo.getLiked()));
        } else {
            mLikeLabelView.setVisibility(View.GONE);
            mLikeRecycleView.setVisibility(View.GONE);
        }

        mNameTextView.setText(feedDetailInfo.getUserInfo().getUname());
        setImage(feedDetailInfo.getUserInfo().getIcon(), mHeaderImageView, false);

        // isFollowed 0 shows the follow button in place of the time; any other value shows the
        // relative time instead.
        if (feedDetailInfo.getUserInfo().getIsFollowed() == 0) {
            mFollowImageView.setVisibility(View.VISIBLE);
            mTimeTextView.setVisibility(View.GONE);
        } else {
            mFollowImageView.setVisibility(View.GONE);
            mTimeTextView.setVisibility(View.VISIBLE);
            mTimeTextView.setText(DateUtil.formatRelative(feedDetailInfo.getUserInfo().getTime() * 1000L));
        }

        // Each count shows as a number when positive; otherwise its text label is shown instead.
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

        // The thumb icon reflects whether the current user has liked this item; doLike reads the
        // same flag.
        if (feedDetailInfo.getStatistics().getIsLike() > 0) {
            mThumbUpImageView.setImageResource(R.drawable.ic_feed_thumb_up_already);
        } else {
            mThumbUpImageView.setImageResource(R.drawable.ic_feed_thumb_up);
        }

        // Location shows only when a city exists; e.g. city Hangzhou with detail West Lake reads
        // Hangzhou·West Lake, and without detail just the city.
        if (feedDetailInfo.getLocation() != null && !TextUtils.isEmpty(feedDetailInfo.getLocation().getCity())) {
            mLocationView.setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(feedDetailInfo.getLocation().getDetail())) {
                mLocationTextView.setText(feedDetailInfo.getLocation().getCity() + "·" + feedDetailInfo.getLocation().getDetail());
            } else {
                mLocationTextView.setText(feedDetailInfo.getLocation().getCity());
            }
        }


        // Ting items show the ting card with the author's name and build their menu with the
        // ting's music URL.
        if (type.equals("ting")) {
            mMusicView.setVisibility(View.VISIBLE);
            mMusicNameTextView.setText(feedDetailInfo.getTingInfo().getTitle());
            mMusicAuthorTextView.setText(feedDetailInfo.getUserInfo().getUname());
            setImage(feedDetailInfo.getTingInfo().getImgUrl(), mMusicCoverImageView, true);
            mMusicTypeImageView.setImageResource(R.drawable.ic_feed_ting_logo);
            // The pause icon shows when the shared player is playing a ting whose tingid matches
            // this one.
            if (GlobalApp.mApp.getPlayerService() != null && GlobalApp.mApp.getPlayerService().isPlaying() && PlayList.getInstance().getCurrent().getTingid().equals(feedDetailInfo.getTingInfo().getTingid())) {
                mMusicStatusImageView.setImageResource(R.drawable.ic_feed_audio_pause);
            }

            if (shareInfo != null) {
                initMorePopWindow(shareInfo.getText(), shareInfo.getUrl(), shareInfo.getPic(), shareInfo.getTitle(), feedDetailInfo.getTingInfo().getMusicUrl(), null, shareInfo.getShareId());
            }
        } else if (type.equals("music")) {
            mMusicView.setVisibility(View.VISIBLE);
            mMusicNameTextView.setText(feedDetailInfo.getSong().getName());
            mMusicAuthorTextView.setText(feedDetailInfo.getUserInfo().getUname());
            setImage(feedDetailInfo.getSong().getAlbumcover(), mMusicCoverImageView, true);
            mMusicTypeImageView.setImageResource(R.drawable.ic_feed_music_logo);
            getMusic(Long.valueOf(feedDetailInfo.getSong().getSongid()));
        } else if (type.equals("timeline")) {
            if (!TextUtils.isEmpty(feedDetailInfo.getVoice())) {
                mVoiceView.setVisibility(View.VISIBLE);
                mVoiceTimeTextView.setText(getVoiceTime(feedDetailInfo.getVoice()));
            }

            if (shareInfo != null) {
                initMorePopWindow(shareInfo.getText(), shareInfo.getUrl(), shareInfo.getPic(), shareInfo.getTitle(), null, null, shareInfo.getShareId());
            }
        } else if (type.equals("article")) {
            if (shareInfo != null) {
                initMorePopWindow(shareInfo.getText(), shareInfo.getUrl(), shareInfo.getPic(), shareInfo.getTitle(), null, null, shareInfo.getShareId());
            }
        }
    }


    /**
     * The duration is the text after the last underscore, up to the first dot; e.g. voice_15.amr
     * gives 15'' and a URL with no underscore gives 00''.
     */
    private String getVoiceTime(String voiceUrl) {
        String time = "00''";

        int index = voiceUrl.lastIndexOf('_');

        if (index != -1) {
            time = voiceUrl.substring(index + 1).split("\\.")[0];
            time += "''";
        }

        return time;
    }

    /**
     * 通过glide加载图片
     *
     * @param path     图片路径
     * @param view     展示图片的view
     * @param isMaster 是否是专辑图片
     */
    private void setImage(String path, ImageView view, boolean isMaster) {
        // Avatars load as they are; album covers are center-cropped and then given rounded corners
        // with radius 10 and margin 5.
        try {
            if (!isMaster) {
                Glide.with(FeedDetailActivity.this).load(path).into(view);
            } else {
                Glide.with(FeedDetailActivity.this).load(path).bitmapTransform(new Transformation[]{new CenterCrop(FeedDetailActivity.this), new RoundedCornersTransformation(FeedDetailActivity.this, 10, 5)}).into(view);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors voice playback in the header: the icon switches, the waveform runs while playing,
     * and the time label counts during playback.
     */
    private VoicePlayerUtil.VoiceCallBack voiceCallBack = new VoicePlayerUtil.VoiceCallBack() {

        @Override
        public void onStart() {
            mVoiceStateView.setImageResource(R.drawable.ic_voice_pause_small);
        }

        @Override
        public void onPlay() {
            mVoiceWaveformView.start();
            mVoiceLineView.setVisibility(View.GONE);
        }

        @Override
        public void onPause() {
            mVoiceStateView.setImageResource(R.drawable.ic_voice_play_small);

        }

        @Override
        public void onStop() {
            mVoiceStateView.setImageResource(R.drawable.ic_voice_play_small);
            mVoiceWaveformView.stop();
            mVoiceWaveformView.setVisibility(View.GONE);
            mVoiceLineView.setVisibility(View.VISIBLE);
            // On stop the label returns to the full clip length parsed from the voice URL.
            mVoiceTimeTextView.setText(getVoiceTime(feedDetailInfo.getVoice()));
        }

        @Override
        public void onProgress(String time) {
            // Progress values arrive without a unit; '' is appended to match getVoiceTime's
            // format.
            mVoiceTimeTextView.setText(time + "''");
        }
    };

    /**
     * 开启夜间模式
     */
    private void night() {
        //判断android版本,19为KK
        if (Build.VERSION.SDK_INT >= 19) {
            // Sets the root html element's class to Dark; day() clears it to empty.
            mWebView.evaluateJavascript("document.getElementsByTagName('html')[0].className='Dark';", null);
        } else {
            mWebView.loadUrl("javascript:document.getElementsByTagName('html')[0].className='Dark';");
        }
    }

    /**
     * 开启日间模式
     */
    private void day() {
        if (Build.VERSION.SDK_INT >= 19) {
            mWebView.evaluateJavascript("document.getElementsByTagName('html')[0].className='';", null);
        } else {
            mWebView.loadUrl("javascript:document.getElementsByTagName('html')[0].className='';");
        }
    }


    private String getCss() throws IOException {
        StringBuilder stb = new StringBuilder();
        // The asset is read line by line and joined without newlines.
        InputStream is = getAssets().open("style.css");
        BufferedReader br = new BufferedReader(new InputStreamReader(is));

        String line;
        while ((line = br.readLine()) != null) stb.append(line);

        br.close();

        // Font sizes come from preferences with 17px and 20px as defaults; e.g. with nothing
        // saved, the block sets .container to 17px and its h1 to 20px.
        String bodyFontSize = PreferenceUtils.getStringOrDefault("com.zennovia.client.body.font", "17px");
        String headerFontSize = PreferenceUtils.getStringOrDefault("com.zennovia.client.title.font", "20px");

        // Appended after the asset stylesheet, so these font sizes follow the asset rules in the
        // page.
        String css = "<style type='text/css'>.container{font-size:" + bodyFontSize + ";}.container h1{font-size:" + headerFontSize + ";}</style>";

        stb.append(css);

        return stb.toString();
    }

    private String getJs() throws IOException {
        StringBuilder stb = new StringBuilder();
        // The script is read the same way as the stylesheet and appended after the body, so it
        // runs once the body markup is in place.
        InputStream is = getAssets().open("article.js");
        BufferedReader br = new BufferedReader(new InputStreamReader(is));

        String line;
        while ((line = br.readLine()) != null) stb.append(line);

        br.close();
        return stb.toString();
    }

    private int getCurrent(String url) {
        // indexOf returns -1 when the tapped URL is not in the list; a null list gives position 0.
        return feedDetailInfo.getImages() != null ? feedDetailInfo.getImages().indexOf(url) : 0;
    }


    private void getComment() {

        // Set before posting, so loadMore ignores scroll events until this request finishes.
        isLoading = true;

        RequestParams params = new RequestParams();
        params.put("contentid", contentId);
        params.put("isAll", 1);
        // minId is null on the first load and the last comment's id on each later page.
        params.put("minId", id);//最小Id值，用于分页
        params.put("sort", 1);

        ApiClient.post("https://api.example/version5.0/comment/listNew.php", params, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                try {
                    ResultInfo resultInfo = JSON.parseObject(responseString, ResultInfo.class);

                    if (resultInfo.isSuccess()) {
                        // Cleared on success before the page is handled; onFinish clears it again
                        // for every outcome, failures included.
                        isLoading = false;

                        data = JSON.parseArray(resultInfo.getData(), CommentInfo.class);
                        setCommentData();

                        // With no comments at all, the empty-state footer is added and the adapter
                        // is cleared; once comments exist, an earlier empty footer is removed.
                        if (allData == null || allData.size() == 0) {
                            //如果为空就设置为空数据
                            emptyView = LayoutInflater.from(FeedDetailActivity.this).inflate(R.layout.layout_empty_not_commend, null);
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
                isLoading = false;

            }
        });
    }


    private MorePopupWindow.ActionListener actionListener = new MorePopupWindow.ActionListener() {
        @Override
        public void font() {

        }

        @Override
        public void link() {
            // Copies the share URL to the clipboard and confirms with a toast.
            if (contentId != null) {
                morePopupWindow.close();
                NetworkUtils.copyToClipboard(feedDetailInfo.getShareInfo().getUrl());
                ToastUtils.showToast(FeedDetailActivity.this, "链接已复制到粘贴板");
            }
        }

        @Override
        public void edit() {
            // Opens the editor in mode 3 for this content; the menu shows this action only for the
            // user's own articles.
            Intent intent = new Intent(FeedDetailActivity.this, WriteActivity.class);
            intent.putExtra("extra_type", 3);
            intent.putExtra("extra_content_id", contentId);
            startActivity(intent);

        }

        @Override
        public void download() {

        }

        @Override
        public void del() {
            // Delete needs a second confirmation; the request sends the detail's own content id
            // and the author info's time.
            morePopupWindow.close();
            DialogUtil.showConfirmDialog(FeedDetailActivity.this, "你确定要删除么?", new DialogUtil.ConfirmListener() {
                @Override
                public void sure() {
                    doDel(feedDetailInfo.getContentid(), feedDetailInfo.getUserInfo().getTime());
                }

                @Override
                public void cancel() {

                }
            });
        }

        @Override
        public void report() {
            // Report also asks for confirmation before doReport posts it.
            morePopupWindow.dismiss();

            DialogUtil.showConfirmDialog(FeedDetailActivity.this, "你确定要举报么?", new DialogUtil.ConfirmListener() {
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
        public void fav() {
            // Opens the add-to-collection screen with the content id and the share title; this
            // needs share info loaded.
            if (!TextUtils.isEmpty(contentId)) {
                morePopupWindow.dismiss();

                Intent intent = new Intent(FeedDetailActivity.this, AddCollInfoActivity.class);
                intent.putExtra("extra_id", contentId);
                intent.putExtra("extra_title", feedDetailInfo.getShareInfo().getTitle());
                startActivity(intent);
            }
        }
    };

    /**
     * 举报文章
     */
    private void doReport() {
        RequestParams params = new RequestParams();
        params.put("contentid", contentId);
        // Reports are posted with type 0 for this content.
        params.put("type", 0);


        ApiClient.post("https://api.example/version5.0/pub/report.php", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultInfo resultInfo = JSON.parseObject(responseString, ResultInfo.class);

                    if (resultInfo.isSuccess()) {
                        ToastUtils.showToast(FeedDetailActivity.this, "举报成功");
                    } else {
                        ToastUtils.showToast(FeedDetailActivity.this, resultInfo.getErrorMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    private void doDel(String contentId, long addTime) {
        RequestParams params = new RequestParams();
        params.put("contentid", contentId);
        // addtime travels with the id; the caller passes the author info's time value.
        params.put("addtime", addTime);

        ApiClient.post("https://api.example/version5.0/feed/del.php", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                // On success a toast is shown; the screen stays open.
                ResultInfo resultInfo = JSON.parseObject(responseString, ResultInfo.class);
                if (resultInfo.isSuccess()) {
                    ToastUtils.showToast(FeedDetailActivity.this, "删除成功");
                } else {
                    ToastUtils.showToast(FeedDetailActivity.this, resultInfo.getErrorMsg());
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();

            }
        });
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered before super.onDestroy; the null check covers a screen
        // destroyed before progressLogic ran.
        if (myBroadcastReceiver != null) {
            unregisterReceiver(myBroadcastReceiver);
        }
        super.onDestroy();
    }

    /**
     * 注册广播
     */
    private void registerBroadcast() {
        // Registers once; the first three actions come from the song-queue player, the other three
        // from the shared player service.
        if (myBroadcastReceiver == null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("xiami_broadcast_state_pause");
            intentFilter.addAction("xiami_broadcast_state_play");
            intentFilter.addAction("xiami_broadcast_state_start");

            intentFilter.addAction("zennovia_play_broadcast_state_pause");
            intentFilter.addAction("zennovia_play_broadcast_state_play");
            intentFilter.addAction("zennovia_play_broadcast_state_start");
            myBroadcastReceiver = new MyBroadcastReceiver();
            registerReceiver(myBroadcastReceiver, intentFilter);
        }
    }

    /**
     * 声明注册广播接收器
     */
    private class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Song-queue actions apply only when this page's song is the queue's current song;
            // pause shows the play icon and clears isPlaying.
            if (action.equals("xiami_broadcast_state_pause") && onlineSong != null && onlineSong.getSongId() == SongQueue.getInstance().getCurrentSong().getSongId()) {
                mMusicStatusImageView.setImageResource(R.drawable.ic_feed_audio_play);
                isPlaying = false;
            }

            // A start broadcast for this page's song marks it both started and playing, so later
            // toggles send pause or play.
            if (action.equals("xiami_broadcast_state_start") && onlineSong != null && onlineSong.getSongId() == SongQueue.getInstance().getCurrentSong().getSongId()) {
                mMusicStatusImageView.setImageResource(R.drawable.ic_feed_audio_pause);
                isPlaying = true;
                isStart = true;
            }

            if (action.equals("xiami_broadcast_state_play") && onlineSong != null && onlineSong.getSongId() == SongQueue.getInstance().getCurrentSong().getSongId()) {
                mMusicStatusImageView.setImageResource(R.drawable.ic_feed_audio_pause);
                isPlaying = true;
            }

            // Shared-player actions switch only the icon, whichever track is playing, and leave
            // isPlaying and isStart unchanged.
            if (action.equals("zennovia_play_broadcast_state_pause")) {
                mMusicStatusImageView.setImageResource(R.drawable.ic_feed_audio_play);
            }

            if (action.equals("zennovia_play_broadcast_state_play")) {
                mMusicStatusImageView.setImageResource(R.drawable.ic_feed_audio_pause);
            }

            if (action.equals("zennovia_play_broadcast_state_start")) {
                mMusicStatusImageView.setImageResource(R.drawable.ic_feed_audio_pause);
            }
        }
    }

    private void hideKeyboard() {
        // Does nothing unless OnResize last saw the keyboard open; the hide runs 100 ms later on
        // the handler.
        if (isKeyboardShow) {//键盘处于打开的状态时
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mInputManager.hideSoftInputFromWindow(
                            mContentEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }, 100);
        }
    }

}
