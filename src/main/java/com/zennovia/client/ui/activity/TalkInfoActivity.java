/*
 * Shows one discussion post with its comment list: the post body is rendered in a WebView inside
 * the list header, and comments are paged into a LoadMoreListView below it. On start the activity
 * reads the content id from the intent, then fetches the post detail, or with no network shows the
 * copy cached in preferences. It binds the header views and builds the comment adapter from the
 * comments embedded in the detail only after the body page finishes loading. Later comment pages,
 * sort changes, pull-to-refresh and a freshly posted comment all go through requestComments, whose
 * result appendComments either replaces or extends the shared commentList depending on
 * isRefreshing. Like, favorite, report, delete, share, image uploads for comments, and song
 * playback through a player service with a broadcast receiver for progress are handled alongside.
 */
package com.zennovia.client.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.TextHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennovia.client.R;
import com.zennovia.client.adapter.CommentAdapter;
import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.util.ActivityNavigator;
import com.zennovia.client.util.BroadcastActions;
import com.zennovia.client.util.ShareDialog;
import com.zennovia.client.model.CommentInfo;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.model.TalkInfo;
import com.zennovia.client.model.TopicInfoDetail;
import com.zennovia.client.service.ZennoviaPlayerService;
import com.zennovia.client.view.CircleImageView;
import com.zennovia.client.ui.popupwindow.CommentPopupWindow;
import com.zennovia.client.view.LoadMore;
import com.zennovia.client.view.LoadMoreFooter;
import com.zennovia.client.view.LoadMoreListView;
import com.zennovia.client.common.AppConstants;
import com.zennovia.client.ui.dialog.ImagePickDialog;
import com.zennovia.client.ui.dialog.ProgressDialogUtil;
import com.zennovia.client.utils.AnalyticsUtil;
import com.zennovia.client.utils.DialogUtil;
import com.zennovia.client.utils.FileUtil;
import com.zennovia.client.utils.LogUtil;
import com.zennovia.client.utils.NetworkUtils;
import com.zennovia.client.utils.PreferenceUtils;
import com.zennovia.client.utils.ShareHelper;
import com.zennovia.client.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.sso.UMSsoHandler;
import com.selvanix.sdk.entities.OnlineSong;
import com.selvanix.sdk.callback.OnlineSongCallback;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import cz.msebera.android.httpclient.Header;
import org.json.JSONObject;

/**
 * Acts as its own listener for pull-to-refresh, list clicks, image-pick choices, share dialog
 * actions, load-more and scroll events. The view ids handled in onClickEvent match the views
 * registered in setListener.
 */
public class TalkInfoActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener, ImagePickDialog.ImagePickClickListener,
        ShareDialog.ShareActionListener, LoadMore, AbsListView.OnScrollListener {

    /**
     * Intent extra key under which callers pass the post's content id. readIntentExtras stores it
     * in contentId, which is sent with the detail, comment, comment-post and favorite requests and
     * is part of the cache key.
     */
    public static final String CONTENT_ID_EXTRA = "contentId";

    private static final int REQUEST_CODE_NONE = 0;
    /**
     * onActivityResult tells a camera result from a gallery result by these request codes.
     */
    private static final int REQUEST_CODE_CAPTURE = 1;
    private static final int REQUEST_CODE_PICK = 2;
    private static final String MIME_IMAGE_ALL = "image/*";

    /**
     * Query parameter names for comment paging: start carries the offset (pageStart) and limit
     * carries the page size (pageLimit).
     */
    private static final String START_KEY = "start";
    private static final String LIMIT_KEY = "limit";

    private static final String TAG = TalkInfo.class.getSimpleName();

    private WebView contentWebView;
    private TextView titleText;
    private CircleImageView headImage;
    private TextView userNameText;
    private TextView songNameText;
    private TextView songSingerText;
    private TextView timeText;
    private ImageView coverImage;
    private TextView fromText;
    private View moreGroupView;
    private View songView;
    private TextView lookMasterCommentText;
    private View translateView;
    private TextView translateText;
    private ImageView translateImage;
    private TextView hotCommentText;
    /**
     * Post detail parsed from the server response or from the preference cache. It stays null
     * until one of them succeeds, which is why share, like, favorite, report, delete and
     * sendComment check it first.
     */
    private TopicInfoDetail topicDetail;
    private Handler handler;
    private View commentBottomView;
    private EditText commentEdit;
    private ImageView commentSendImage;
    private InputMethodManager inputMethodManager;
    /**
     * Comment being answered. sendComment reads it only while isReplying is true, and the
     * action-bar comment button resets both fields so the next send is a plain comment.
     */
    private CommentInfo replyTarget;
    private View commentView;
    private HorizontalScrollView scrollView;
    private View lineView02;
    private boolean isReplying;
    /**
     * Set only after posting a comment, so that appendComments moves the list to the first
     * comment. Loading more, refreshing and sort changes clear it.
     */
    private boolean shouldScrollToFirst;
    private boolean isLiked;
    private PlayStateReceiver playStateReceiver;
    /**
     * Written only by PlayStateReceiver. toggleSongPlay reads it to choose between the stop and
     * start actions.
     */
    private boolean isPlaying;
    private ProgressBar songProgressBar;
    private TextView songTimeText;
    private ImageView playImage;
    /**
     * Read from the isFromToday intent extra. bindTopicDetail shows the more-groups view only when
     * it is true.
     */
    private boolean isFromToday;
    private TextView top_tv;
    /**
     * Mirrors the visibility of top_tv, so onScroll changes the view only when the threshold is
     * crossed rather than on every scroll callback.
     */
    private boolean topVisible;
    private ImagePickDialog moreDialog;
    private View likeView;
    private ImageView likeImage;
    /**
     * Server URLs of images uploaded for the pending comment. A URL is never added twice, tapping
     * its thumbnail removes it, and a successful post clears the list.
     */
    private ArrayList<String> imagePaths;
    private ImageView commentPhotoImage;
    private RelativeLayout moreButton;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    /**
     * Timestamped file name under AppConstants.IMAGE_DIR, set before each camera or gallery
     * request. For a camera result it names the captured photo; for a gallery result it names the
     * copy that gets uploaded.
     */
    private String tempImageName;
    private CommentAdapter commentAdapter;
    private boolean isFavorite;
    /**
     * List backing the adapter. appendComments changes it in place so the adapter sees the change.
     * When the detail carries comments, showComments uses the detail's own list instance here, so
     * later clears and appends also change topicDetail's comment list.
     */
    private List<CommentInfo> commentList;
    /**
     * Latest page of comments from the server, or the comments embedded in the detail when
     * showComments runs.
     */
    private List<CommentInfo> newComments;
    private View sortView;
    /**
     * Uid of the post author, set only from a network detail response and handed to the comment
     * adapter in showComments.
     */
    private String authorUid;
    private View userView;
    /**
     * Tells appendComments to replace the list rather than extend it. Refreshes and sort changes
     * set it; loadMore clears it.
     */
    private boolean isRefreshing = false;
    /**
     * Song id of this post as text, compared with the id in progress broadcasts. It stays empty
     * while the post has no song.
     */
    private String currentSongId = "";
    private String contentId = "";
    /**
     * Paging and ordering state for requestComments. pageStart is the offset sent as start,
     * pageLimit the page size, and sortOrder one of desc, asc, owner or hot. After two loadMore
     * calls pageStart is 20; any refresh or sort change resets it to 0.
     */
    private int pageStart = 0;
    private int pageLimit = 10;
    private String sortOrder = "desc";
    private LoadMoreListView commentListView;
    private LoadMoreFooter footUpdate;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout commentImageList;
    private TextView actionBarCommentCount;
    private TextView actionBarLikeCount;
    private View lineView01;


    /**
     * Client for the post body WebView. It intercepts every link the user taps, and its
     * onPageFinished starts the comment list once the body has loaded.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // 取 #ZennoViaPic 判断是否是图片
            if (url.contains("#ZennoViaPic")) {
                LogUtil.debug(TAG + "shouldOverrideUrlLoading", url);
                // Stops the pending load so the WebView keeps showing the post, then opens
                // ImageActivity at the tapped image, passing the full image list of the post.
                contentWebView.stopLoading();
                Intent intent = new Intent(TalkInfoActivity.this, ImageActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("position", findImageIndex(url));
                bundle.putSerializable("image_list", (Serializable) topicDetail.getPostsinfo().getImglist());
                intent.putExtras(bundle);
                ActivityNavigator.startActivity(TalkInfoActivity.this, intent);
            } else {
                // Any other link is handed to an outside app with ACTION_VIEW. If no app can
                // handle it, the exception is only printed and nothing opens.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri uri = Uri.parse(url);
                intent.setData(uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }

            // Returning true in both branches keeps the WebView itself from navigating away from
            // the rendered post.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Every finished load of the body, including a reload after a refresh, builds a new
            // comment adapter 300 ms later. It also reveals the sort bar and both divider lines,
            // which stay hidden until then.
            loadSuccess();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showComments();
                    sortView.setVisibility(View.VISIBLE);
                    lineView01.setVisibility(View.VISIBLE);
                    lineView02.setVisibility(View.VISIBLE);
                }
            }, 300);
        }
    };

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_talk_info;
    }

    @Override
    protected void initView() {
        // Created first because initActionBar posts its setup to this handler.
        handler = new Handler();
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        commentListView = (LoadMoreListView) findViewById(R.id.talk_info_list);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.talk_info_refresh_view);
        commentBottomView = findViewById(R.id.talk_info_comment_bottom_view);
        commentEdit = (EditText) findViewById(R.id.talk_info_comment_edit);
        top_tv = (TextView) findViewById(R.id.top_tv);
        commentSendImage = (ImageView) findViewById(R.id.talk_info_comment_send_img);
        scrollView = (HorizontalScrollView) findViewById(R.id.talk_info_scroll_view);
        commentPhotoImage = (ImageView) findViewById(R.id.talk_info_comment_photo_img);
        commentImageList = (LinearLayout) findViewById(R.id.talk_info_comment_img_list_view);
        moreDialog = new ImagePickDialog(this, R.style.Dialog_Style);

        // The action bar and header must be inflated here before setListener runs, because the
        // like, comment, more and most header views come from them.
        initActionBar();
        // The footer must exist before initHeaderView, which calls footUpdate.showEnd.
        footUpdate = new LoadMoreFooter();
        footUpdate.setup(commentListView, LayoutInflater.from(this), this);
        initHeaderView();
        initImageOptions();
    }

    @Override
    protected void setListener() {
        // Relies on initView having created every view and the image-pick dialog used below.
        commentListView.setLoadMoreListener(this);
        commentListView.setOnItemClickListener(this);
        commentListView.setMyScrollListener(this);
        refreshLayout.setOnRefreshListener(this);
        moreButton.setOnClickListener(this);
        lookMasterCommentText.setOnClickListener(this);
        translateView.setOnClickListener(this);
        hotCommentText.setOnClickListener(this);
        headImage.setOnClickListener(this);
        userNameText.setOnClickListener(this);
        fromText.setOnClickListener(this);
        commentView.setOnClickListener(this);
        commentPhotoImage.setOnClickListener(this);
        commentSendImage.setOnClickListener(this);
        moreDialog.setImagePickClickListener(this);
        likeView.setOnClickListener(this);
        playImage.setOnClickListener(this);
        moreGroupView.setOnClickListener(this);
        top_tv.setOnClickListener(this);
    }

    @Override
    protected void progressLogic() {
        // With a network the detail is requested, and that request's onStart still shows the
        // cached copy first when nothing is loaded yet. Offline, only the cached copy is shown; if
        // none exists, the screen stays empty.
        readIntentExtras();
        if (NetworkUtils.isNetworkAvailable(this)) {
            requestTopicDetail();
        } else {
            loadStoredDetail();
        }

        //注册电台播放控制广播
        registerPlayReceiver();
    }

    /**
     * 注册播放广播
     */
    private void registerPlayReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastActions.PLAY_PROGRESS_ACTION);
        filter.addAction(BroadcastActions.PLAY_STOP_ACTION);
        playStateReceiver = new PlayStateReceiver();
        // The receiver is registered here and unregistered in onDestroy, so each activity instance
        // owns exactly one.
        registerReceiver(playStateReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(playStateReceiver);
    }

    private void initHeaderView() {
        // Inflates the post header (title, author, song player, WebView body and comment sort bar)
        // and attaches it as the list's header view. The whole screen therefore scrolls as one
        // list, with the header at position 0.
        View headerView = LayoutInflater.from(this).inflate(R.layout.activity_talk_info_list_head, null);
        titleText = (TextView) headerView.findViewById(R.id.talk_info_title_tx);
        headImage = (CircleImageView) headerView.findViewById(R.id.talk_info_head_img);
        userNameText = (TextView) headerView.findViewById(R.id.talk_info_user_name_tx);
        timeText = (TextView) headerView.findViewById(R.id.talk_info_time_tx);
        songNameText = (TextView) headerView.findViewById(R.id.talk_info_song_name_tx);
        songSingerText = (TextView) headerView.findViewById(R.id.talk_info_song_singer_tx);
        contentWebView = (WebView) headerView.findViewById(R.id.talk_info_webView);
        songView = headerView.findViewById(R.id.talk_info_song_view);
        fromText = (TextView) headerView.findViewById(R.id.talk_info_from_tx);
        coverImage = (ImageView) headerView.findViewById(R.id.talk_info_cover_img);
        lookMasterCommentText = (TextView) headerView.findViewById(R.id.talk_info_look_master_comment);
        translateView = headerView.findViewById(R.id.talk_info_translate_view);
        translateImage = (ImageView) headerView.findViewById(R.id.talk_info_translate_img);
        translateText = (TextView) headerView.findViewById(R.id.talk_info_translate_tx);
        hotCommentText = (TextView) headerView.findViewById(R.id.talk_info_hot_comment_tx);
        sortView = headerView.findViewById(R.id.talk_info_sort_view);
        userView = headerView.findViewById(R.id.talk_info_user_view);
        songProgressBar = (ProgressBar) headerView.findViewById(R.id.talk_info_song_progress_bar);
        songTimeText = (TextView) headerView.findViewById(R.id.talk_info_song_time_tx);
        playImage = (ImageView) headerView.findViewById(R.id.talk_info_play_img);
        lineView01 = headerView.findViewById(R.id.talk_info_line_v_01);
        lineView02 = headerView.findViewById(R.id.talk_info_line_v_02);
        moreGroupView = headerView.findViewById(R.id.talk_info_more_group_v);
        // Starts the footer in its end state, so no load-more is offered before the comments are
        // shown.
        footUpdate.showEnd();
        commentListView.addHeaderView(headerView);
    }

    /**
     * 初始化toolbar
     */
    private void initActionBar() {
        final View actionBarView = LayoutInflater.from(this).inflate(R.layout.actionbar_talk_info, null);
        actionBarCommentCount = (TextView) actionBarView.findViewById(R.id.talk_actionbar_comment_count_tx);
        actionBarLikeCount = (TextView) actionBarView.findViewById(R.id.talk_actionbar_like_count_tx);
        moreButton = (RelativeLayout) actionBarView.findViewById(R.id.talk_actionbar_more_btn);
        commentView = actionBarView.findViewById(R.id.talk_actionbar_comment_view);
        likeView = actionBarView.findViewById(R.id.talk_actionbar_like_view);
        likeImage = (ImageView) actionBarView.findViewById(R.id.talk_actionbar_like_img);

        // The custom view is pinned to the right and vertically centered. Installing it is posted
        // to the handler rather than done inline, and the default title is hidden so only the
        // custom view and the up arrow remain.
        final ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        handler.post(new Runnable() {
            @Override
            public void run() {
                getSupportActionBar().setCustomView(actionBarView, layoutParams);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowCustomEnabled(true);
                getSupportActionBar().setDisplayShowTitleEnabled(false);
            }
        });
    }

    /**
     * 图片加载配置初始化
     */
    private void initImageOptions() {
        // Shared options for avatar and song cover loads. The default head drawable is shown while
        // loading, for an empty URI and on failure. Images are cached in memory and on disk, and
        // RGB_565 uses two bytes per pixel instead of four.
        imageLoader = ImageLoader.getInstance();

        displayOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_default_head)
                .showImageOnFail(R.drawable.ic_default_head)
                .showImageOnLoading(R.drawable.ic_default_head)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .build();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the call in onPause, so the analytics agent sees when this screen is in the
        // foreground.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void readIntentExtras() {
        contentId = getIntent().getStringExtra(CONTENT_ID_EXTRA);
        // Defaults to false when the extra is absent.
        isFromToday = getIntent().getBooleanExtra("isFromToday", false);

    }

    /**
     * The detail stored by the last successful request, shown while a new one loads or when offline.
     */
    private void loadStoredDetail() {
        // The cache key is the detail endpoint followed by the content id, the same key
        // requestTopicDetail writes, so each post has its own cached copy. A missing or empty
        // entry leaves topicDetail unchanged.
        String cachedTopicDetail = PreferenceUtils.getString("http://api.example/group/posts_info" + contentId);
        if (!TextUtils.isEmpty(cachedTopicDetail)) {
            topicDetail = JSON.parseObject(cachedTopicDetail, TopicInfoDetail.class);
            bindTopicDetail(topicDetail.getPostsinfo().getHtml());
        }
    }

    /**
     * 请求话题详情数据
     */
    private void requestTopicDetail() {
        // Fetches the post detail. Any transport failure, non-success result or parse exception
        // goes to loadFail, and onFinish stops the refresh spinner in every case.
        RequestParams params = new RequestParams();
        params.put("contentid", contentId);
        ApiClient.request("http://api.example/group/posts_info", params, new TextHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                // The cached copy is shown only when nothing has been loaded yet, so a
                // pull-to-refresh keeps the current content until the response arrives.
                if (topicDetail == null) {
                    loadStoredDetail();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                loadFail();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                try {

                    ResultInfo resultInfo = JSON.parseObject(response, ResultInfo.class);
                    if (resultInfo.isSuccess()) {
                        topicDetail = JSON.parseObject(resultInfo.getData(), TopicInfoDetail.class);
                        // Favorite state comes only from the server response. An offline load
                        // leaves isFavorite at its previous value.
                        if (topicDetail.getPostsinfo().isIsfav()) {
                            isFavorite = true;
                        } else {
                            isFavorite = false;
                        }

                        if (topicDetail != null) {
                            //缓存数据
                            PreferenceUtils.putString("http://api.example/group/posts_info" + contentId, resultInfo.getData());
                            authorUid = topicDetail.getPostsinfo().getUserinfo().getUid();
                            bindTopicDetail(topicDetail.getPostsinfo().getHtml());
                        }
                    } else {
                        loadFail();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    loadFail();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * 绑定数据
     */
    private void bindTopicDetail(String html) {
        //标题栏评论赞数量
        if (topicDetail.getPostsinfo().getCounterList().getComment() > 0) {
            // A count of zero hides its action-bar label instead of showing 0.
            actionBarCommentCount.setVisibility(View.VISIBLE);
            actionBarCommentCount.setText(topicDetail.getPostsinfo().getCounterList().getComment() + "");
        } else {
            actionBarCommentCount.setVisibility(View.GONE);
        }

        if (topicDetail.getPostsinfo().getCounterList().getLike() > 0) {
            actionBarLikeCount.setVisibility(View.VISIBLE);
            actionBarLikeCount.setText(topicDetail.getPostsinfo().getCounterList().getLike() + "");
        } else {
            actionBarLikeCount.setVisibility(View.GONE);
        }

        // isLiked starts from the server's flag here, and toggleLike flips it after each confirmed
        // change.
        if (topicDetail.getPostsinfo().isIslike()) {
            isLiked = true;
            likeImage.setImageResource(R.drawable.ic_heart_red);
        } else {
            isLiked = false;
            likeImage.setImageResource(R.drawable.ic_heart_withe);
        }

        // An empty song id hides the player block. Otherwise the id must parse as a long for the
        // lookup below and for toggleSongPlay.
        if (topicDetail.getPostsinfo().getSongid().equals("")) {
            songView.setVisibility(View.GONE);
        } else {
            songView.setVisibility(View.VISIBLE);
            currentSongId = topicDetail.getPostsinfo().getSongid();

            //音乐信息
            GlobalApp.mXiamiSDK.findSongById(Long.valueOf(topicDetail.getPostsinfo().getSongid()), new OnlineSongCallback() {
                @Override
                public void onResponse(int code, Object result) {
                    handleSong(code, (OnlineSong) result);
                }

                public void handleSong(int code, final OnlineSong song) {
                    if (song != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                songNameText.setText(song.getSongName());
                                songSingerText.setText(song.getSingers());
                                imageLoader.displayImage(song.getImageUrl(70), coverImage, displayOptions);
                            }
                        });
                    }
                }
            });
        }

        // Author, time and title are rebound on every call, so a refresh replaces the values shown
        // from the cache.
        fromText.setText("from：" + topicDetail.getPostsinfo().getGroupInfo().getTitle());
        userNameText.setText(topicDetail.getPostsinfo().getUserinfo().getUname());
        imageLoader.displayImage(topicDetail.getPostsinfo().getUserinfo().getIcon(), headImage, displayOptions);
        timeText.setText(topicDetail.getPostsinfo().getAddtime_f());
        titleText.setText(topicDetail.getPostsinfo().getTitle());

        userView.setVisibility(View.VISIBLE);
        fromText.setVisibility(View.VISIBLE);

        // The more-groups entry, which reopens MainActivity, is offered only when the intent said
        // the post came from the today list.
        if (isFromToday) {
            moreGroupView.setVisibility(View.VISIBLE);
        } else {
            moreGroupView.setVisibility(View.GONE);
        }

        //加载正文
        contentWebView.getSettings().setJavaScriptEnabled(true);
        contentWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // The client is attached before loading, so link interception and the onPageFinished step
        // apply to this load. JavaScript is enabled above so the appended article script can run
        // in the page.
        contentWebView.setWebViewClient(webViewClient);
        try {
            String content = loadStyleCss();
            content += html + loadArticleScript();
            // The page is built as stylesheet, then post html, then script, and is loaded with no
            // base URL. Both assets are read on every bind. If reading one fails, the body is not
            // loaded and the refresh spinner is left as it was.
            contentWebView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);

            refreshLayout.setRefreshing(false);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 正文评论区
     */
    private void showComments() {
        // When the detail carries comments, the footer offers load-more. Otherwise commentList
        // becomes a new empty list and the footer shows the end.
        if (topicDetail.getCommentlist() != null && topicDetail.getCommentlist().size() > 0) {
            newComments = topicDetail.getCommentlist();
            commentList = newComments;
            footUpdate.showLoading();
        } else {
            commentList = new ArrayList<>();
            footUpdate.showEnd();
        }

        // A new adapter replaces any previous one each time the body finishes loading. It receives
        // the reply listener, the author uid and the content id.
        commentAdapter = new CommentAdapter(this, commentList, replyListener, authorUid, contentId);
        commentListView.setAdapter(commentAdapter);
    }

    /**
     * 可以分享到各个平台的菜单
     */
    private void showShareMenu(View anchor) {
        // Members (is_member 1 or 2) and the post author get the MASTER dialog with report hidden;
        // everyone else gets the CUSUMER dialog. Both reflect the current favorite state and send
        // their actions back to this activity.
        if (topicDetail != null) {
            // 成员或作者本人显示 MASTER 菜单，不显示举报
            if (topicDetail.getIs_member() == 1 || topicDetail.getIs_member() == 2 ||
                    topicDetail.getPostsinfo().getUserinfo().getUid().equals(GlobalApp.mApp.getUserInfo().getUid())) {
                ShareDialog shareDialog = new ShareDialog(this,
                        ShareDialog.ShareType.MASTER,
                        topicDetail.getPostsinfo().getShareinfo().getPic(),
                        topicDetail.getPostsinfo().getShareinfo().getText(),
                        topicDetail.getPostsinfo().getShareinfo().getUrl(),
                        null,
                        topicDetail.getPostsinfo().getShareinfo().getTitle());
                shareDialog.show(anchor);
                shareDialog.setFavorite(isFavorite);
                shareDialog.setReportVisible(false);
                shareDialog.setActionListener(this);
            } else {
                ShareDialog shareDialog = new ShareDialog(this,
                        ShareDialog.ShareType.CUSUMER,
                        topicDetail.getPostsinfo().getShareinfo().getPic(),
                        topicDetail.getPostsinfo().getShareinfo().getText(),
                        topicDetail.getPostsinfo().getShareinfo().getUrl(),
                        null,
                        topicDetail.getPostsinfo().getShareinfo().getTitle());
                shareDialog.show(anchor);
                shareDialog.setFavorite(isFavorite);
                shareDialog.setActionListener(this);
            }
        }
    }

    /**
     * Reads the style.css asset line by line. readLine drops line breaks, so the lines are joined
     * with nothing between them.
     */
    private String loadStyleCss() throws IOException {
        StringBuilder builder = new StringBuilder();
        InputStream in = getAssets().open("style.css");
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        String line;
        while ((line = reader.readLine()) != null) {
            builder.append(line);
        }
        reader.close();
        return "" + builder.toString();
    }

    /**
     * Same reading as loadStyleCss, but for article.js, which is appended after the post html.
     * Because lines are joined without separators, the script must not depend on line breaks.
     */
    private String loadArticleScript() throws IOException {
        StringBuilder builder = new StringBuilder();
        InputStream in = getAssets().open("article.js");
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        String line;
        while ((line = reader.readLine()) != null) {
            builder.append(line);
        }
        reader.close();

        return builder.toString();
    }

    /**
     * 获取评论
     */
    private void requestComments() {
        // Requests one page of comments using the current offset, page size, content id and sort
        // order, then hands it to appendComments. A failed request is only logged, and a
        // non-success result shows the server's message. In both cases onFinish stops the spinner.
        RequestParams params = new RequestParams();
        params.put(START_KEY, pageStart + "");
        params.put(LIMIT_KEY, pageLimit + "");
        params.put("contentid", contentId);
        params.put("sort", sortOrder);
        ApiClient.request("http://api.example/group/posts_comment", params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                LogUtil.debug(TAG, "onFailure" + response + throwable.toString());
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                try {
                    ResultInfo resultInfo = JSON.parseObject(response, ResultInfo.class);
                    if (resultInfo.isSuccess()) {
                        // The data field is parsed as a JSON array of comments. A parse error is
                        // caught below and only logged, leaving the list unchanged.
                        newComments = JSON.parseArray(resultInfo.getData(), CommentInfo.class);
                        appendComments();
                    } else {
                        ToastUtils.show(TalkInfoActivity.this, resultInfo.getErrorMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.debug(TAG, e.toString());
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                refreshLayout.setRefreshing(false);
            }

        });
    }

    /**
     * 展示新加载的评论
     */
    private void appendComments() {
        // A non-empty page keeps the footer in its loading state so another loadMore can follow.
        // For example, toggling the sort while 25 comments are shown and receiving 10 leaves
        // exactly those 10, while a plain loadMore makes 35.
        if (newComments != null && newComments.size() > 0) {
            footUpdate.showLoading();
            if (isRefreshing) {
                commentList.clear();
                commentList.addAll(newComments);
            } else {
                commentList.addAll(newComments);
            }
            commentAdapter.notifyDataSetChanged();
        } else {
            if (isRefreshing) {
                commentList.clear();
                commentAdapter.notifyDataSetChanged();
            }
            // A null or empty page ends paging. On a refresh it also empties the list, so a sort
            // with no matching comments shows none.
            footUpdate.showEnd();
        }

        refreshLayout.setRefreshing(false);

        if (shouldScrollToFirst) {
            // Position 1 is the first comment, because the header occupies position 0.
            commentListView.setSelection(1);
        }
    }

    /**
     * 隐藏发布评论的提示框
     */
    private void hideCommentInput() {
        // After 200 ms this hides the keyboard, clears the draft text and hides the bottom input
        // bar.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                inputMethodManager.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);
                commentEdit.setText("");
                commentBottomView.setVisibility(View.GONE);
            }
        }, 200);
    }

    /**
     * 显示发布评论的提示框
     */
    private void showCommentInput() {
        // Users who are not logged in are sent to the login screen instead. Otherwise the bar is
        // shown at once, and focus plus the forced keyboard follow 200 ms later.
        if (!GlobalApp.mApp.isLogin()) {
            Intent intent = new Intent(this, LoginActivity.class);
            ActivityNavigator.startActivity(this, intent);
        } else {
            commentBottomView.setVisibility(View.VISIBLE);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    commentEdit.requestFocus();
                    inputMethodManager.showSoftInput(commentEdit, InputMethodManager.SHOW_FORCED);
                }
            }, 200);
        }
    }

    /**
     * 回复
     */
    private CommentPopupWindow.ReplyListener replyListener = new CommentPopupWindow.ReplyListener() {
        @Override
        public void reply(CommentInfo rootReplyComment, CommentInfo rootComment) {
            // Replies go to rootComment when it is given, and otherwise to rootReplyComment.
            replyToComment(rootComment != null ? rootComment : rootReplyComment);
        }
    };

    /**
     * Marks the next send as a reply to commentInfo, shows its author's name in the hint and opens
     * the input, which still requires login.
     */
    public void replyToComment(CommentInfo commentInfo) {
        isReplying = true;
        replyTarget = commentInfo;
        commentEdit.setHint("回复 : " + commentInfo.getUserinfo().getUname());
        showCommentInput();
    }

    /**
     * 发送一条评论
     */
    private void sendComment() {
        // Does nothing until topicDetail is loaded. The text is sent as typed, with no check for
        // empty input.
        if (topicDetail != null) {
            RequestParams params = new RequestParams();
            if (imagePaths != null && imagePaths.size() > 0) {
                // Each URL is followed by a comma, so two URLs a and b are sent as a,b, with a
                // trailing comma.
                String imgPath = "";
                for (String path : imagePaths) {
                    imgPath = imgPath + path + ",";
                }
                params.put("imglist", imgPath);
            }
            params.put("contentid", contentId);
            params.put("content", commentEdit.getText().toString());
            // reuid and recid come from replyTarget, which replyToComment set together with
            // isReplying.
            if (isReplying) {
                params.put("reuid", replyTarget.getUserinfo().getUid());
                params.put("recid", replyTarget.getContentid());
            }

            ApiClient.request("http://api.example/comment/add", params, new TextHttpResponseHandler() {

                @Override
                public void onStart() {
                    super.onStart();
                    ProgressDialogUtil.show(TalkInfoActivity.this);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                    ProgressDialogUtil.dismiss();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String response) {
                    try {
                        ResultInfo resultInfo = JSON.parseObject(response, ResultInfo.class);
                        if (resultInfo.isSuccess()) {
                            ProgressDialogUtil.dismiss();
                            // On success the draft images are dropped both from imagePaths and
                            // from the thumbnail row.
                            hideCommentInput();
                            if (imagePaths != null && imagePaths.size() > 0) {
                                imagePaths.clear();
                                commentImageList.removeAllViews();
                            }
                            // The order and its toggle label go back to desc, and the first page
                            // is reloaded in replace mode with shouldScrollToFirst set, so the
                            // list jumps to its first comment.
                            sortOrder = "desc";
                            translateText.setText("顺序浏览评论");
                            translateImage.setImageResource(R.drawable.ic_asc);
                            pageStart = 0;
                            isRefreshing = true;
                            shouldScrollToFirst = true;
                            requestComments();
                        } else {
                            ToastUtils.show(TalkInfoActivity.this, resultInfo.getErrorMsg());
                            ProgressDialogUtil.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ProgressDialogUtil.dismiss();
                        ToastUtils.show(TalkInfoActivity.this, "评论失败!");
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }
            });
        }
    }

    /**
     * 切换喜欢
     */
    private void toggleLike() {
        // Users who are not logged in go to login. The endpoint follows isLiked at call time. The
        // flag, counter and icon flip only after the server reports success, so a failed request
        // changes nothing.
        if (!GlobalApp.mApp.isLogin()) {
            Intent intent = new Intent(this, LoginActivity.class);
            ActivityNavigator.startActivity(this, intent);
        } else {
            if (topicDetail != null) {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("type", "topic");
                params.put("name", topicDetail.getPostsinfo().getTitle());
                // The analytics event is sent before the request, so it is counted even when the
                // request fails.
                AnalyticsUtil.trackEvent("daycount_like", params);

                RequestParams requestParams = new RequestParams();
                requestParams.put("contentid", topicDetail.getPostsinfo().getContentid());

                // Unlike the other requests here, the content id comes from the loaded detail
                // rather than from the intent.
                ApiClient.request(isLiked ? "https://api.example/like/del" : "https://api.example/like/add", requestParams, new TextHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {

                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String response) {
                        try {
                            ResultInfo resultInfo = JSON.parseObject(response, ResultInfo.class);
                            LogUtil.debug(TAG, response);
                            if (resultInfo.isSuccess()) {
                                // Example: with 1 like and isLiked true, a successful delete sets
                                // the counter to 0, shows the white heart, and the check below
                                // hides the label.
                                isLiked = !isLiked;
                                if (isLiked) {
                                    topicDetail.getPostsinfo().getCounterList().setLike(topicDetail.getPostsinfo().getCounterList().getLike() + 1);
                                    likeImage.setImageResource(R.drawable.ic_heart_red);
                                    ToastUtils.show(TalkInfoActivity.this, "谢谢喜欢");
                                    actionBarLikeCount.setText(topicDetail.getPostsinfo().getCounterList().getLike() + "");
                                } else {
                                    topicDetail.getPostsinfo().getCounterList().setLike(topicDetail.getPostsinfo().getCounterList().getLike() - 1);
                                    likeImage.setImageResource(R.drawable.ic_heart_withe);
                                    ToastUtils.show(TalkInfoActivity.this, "取消喜欢成功");
                                    actionBarLikeCount.setText(topicDetail.getPostsinfo().getCounterList().getLike() + "");
                                }

                                if (topicDetail.getPostsinfo().getCounterList().getLike() > 0) {
                                    actionBarLikeCount.setVisibility(View.VISIBLE);
                                    actionBarLikeCount.setText(topicDetail.getPostsinfo().getCounterList().getLike() + "");
                                } else {
                                    actionBarLikeCount.setVisibility(View.GONE);
                                }
                            } else {
                                ToastUtils.show(TalkInfoActivity.this, resultInfo.getErrorMsg());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    /**
     * 找到对应 url 的图片位置
     *
     * @return 如果没找到，为0
     */
    private int findImageIndex(String url) {
        // Matches by substring: the tapped URL only has to contain an image's imgurl.
        int index = 0;
        if (topicDetail.getPostsinfo().getImglist() != null) {
            for (int i = 0; i < topicDetail.getPostsinfo().getImglist().size(); i++) {
                // Later matches overwrite earlier ones, so when several match the last one wins.
                // With no match or no list the index stays 0 and the viewer opens at the first
                // image.
                if (url.contains(topicDetail.getPostsinfo().getImglist().get(i).getImgurl())) {
                    index = i;
                }
            }
        }
        return index;
    }

    /**
     * 打开用户主页
     */
    private void openUserHomePage(String uid) {
        // The uid is passed as a Serializable extra under the key uid.
        Intent intent = new Intent();
        intent.setClass(this, MyHomePageActivity.class);

        Bundle data = new Bundle();
        data.putSerializable("uid", uid);
        intent.putExtras(data);

        ActivityNavigator.startActivity(this, intent);
    }

    /**
     * 播放音乐
     */
    private void toggleSongPlay() {
        // Sends a stop or a start action to the player service based on isPlaying. The start
        // action also carries the post's song id parsed as a long.
        Intent intent = new Intent(this, ZennoviaPlayerService.class);
        if (isPlaying) {
            intent.setAction("action_xiami_play_stop");
            startService(intent);
        } else {
            Bundle bundle = new Bundle();
            bundle.putLong("extra_xiami_song_id", Long.valueOf(topicDetail.getPostsinfo().getSongid()));
            intent.putExtras(bundle);
            intent.setAction("action_xiami_play_start");
            startService(intent);

            // The stop icon appears at once on start, while going back to the play icon waits for
            // the stop broadcast.
            playImage.setImageResource(R.drawable.ic_ting_stop);
        }
    }

    /**
     * 播放控制的广播接收器
     */
    private class PlayStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Registered without a handler, so onReceive runs on the main thread and can update
            // the player views directly.
            final String action = intent.getAction();
            if (action.equals(BroadcastActions.PLAY_PROGRESS_ACTION)) {
                // The broadcast id is a long turned into text so it can be compared with
                // currentSongId. Progress for another song only marks this one as not playing and
                // leaves the views untouched.
                String songId = intent.getExtras().getLong(BroadcastActions.SONG_ID_EXTRA) + "";
                if (currentSongId.equals(songId)) {
                    isPlaying = true;
                    String songTime = intent.getExtras().getString(BroadcastActions.SONG_TIME_EXTRA);
                    int currentProgress = intent.getExtras().getInt(BroadcastActions.SONG_PROGRESS_EXTRA);
                    songProgressBar.setProgress(currentProgress);
                    songTimeText.setText(songTime);
                    // The view tag records that the stop icon is already set, so the image changes
                    // once per playback rather than on every progress tick. The stop broadcast
                    // clears the tag.
                    if (playImage.getTag() == null) {
                        playImage.setImageResource(R.drawable.ic_ting_stop);
                        playImage.setTag(isPlaying);
                        LogUtil.debug(TAG, "设置图标");
                    }
                } else {
                    isPlaying = false;
                }
            }

            // A stop resets the icon, the tag and the progress bar, whichever song it was for.
            if (action.equals(BroadcastActions.PLAY_STOP_ACTION)) {
                isPlaying = false;
                playImage.setImageResource(R.drawable.ic_ting_play);
                playImage.setTag(null);
                songProgressBar.setProgress(0);
            }

        }

    }

    /**
     * The camera writes the full-size photo to IMAGE_DIR plus tempImageName as a file URI, and
     * onActivityResult reads the same path back.
     */
    private void takePhoto() {
        tempImageName = generateImageName();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(AppConstants.IMAGE_DIR + tempImageName)));
        startActivityForResult(intent, REQUEST_CODE_CAPTURE);
    }

    private void pickImage() {
        // The name is set here as well, because onActivityResult copies the picked image to this
        // name before uploading.
        tempImageName = generateImageName();
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MIME_IMAGE_ALL);
        startActivityForResult(intent, REQUEST_CODE_PICK);
    }

    private String generateImageName() {
        // The current time in milliseconds comes before the fixed suffix, so names differ between
        // successive picks.
        return System.currentTimeMillis() + "_icon_talk_pic.jpg";
    }

    /**
     * Uploads the file as iconfile. A missing file fails before any request is made. Each error
     * path shows a toast and closes the progress dialog, while success leaves closing it to
     * addImageThumbnail.
     */
    private void uploadImage(File imageFile) {
        RequestParams params = new RequestParams();
        try {
            params.put("iconfile", imageFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            ToastUtils.show(this, "图片上传失败!");
            return;
        }

        ApiClient.request("http://api.example/pub/uploadimg", params, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                ProgressDialogUtil.show(TalkInfoActivity.this);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                LogUtil.debug(TAG, response);
                try {
                    ResultInfo resultInfo = JSON.parseObject(response, ResultInfo.class);
                    if (resultInfo.isSuccess()) {
                        LogUtil.debug(TAG, "图片上传成功");
                        // The data field is itself JSON, and its picurl is the server URL later
                        // sent in imglist.
                        JSONObject jsonObject = new JSONObject(resultInfo.getData());
                        String picUrl = jsonObject.getString("picurl");
                        addImageThumbnail(picUrl);
                    } else {
                        ToastUtils.show(TalkInfoActivity.this, resultInfo.getErrorMsg());
                        ProgressDialogUtil.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.show(TalkInfoActivity.this, "图片上传失败!");
                    ProgressDialogUtil.dismiss();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                ToastUtils.show(TalkInfoActivity.this, "图片上传失败!");
                ProgressDialogUtil.dismiss();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

        });
    }

    /**
     * 添加评论时的图片预览
     */
    private void addImageThumbnail(final String imageUrl) {
        LogUtil.debug(TAG, "=========");
        // The list is created lazily, so it stays null until the first successful upload.
        if (imagePaths == null) {
            imagePaths = new ArrayList<>();
        }
        if (!imagePaths.contains(imageUrl)) {
            imagePaths.add(imageUrl);
        }

        // A thumbnail is inflated on each call, and tapping it removes both the view and its URL.
        View imageView = LayoutInflater.from(this).inflate(R.layout.item_talk_image, null);
        ImageView imageButton = (ImageView) imageView.findViewById(R.id.talk_info_item_img);
        imageLoader.displayImage(imageUrl, imageButton);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ends by closing the upload progress dialog and reopening the comment input,
                // which keeps the draft visible.
                commentImageList.removeView(v);
                imagePaths.remove(imageUrl);
            }
        });
        commentImageList.addView(imageView);
        ProgressDialogUtil.dismiss();
        showCommentInput();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each result is first offered to the share SDK's sign-in handler registered for this
        // request code, if one exists. The image cases below are handled independently of it.
        UMSsoHandler ssoHandler = com.umeng.socialize.controller.UMServiceFactory.getUMSocialService("com.umeng.share").getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }

        String imagePath = null;
        // Any result other than cancel is processed, for both the camera and the gallery.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case REQUEST_CODE_CAPTURE:
                    // The camera result carries no URI, so the file is found again by
                    // tempImageName.
                    File file = new File(AppConstants.IMAGE_DIR + tempImageName);
                    uploadImage(file);
                    break;
                case REQUEST_CODE_PICK:
                    Uri imgUri = data.getData();
                    if (imgUri == null) {
                        ToastUtils.show(this, "获取图片失败!");
                        break;
                    }
                    // A file URI gives the path directly, and a content URI is resolved through
                    // FileUtil.getPath. Any other scheme, or an unresolved path, leads to the
                    // toast below.
                    String imageScheme = imgUri.getScheme();
                    if (imageScheme.equalsIgnoreCase(ContentResolver.SCHEME_FILE)) {
                        imagePath = imgUri.getPath();
                    } else if (imageScheme.equalsIgnoreCase(ContentResolver.SCHEME_CONTENT)) {
                        imagePath = FileUtil.getPath(this, imgUri);
                    }
                    if (imagePath == null) {
                        ToastUtils.show(this, "获取图片失败!");
                        break;
                    }
                    // The picked image is copied into IMAGE_DIR under tempImageName and the copy
                    // is uploaded. If copying fails, nothing is uploaded and no message is shown.
                    File sourceFile = new File(imagePath);
                    File imageFile = new File(AppConstants.IMAGE_DIR + tempImageName);

                    try {
                        FileUtil.copyFile(sourceFile, imageFile);
                        uploadImage(imageFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onClickEvent(View v) {
        // Dispatches clicks by view id for the action bar, header and comment bar views registered
        // in setListener.
        switch (v.getId()) {
            case R.id.talk_actionbar_comment_view:
                // Clears the reply state, so the next send is a plain comment on the post.
                isReplying = false;
                replyTarget = null;
                showCommentInput();
                break;

            case R.id.talk_actionbar_like_view:
                toggleLike();
                break;

            case R.id.talk_actionbar_more_btn:
                if (topicDetail != null) {
                    showShareMenu(v);
                }
                break;

            case R.id.top_tv:
                // Jumps back to the header. topVisible is reset together with the button so
                // onScroll can show it again.
                commentListView.setSelection(0);
                top_tv.setVisibility(View.GONE);
                topVisible = false;
                break;

            case R.id.talk_info_comment_send_img:
                //发送
                inputMethodManager.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);
                sendComment();
                break;

            case R.id.talk_info_comment_photo_img:
                //打开图片选择按钮
                inputMethodManager.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);
                moreDialog.show();
                break;

            case R.id.talk_info_from_tx:
                //打开圈子详情页
                Intent intent = new Intent(this, GroupDetailActivity.class);
                // Opens the group page using the group id from the loaded detail.
                Bundle bundle = new Bundle();
                bundle.putString("groupid", topicDetail.getPostsinfo().getGroupInfo().getGroupid());
                intent.putExtras(bundle);
                ActivityNavigator.startActivity(this, intent);
                break;

            case R.id.talk_info_more_group_v:
                Intent mainIntent = new Intent(this, MainActivity.class);
                // NEW_TASK with CLEAR_TOP brings an existing MainActivity to the front and
                // finishes the activities above it. The moreGroup extra goes along with it.
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mainIntent.putExtra("moreGroup", true);
                startActivity(mainIntent);
                break;

            case R.id.talk_info_head_img:
                openUserHomePage(topicDetail.getPostsinfo().getUserinfo().getUid());
                break;

            case R.id.talk_info_user_name_tx:
                openUserHomePage(topicDetail.getPostsinfo().getUserinfo().getUid());
                break;

            case R.id.talk_info_play_img:
                toggleSongPlay();
                break;

            // Each of the three sort buttons resets paging to the first page in replace mode
            // without scrolling, and highlights itself while dimming the other two.
            case R.id.talk_info_look_master_comment:
                sortOrder = "owner";
                pageStart = 0;
                isRefreshing = true;
                shouldScrollToFirst = false;
                translateView.setBackgroundResource(R.color.color_333333);
                hotCommentText.setBackgroundResource(R.color.color_333333);
                lookMasterCommentText.setBackgroundResource(R.color.color_88C057);
                requestComments();
                break;

            case R.id.talk_info_translate_view:
                // Switches between desc and asc, changing the label and icon together with the
                // order.
                if (sortOrder.equals("desc")) {
                    sortOrder = "asc";
                    translateText.setText("倒序浏览评论");
                    translateImage.setImageResource(R.drawable.ic_desc);
                } else {
                    sortOrder = "desc";
                    translateText.setText("顺序浏览评论");
                    translateImage.setImageResource(R.drawable.ic_asc);
                }
                pageStart = 0;
                isRefreshing = true;
                shouldScrollToFirst = false;
                translateView.setBackgroundResource(R.color.color_88C057);
                hotCommentText.setBackgroundResource(R.color.color_333333);
                lookMasterCommentText.setBackgroundResource(R.color.color_333333);
                requestComments();
                break;

            case R.id.talk_info_hot_comment_tx:
                // owner and hot do not touch the direction label, so pressing the direction button
                // afterwards compares against their value and always moves to desc.
                sortOrder = "hot";
                pageStart = 0;
                isRefreshing = true;
                shouldScrollToFirst = false;
                translateView.setBackgroundResource(R.color.color_333333);
                hotCommentText.setBackgroundResource(R.color.color_88C057);
                lookMasterCommentText.setBackgroundResource(R.color.color_333333);
                requestComments();
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home hides the keyboard and goes back in a posted Runnable. The item is still
                // passed on to super.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        inputMethodManager.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);
                        ActivityNavigator.goBack(TalkInfoActivity.this);
                    }
                });
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event is handled through ActivityNavigator.goBack and consumed.
        // Held-key repeats and other keys go to super.
        boolean noRepeat = keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0;
        if (noRepeat) {
            ActivityNavigator.goBack(this);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void loadMore() {
        // Advances the offset by one page, for example from 0 to 10 on the first call, and asks
        // appendComments to extend the list without scrolling.
        pageStart = pageStart + pageLimit;
        isRefreshing = false;
        shouldScrollToFirst = false;
        requestComments();
    }

    @Override
    public void onRefresh() {
        // The offset is reset in both branches, and the current sortOrder is kept. If the comment
        // list was ever set up, only comments are reloaded; otherwise the whole detail is
        // requested again.
        pageStart = 0;
        if (commentList != null) {
            isRefreshing = true;
            requestComments();
            LogUtil.debug(TAG, "刷新评论");
        } else {
            requestTopicDetail();
            LogUtil.debug(TAG, "获取最新数据");
        }

    }

    @Override
    public void onReport() {
        // Reached from the share dialog. The report is sent at once, without a confirmation step.
        if (topicDetail != null) {
            reportTopic();
        }
    }

    /**
     * 举报一个话题
     */
    private void reportTopic() {
        // Sends the user's auth token with the post's content id. The server's message is shown
        // whether or not the report succeeded, and network failures are ignored.
        RequestParams params = new RequestParams();
        params.put("auth", GlobalApp.mApp.getUserInfo().getAuth());
        params.put("contentid", topicDetail.getPostsinfo().getContentid());
        ApiClient.request("http://api.example/pub/report", params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                try {
                    ResultInfo resultInfo = JSON.parseObject(response, ResultInfo.class);
                    ToastUtils.show(TalkInfoActivity.this, resultInfo.getErrorMsg());
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.show(TalkInfoActivity.this, R.string.get_userinfo_error);
                }
            }
        });
    }

    @Override
    public void onFavorite(final ImageButton favoriteBtn) {
        // The share dialog passes its favorite button, so its icon can be switched after the
        // server confirms the change.
        toggleFavorite(favoriteBtn);
    }

    /**
     * 收藏，取消收藏
     */
    private void toggleFavorite(final ImageButton favoriteBtn) {
        // As with likes, the endpoint follows isFavorite and the flag flips only after success.
        // Here the content id comes from the intent, and the auth token is sent explicitly.
        if (topicDetail != null) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("type", "topic");
            params.put("name", topicDetail.getPostsinfo().getTitle());
            AnalyticsUtil.trackEvent("daycount_fav", params);

            RequestParams requestParams = new RequestParams();
            requestParams.put("auth", GlobalApp.mApp.getUserInfo().getAuth());
            requestParams.put("contentid", contentId);

            // A failed request is ignored, so the button and flag keep their old state.
            ApiClient.request(isFavorite ? "http://api.example/fav/del" : "http://api.example/fav/add", requestParams, new TextHttpResponseHandler() {

                @Override
                public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {

                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String response) {
                    try {
                        ResultInfo resultInfo = JSON.parseObject(response, ResultInfo.class);
                        if (resultInfo.isSuccess()) {
                            isFavorite = !isFavorite;
                            favoriteBtn.setImageResource(isFavorite ? R.drawable.ic_shared_collected : R.drawable.ic_shared_collect);
                            ToastUtils.show(TalkInfoActivity.this, isFavorite ? "谢谢收藏" : "取消收藏成功");
                        } else {
                            ToastUtils.show(TalkInfoActivity.this, resultInfo.getErrorMsg());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils.show(TalkInfoActivity.this, R.string.get_userinfo_error);
                    }
                }

            });
        }
    }


    @Override
    public void onCopyLink() {
        // Hands the post's share URL to ShareHelper.share.
        if (topicDetail != null) {
            ShareHelper.share(this, topicDetail.getPostsinfo().getShareinfo().getUrl());
        }
    }

    @Override
    public void onShareCancel() {

    }

    @Override
    public void onDelete() {
        // Asks for confirmation first; deleteTopic runs only when the user confirms.
        if (topicDetail != null) {
            DialogUtil.showConfirmDialog(this, "您确定要删除吗?", new DialogUtil.ConfirmListener() {
                @Override
                public void sure() {
                    deleteTopic();
                }

                @Override
                public void cancel() {

                }
            });
        }
    }

    /**
     * 删除一个话题
     */
    private void deleteTopic() {
        // On success a toast is shown and the activity closes through ActivityNavigator.goBack. A
        // non-success result shows the server message, and network failures are ignored.
        RequestParams params = new RequestParams();
        params.put("auth", GlobalApp.mApp.getUserInfo().getAuth());
        params.put("contentid", topicDetail.getPostsinfo().getContentid());
        ApiClient.request("http://api.example/group/posts_del", params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                try {
                    ResultInfo resultInfo = JSON.parseObject(response, ResultInfo.class);
                    if (resultInfo.isSuccess()) {
                        ToastUtils.show(TalkInfoActivity.this, "操作成功");
                        ActivityNavigator.goBack(TalkInfoActivity.this);
                    } else {
                        ToastUtils.show(TalkInfoActivity.this, resultInfo.getErrorMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.show(TalkInfoActivity.this, R.string.get_userinfo_error);
                }
            }

        });
    }

    @Override
    public void cameraClick() {
        takePhoto();
    }

    @Override
    public void galleryClick() {
        pickImage();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Shows the back-to-top button once the first visible row passes 10 and hides it below 10.
        // At exactly 10 the state stays as it was, and topVisible limits each change to a single
        // call. Row 0 is the header.
        if (firstVisibleItem > 10 && topVisible == false) {
            top_tv.setVisibility(View.VISIBLE);
            topVisible = true;
        }

        if (firstVisibleItem < 10 && topVisible == true) {
            top_tv.setVisibility(View.GONE);
            topVisible = false;
        }
    }
}
