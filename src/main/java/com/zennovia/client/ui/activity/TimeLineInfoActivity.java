/*
 * Shows one timeline post: the host's setup hooks build the views, and progressLogic then loads
 * the post by its content id from the network, or from a cached copy when offline. showArticle
 * fills the header and loads the post's HTML into a WebView wrapped in bundled CSS and script.
 * When that page finishes loading, the header is shown and the comment list is built from the
 * post's first batch of comments; later pages come from the comment endpoint by offset. The shared
 * fields article, comments, offset, isLiked and isFav hold the page state that the like,
 * favourite, reply, share, report and delete handlers all read and update. A broadcast receiver,
 * registered on load and unregistered in onDestroy, keeps the song play button in step with the
 * player service.
 */
package com.zennovia.client.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.zennovia.client.model.ArticleInfo;
import com.zennovia.client.model.CommentInfo;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.service.ZennoviaPlayerService;
import com.zennovia.client.view.CircleImageView;
import com.zennovia.client.ui.popupwindow.CommentPopupWindow;
import com.zennovia.client.view.LoadMore;
import com.zennovia.client.view.LoadMoreFooter;
import com.zennovia.client.view.LoadMoreListView;
import com.zennovia.client.ui.dialog.ProgressDialogUtil;
import com.zennovia.client.utils.AnalyticsUtil;
import com.zennovia.client.utils.DialogUtil;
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
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import cz.msebera.android.httpclient.Header;

/**
 * Acts as the pull-to-refresh listener, the load-more listener for the comment list, and the
 * listener for actions chosen in the share dialog, so all three kinds of callback land in this one
 * activity.
 */
public class TimeLineInfoActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, ShareDialog.ShareActionListener
        , LoadMore {

    private static final String TAG = TimeLineInfoActivity.class.getSimpleName();
    /**
     * Intent extra key that carries the post id. Callers must set it, because every request and
     * the offline cache key are built from it.
     */
    public static final String EXTRA_CONTENT_ID = "contentid";
    private static final String PARAM_LIMIT = "limit";
    private static final String PARAM_START = "start";

    /**
     * Backing list for the comment adapter. After showComments runs it is the same list object the
     * post returned, so later appends grow that list in place.
     */
    private List<CommentInfo> comments;
    /**
     * The batch of comments from the latest fetch: first the post's embedded list, then each page
     * returned by requestComments.
     */
    private List<CommentInfo> fetchedComments;
    private CommentAdapter commentAdapter;

    private WebView webView;

    private TextView nameText, timeText, singerNameText, songNameText;
    private CircleImageView headImage;

    private RelativeLayout moreButton;
    private TextView commentCountText, likeCountText;

    private String contentId;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    private ArticleInfo article;
    private Handler handler;
    private InputMethodManager inputMethodManager;
    private EditText commentEdit;
    private View commentBottomView;
    private ImageView commentSendImage;
    /**
     * When true, sendComment also sends the target user and comment ids taken from replyTarget.
     * Opening the plain comment box from the action bar resets it to false.
     */
    private boolean isReplying;
    private CommentInfo replyTarget;
    private View commentView;

    /**
     * Set after a successful comment send so the next appendComments scrolls back to the top of
     * the comments. loadMore clears it so paging does not jump.
     */
    private boolean needRefresh;

    private ImageView likeImage;
    private View likeView;
    private ImageView playImage;
    /**
     * True only while the player reports that this post's own song is playing. It decides whether
     * the play button sends a stop or a start request.
     */
    private boolean isPlaying;

    // 判断音乐播放、暂停的广播接收器
    private PlayStateReceiver playStateReceiver;

    /**
     * Favourite state from the loaded post. toggleFav flips it, and showShareMenu passes it to the
     * share dialog.
     */
    private boolean isFav = false;

    private Handler mainHandler = new Handler();
    private View headView;
    private View moreView;

    private boolean isLiked;
    /**
     * Start index for the next comment page. loadMore adds pageLimit to it before fetching, and
     * onRefresh resets it to 0.
     */
    private int offset = 0;
    private int pageLimit = 10;

    private View tagLayout;
    private TextView tagText, tagCountText;
    private View tagBottomLine;
    /**
     * The post's song id as text, compared against the song id in play broadcasts. It stays empty
     * when the post has no song, so no broadcast can match.
     */
    private String songIdText = "";

    private LoadMoreListView listView;;
    private LoadMoreFooter footUpdate;
    private SwipeRefreshLayout refreshLayout;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_timeline_info;
    }

    @Override
    protected void initView() {
        // The handler is created first because initActionBar posts to it a few lines below.
        handler = new Handler();
        inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        listView = (LoadMoreListView) findViewById(R.id.timeline_info_list);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.timeline_info_refresh_view);
        commentBottomView = findViewById(R.id.timeline_info_comment_bottom_view);
        commentEdit = (EditText) findViewById(R.id.timeline_info_comment_edit);
        commentSendImage = (ImageView) findViewById(R.id.timeline_info_comment_send_img);

        // The header is built after the list view is found because initHeadView attaches the
        // header to that list.
        initHeadView();
        footUpdate = new LoadMoreFooter();
        footUpdate.setup(listView, LayoutInflater.from(this), this);
        initActionBar();
        initImageLoader();
    }

    private void initHeadView() {
        // The header is inflated with no parent and added to the list as its first row, so the
        // adapter's comments start at list position 1.
        headView = LayoutInflater.from(this).inflate(R.layout.activity_timeline_list_head, null);
        songLayout = headView.findViewById(R.id.timeline_info_song_layout);
        songNameText = (TextView) headView.findViewById(R.id.timeline_info_song_name_tx);
        singerNameText = (TextView) headView.findViewById(R.id.timeline_info_singer_name_tx);
        timeText = (TextView) headView.findViewById(R.id.timeline_info_time_tx);
        nameText = (TextView) headView.findViewById(R.id.timeline_info_name_tx);
        headImage = (CircleImageView) headView.findViewById(R.id.timeline_info_head_img);
        webView = (WebView) headView.findViewById(R.id.timeLine_info_webView);
        playImage = (ImageView) headView.findViewById(R.id.timeline_info_song_play_img);
        listView.addHeaderView(headView);
        // The header stays hidden until the WebView reports that the page has finished loading.
        headView.setVisibility(View.GONE);

        moreView = headView.findViewById(R.id.timeline_info_more_view);

        tagLayout = headView.findViewById(R.id.timeline_tag_layout);
        tagText = (TextView) headView.findViewById(R.id.timeline_tag_tx);
        tagCountText = (TextView) headView.findViewById(R.id.timeline_tag_count_tx);
        tagBottomLine = headView.findViewById(R.id.timeline_bottom_line);
    }

    private void initActionBar() {
        // 设置自定义actionbar
        final View actionBarView = LayoutInflater.from(this).inflate(R.layout.actionbar_article_info, null);
        commentCountText = (TextView) actionBarView.findViewById(R.id.article_actionbar_comment_count_tx);
        likeCountText = (TextView) actionBarView.findViewById(R.id.article_actionbar_like_count_tx);
        moreButton = (RelativeLayout) actionBarView.findViewById(R.id.article_actionbar_more_btn);

        commentView = actionBarView.findViewById(R.id.article_actionbar_comment_view);
        View fontView = actionBarView.findViewById(R.id.article_actionbar_font_view);
        // The font control in the shared action bar layout is not used on this screen.
        fontView.setVisibility(View.GONE);
        likeImage = (ImageView) actionBarView.findViewById(R.id.article_actionbar_like_img);
        likeView = actionBarView.findViewById(R.id.article_actionbar_like_view);

        // 在UI线程显示actionbar
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The custom action bar view wraps its content and sits at the right, centred
                // vertically, while the title is turned off and the up arrow is turned on.
                ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
                        ActionBar.LayoutParams.WRAP_CONTENT,
                        ActionBar.LayoutParams.WRAP_CONTENT,
                        Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                getSupportActionBar().setCustomView(actionBarView, layout);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowCustomEnabled(true);
                getSupportActionBar().setDisplayShowTitleEnabled(false);
            }
        });
    }

    private void initImageLoader() {
        imageLoader = ImageLoader.getInstance();
        // The default head drawable is shown while loading, for an empty URI and on failure.
        // Images are cached in memory and on disk, decoded as RGB_565 and scaled exactly.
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
    protected void setListener() {
        // The list pages through comments via loadMore, and a pull on the refresh layout calls
        // onRefresh. The views below are dispatched by id in onClickEvent.
        listView.setLoadMoreListener(this);
        refreshLayout.setOnRefreshListener(this);

        headImage.setOnClickListener(this);
        nameText.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        commentSendImage.setOnClickListener(this);
        commentView.setOnClickListener(this);
        likeView.setOnClickListener(this);
        playImage.setOnClickListener(this);
        moreView.setOnClickListener(this);
        tagLayout.setOnClickListener(this);
    }


    /**
     * 注册播放状态更新广播
     */
    private void registerPlayReceiver() {
        // 注册广播接收器，接收音乐播放、暂停的广播的
        IntentFilter filterStart = new IntentFilter();
        filterStart.addAction(BroadcastActions.ACTION_SONG_PLAYING);
        filterStart.addAction(BroadcastActions.ACTION_SONG_STOPPED);
        playStateReceiver = new PlayStateReceiver();
        // The receiver listens for both playing and stopped actions, and onDestroy unregisters it.
        registerReceiver(playStateReceiver, filterStart);
    }

    @Override
    protected void progressLogic() {
        // readIntent must run first, since both load paths and the cache key depend on contentId.
        readIntent();

        //网络可用就加载网络数据,网络不可用就加载缓存
        if (NetworkUtils.isNetworkAvailable(this)) {
            requestArticle();
        } else {
            // The cache key is the info endpoint URL followed by the content id, which is the same
            // key requestArticle writes after a successful load. An empty or missing value leaves
            // the screen unloaded.
            String content = PreferenceUtils.getString("http://api2.app.example/timeline/info" + contentId);
            if (!TextUtils.isEmpty(content)) {
                // The cached JSON goes straight to showArticle. The tag row and isFav are set only
                // on the network path.
                article = JSON.parseObject(content, ArticleInfo.class);
                showArticle(article.getHtml());
            }
        }
        // 初始化时注册播放状态的广播接收器
        registerPlayReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to the share library's single sign-on handler for this request
        // code, so third-party login started from the share dialog can finish. Other request codes
        // get no handler and are ignored.
        UMSsoHandler ssoHandler = com.umeng.socialize.controller.UMServiceFactory.getUMSocialService("com.umeng.share").getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * 通过intent获取contentId
     */
    private void readIntent() {
        // Both the content id and the "isFromToday" flag come from the launching intent. The flag
        // only controls whether the "more" link in the header is shown.
        contentId = getIntent().getStringExtra(EXTRA_CONTENT_ID);
        if (getIntent().getBooleanExtra("isFromToday", false)) {
            moreView.setVisibility(View.VISIBLE);
        } else {
            moreView.setVisibility(View.GONE);
        }

    }

    /**
     * 根据contentId获取文章数据
     */
    private void requestArticle() {
        RequestParams params = new RequestParams();
        // The post is requested with only its content id.
        params.put("contentid", contentId);

        ApiClient.post("http://api2.app.example/timeline/info", params, new TextHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                // The empty footer state is shown only on a first load. A refresh with an article
                // already present leaves the footer alone.
                if (article == null) {
                    footUpdate.showEmpty();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                try {
                    // The response wraps a success flag and a data string, and that string is
                    // parsed a second time as an ArticleInfo.
                    ResultInfo result = JSON.parseObject(responseBody, ResultInfo.class);
                    if (result.isSuccess()) {
                        // 解析文章信息
                        article = JSON.parseObject(result.getData(), ArticleInfo.class);
                        // The favourite state is taken from the server on every successful load.
                        if (article.isIsfav()) {
                            isFav = true;
                        } else {
                            isFav = false;
                        }

                        // The tag row is shown only when tag info exists and has a non-empty tag.
                        // Official tags use the first colour and other tags the second, and the
                        // tag's count is shown beside it.
                        if (article.getTag_info() != null && !TextUtils.isEmpty(article.getTag_info().getTag())) {
                            tagLayout.setVisibility(View.VISIBLE);
                            tagText.setText(article.getTag_info().getTag());
                            if (article.getTag_info().isOffical()) {
                                tagText.setTextColor(getResources().getColor(R.color.color_88C057));
                            } else {
                                tagText.setTextColor(getResources().getColor(R.color.color_7C92AC));
                            }
                            tagCountText.setText(article.getTag_info().getCount() + "");
                            tagBottomLine.setVisibility(View.VISIBLE);
                        } else {
                            tagLayout.setVisibility(View.GONE);
                            tagBottomLine.setVisibility(View.GONE);
                        }

                        // 显示文章信息
                        if (article != null) {
                            // The raw data string, not the whole response, is cached under the URL
                            // plus content id key, so the offline path can parse it directly as an
                            // ArticleInfo.
                            PreferenceUtils.putString("http://api2.app.example/timeline/info" + contentId, result.getData());
                            showArticle(article.getHtml());
                        }
                    } else {
                        // A server-side failure, a parse error or any exception thrown while
                        // filling the views all end in loadFail.
                        loadFail();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    loadFail();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                // A network failure also shows the "load failed" toast, which the other failure
                // paths do not.
                loadFail();
                ToastUtils.show(TimeLineInfoActivity.this, "加载失败");
            }
        });
    }

    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The header row appears only once the HTML has rendered, and only then is the comment
            // adapter built, so comments never show above an empty article.
            headView.setVisibility(View.VISIBLE);
            loadSuccess();
            showComments();
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Links carrying the picture marker open the image viewer at the index of the tapped
            // image. Any other link is handed to the system through an ACTION_VIEW intent.
            if (url.contains("#ZennoViaPic")) {
                LogUtil.log(TAG + "shouldOverrideUrlLoading", url);
                webView.stopLoading();
                Intent intent = new Intent(TimeLineInfoActivity.this, ImageActivity.class);
                Bundle bundle = new Bundle();
                // The index comes from matching the tapped URL against the post's image list, and
                // the whole list is passed along so the viewer can page through it.
                bundle.putInt("position", findImagePosition(url));
                bundle.putSerializable("image_list", (Serializable) article.getImglist());
                intent.putExtras(bundle);
                ActivityNavigator.startActivity(TimeLineInfoActivity.this, intent);
            } else {
                final Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse(url);
                intent.setData(content_url);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    // With no app able to open the link, the tap is silently ignored apart from
                    // the stack trace.
                    ex.printStackTrace();
                }
            }
            // Returning true for every URL means the WebView itself never navigates away from the
            // article.
            return true;
        }
    };

    private View songLayout;

    private void showArticle(String html) {
        // The comment and like counters in the action bar are hidden when zero and show the number
        // otherwise.
        if (article.getCounterList().getComment() > 0) {
            commentCountText.setVisibility(View.VISIBLE);
            commentCountText.setText(article.getCounterList().getComment() + "");
        } else {
            commentCountText.setVisibility(View.GONE);
        }
        if (article.getCounterList().getLike() > 0) {
            likeCountText.setVisibility(View.VISIBLE);
            likeCountText.setText(article.getCounterList().getLike() + "");
        } else {
            likeCountText.setVisibility(View.GONE);
        }
        // isLiked is seeded from the server here and decides which endpoint toggleLike calls.
        if (article.isIslike()) {
            likeImage.setImageResource(R.drawable.ic_heart_red);
            isLiked = true;
        } else {
            likeImage.setImageResource(R.drawable.ic_heart_withe);
            isLiked = false;
        }
        // An empty song id hides the song row. Any other value must parse as a long, because it is
        // passed to the song lookup here and again in togglePlaySong.
        if (article.getSongid().equals("")) {
            songLayout.setVisibility(View.GONE);
        } else {
            songLayout.setVisibility(View.VISIBLE);
            songIdText = article.getSongid();
            // The song lookup is asynchronous. Only the song and singer text wait for it, and the
            // rest of the header is filled at once.
            GlobalApp.mXiamiSDK.findSongById(Long.valueOf(article.getSongid()),
                    new OnlineSongCallback() {
                        @Override
                        public void onResponse(int statusCode, Object response) {
                            onSongLoaded(statusCode, (OnlineSong) response);
                        }

                        public void onSongLoaded(int statusCode, final OnlineSong song) {
                            if (song != null) {
                                // The result is posted to the main-thread handler before it
                                // touches the text views. A null song leaves the placeholders
                                // unchanged.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        songNameText.setText(song.getSongName());
                                        singerNameText.setText(song.getSingers());
                                    }
                                });
                            }
                        }
                    });
        }
        nameText.setText(article.getUserinfo().getUname());
        imageLoader.displayImage(article.getUserinfo().getIcon(), headImage, displayOptions);
        timeText.setText(article.getAddtime_f());

        // 配置webView的一些属性
        webView.getSettings().setJavaScriptEnabled(true);
        // JavaScript is enabled so the bundled article script can run. Setting the client routes
        // page-finished and link taps to webViewClient above.
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebViewClient(webViewClient);

        try {
            // The page is built as bundled CSS, then the post HTML, then the bundled script. If
            // either asset cannot be read, nothing is loaded and the header stays hidden.
            String content = (readStyleCss() + html + readArticleJs());
            // With a null base URL, relative links in the HTML have no base to resolve against.
            webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
    private void showComments() {

        // 显示评论列表
        if (article.getCommentlist() != null && article.getCommentlist().size() > 0) {
            // The adapter is given the post's own comment list rather than a copy, and the footer
            // is left in its loading state so scrolling can ask for the next page.
            fetchedComments = article.getCommentlist();
            comments = fetchedComments;
            footUpdate.showLoading();
        } else {
            // With no embedded comments, an empty list is used and the footer shows its end state,
            // so no further pages are requested from this point.
            comments = new ArrayList<>();
            footUpdate.showEnd();
        }
        // The post author's uid and the content id are passed so the adapter can tell the author's
        // comments apart and act on this post. replyListener routes reply taps back here.
        commentAdapter = new CommentAdapter(this, comments, replyListener, article.getUserinfo().getUid(), contentId);
        listView.setAdapter(commentAdapter);

    }

    private String readStyleCss() throws IOException {
        StringBuilder sb = new StringBuilder();
        InputStream is = getAssets().open("style_timeLine.css");
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        String tmp = null;
        // Lines are appended without their line breaks, so the CSS reaches the page as a single
        // line.
        while ((tmp = br.readLine()) != null) {
            sb.append(tmp);
        }
        br.close();
        return "" + sb.toString();
    }

    private String readArticleJs() throws IOException {
        StringBuilder sb = new StringBuilder();
        InputStream is = getAssets().open("article.js");
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        String tmp = null;
        // The script is joined into one line in the same way as the stylesheet.
        while ((tmp = br.readLine()) != null) {
            sb.append(tmp);
        }
        br.close();
        return sb.toString();
    }

    private void requestComments() {
        RequestParams params = new RequestParams();
        // start and limit are sent as strings. With pageLimit 10, the first loadMore asks for
        // start 10 and limit 10, and a refresh asks for start 0 and limit 10.
        params.put(PARAM_START, "" + offset);
        params.put(PARAM_LIMIT, "" + pageLimit);
        params.put("contentid", contentId);
        ApiClient.post("http://api2.app.example/comment/get", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                try {
                    ResultInfo result = JSON.parseObject(responseBody, ResultInfo.class);
                    if (result.isSuccess()) {
                        // The data string is parsed as a JSON array of comments, and
                        // appendComments decides from its size whether more pages remain.
                        fetchedComments = JSON.parseArray(result.getData(), CommentInfo.class);
                        appendComments();
                    } else {
                        ToastUtils.show(TimeLineInfoActivity.this, result.getErrorMsg());
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    LogUtil.log(TAG, ex.toString());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                LogUtil.log(TAG, "onFailure" + responseBody + error.toString());
                // On network failure, the refresh spinner and any progress dialog from sendComment
                // are closed, but the footer state is left as it was.
                refreshLayout.setRefreshing(false);
                ProgressDialogUtil.dismiss();
            }
        });
    }

    private void appendComments() {
        // A non-empty page is appended to the adapter's list and keeps the footer in loading mode.
        // An empty or null page marks the end, so paging stops.
        if (null != fetchedComments && fetchedComments.size() > 0) {
            footUpdate.showLoading();
            comments.addAll(fetchedComments);
            commentAdapter.notifyDataSetChanged();
        } else {
            footUpdate.showEnd();
        }
        // The spinner and progress dialog are closed on both branches, since this method is where
        // a refresh or a comment send finishes.
        refreshLayout.setRefreshing(false);
        if (needRefresh) {
            // Position 1 is the first comment, since position 0 is the article header.
            listView.setSelection(1);
        }
        ProgressDialogUtil.dismiss();
    }

    private int findImagePosition(String url) {
        // The result is the last image whose URL occurs inside the tapped URL, and 0 when nothing
        // matches. For example, with images a.jpg and b.jpg and a tap on "…/b.jpg#ZennoViaPic", it
        // returns 1.
        int position = 0;
        if (article.getImglist() != null) {
            for (int i = 0; i < article.getImglist().size(); i++) {
                if (url.contains(article.getImglist().get(i).getImgurl())) {
                    position = i;
                }
            }
        }
        return position;
    }

    private void openUserHome(String uid) {
        Intent intent = new Intent();
        intent.setClass(this, MyHomePageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("uid", uid);
        intent.putExtras(bundle);
        ActivityNavigator.open(this, intent);
    }

    private void showCommentInput() {
        // Guests are sent to the login screen instead of the comment box.
        if (GlobalApp.mApp.isLogin()) {
            commentBottomView.setVisibility(View.VISIBLE);
            // Focus and the forced soft keyboard are requested 200 ms after the bottom bar is made
            // visible.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    commentEdit.requestFocus();
                    inputMethodManager.showSoftInput(commentEdit, InputMethodManager.SHOW_FORCED);
                }
            }, 200);
        } else {
            Intent intent = new Intent(this, LoginActivity.class);
            ActivityNavigator.open(this, intent);
        }
    }

    private void hideCommentInput() {
        // After 200 ms the keyboard is hidden, the draft text cleared and the bottom bar hidden.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                inputMethodManager.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);
                commentEdit.setText("");
                commentBottomView.setVisibility(View.GONE);
            }
        }, 200);
    }

    private CommentPopupWindow.ReplyListener replyListener = new CommentPopupWindow.ReplyListener() {
        @Override
        public void reply(CommentInfo rootReplyComment, CommentInfo rootComment) {
            // The reply goes to rootComment when present, and otherwise falls back to
            // rootReplyComment.
            replyToComment(rootComment != null ? rootComment : rootReplyComment);
        }
    };

    public void replyToComment(CommentInfo info) {
        // replyTarget must be set before sending, since sendComment reads its user and content ids
        // whenever isReplying is true.
        isReplying = true;
        replyTarget = info;
        commentEdit.setHint("回复 : " + info.getUserinfo().getUname());
        showCommentInput();
    }

    private void sendComment() {
        if (article != null) {
            RequestParams params = new RequestParams();
            params.put("contentid", contentId);
            params.put("content", commentEdit.getText().toString());
            // A plain comment sends only the post id and text. A reply also names the replied-to
            // user and comment.
            if (isReplying) {
                params.put("reuid", replyTarget.getUserinfo().getUid());
                params.put("recid", replyTarget.getContentid());
            }
            ApiClient.post("http://api2.app.example/comment/add", params,
                    new TextHttpResponseHandler() {

                        @Override
                        public void onStart() {
                            super.onStart();
                            ProgressDialogUtil.show(TimeLineInfoActivity.this);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                            ProgressDialogUtil.dismiss();
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                            try {
                                ResultInfo result = JSON.parseObject(responseBody, ResultInfo.class);
                                if (result.isSuccess()) {
                                    // On success, needRefresh is set, the box is closed and the
                                    // list is reloaded from offset 0. appendComments then closes
                                    // the progress dialog opened in onStart and scrolls to the
                                    // first comment.
                                    needRefresh = true;
                                    hideCommentInput();
                                    onRefresh();
                                } else {
                                    ToastUtils.show(TimeLineInfoActivity.this, result.getErrorMsg());
                                    // Failure paths close the progress dialog here because no
                                    // refresh will follow.
                                    ProgressDialogUtil.dismiss();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                ProgressDialogUtil.dismiss();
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
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The keyboard is hidden and navigation happens in a posted runnable, and the item
                // still falls through to the superclass.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        inputMethodManager.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);
                        ActivityNavigator.back(TimeLineInfoActivity.this);
                    }
                });
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // 销毁时解除广播绑定
        unregisterReceiver(playStateReceiver);
        super.onDestroy();
    }

    private class PlayStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            // A playing broadcast for this post's song switches the button to the stop icon. The
            // tag marks that the icon is already set, so repeated broadcasts do not reset it.
            if (intentAction.equals(BroadcastActions.ACTION_SONG_PLAYING)) {
                Long songId = intent.getExtras().getLong(BroadcastActions.EXTRA_SONG_ID);
                if (songIdText.equals("" + songId)) {
                    isPlaying = true;
                    if (playImage.getTag() == null) {
                        playImage.setImageResource(R.drawable.ic_ting_stop_black);
                        playImage.setTag(isPlaying);
                    }
                } else {
                    // A different song playing only clears isPlaying and leaves the icon as it is,
                    // so the next tap starts this post's song.
                    isPlaying = false;
                }
            }

            // A stop resets the icon and clears the tag, so the next playing broadcast updates the
            // icon again.
            if (intentAction.equals(BroadcastActions.ACTION_SONG_STOPPED)) {
                isPlaying = false;
                playImage.setImageResource(R.drawable.ic_song_play_black);
                playImage.setTag(null);
            }
        }
    }

    @Override
    protected void onClickEvent(View view) {
        switch (view.getId()) {
            case R.id.timeline_info_head_img:
            case R.id.timeline_info_name_tx:
                // Both the avatar and the name open the author's home page by uid.
                openUserHome(article.getUserinfo().getUid());
                break;
            case R.id.article_actionbar_comment_view:
                // The action bar comment button always starts a top-level comment, dropping any
                // earlier reply target.
                isReplying = false;
                showCommentInput();
                break;
            case R.id.article_actionbar_like_view:
                LogUtil.log(TAG, "发表喜欢");
                toggleLike();
                break;
            case R.id.article_actionbar_more_btn:
                if (null != article) {
                    showShareMenu(view);
                }
                break;
            case R.id.timeline_info_song_play_img:
                togglePlaySong();
                break;
            case R.id.timeline_info_comment_send_img:
                // The keyboard is hidden right away, and the box itself closes only after the send
                // succeeds.
                inputMethodManager.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);
                sendComment();
                break;
            case R.id.timeline_info_more_view:
                Intent intent = new Intent(this, MainActivity.class);
                // CLEAR_TOP returns to an existing main screen, clearing the screens above it, and
                // the extra asks it to show more timeline posts.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("moreTimeLine", true);
                startActivity(intent);
                break;
            case R.id.timeline_tag_layout:
                Intent tagIntent = new Intent(this, TimeLineActivity.class);
                Bundle tagBundle = new Bundle();
                // The tag list opens for this post's tag. The tag row is visible only when that
                // tag is non-empty.
                tagBundle.putString("tag", article.getTag_info().getTag());
                tagIntent.putExtras(tagBundle);
                ActivityNavigator.open(this, tagIntent);
                break;
        }
    }

    private void togglePlaySong() {
        Intent intent = new Intent(this, ZennoviaPlayerService.class);
        // 如果已经播放切换为暂停
        if (isPlaying) {
            // The player service is driven by intent actions: stop when this song is playing,
            // otherwise start with the post's song id.
            intent.setAction("action_xiami_play_stop");
            startService(intent);
        } else {
            Bundle bundle = new Bundle();
            // The song id string is parsed as a long, and the row holding this button is visible
            // only for non-empty ids.
            bundle.putLong("extra_xiami_song_id", Long.valueOf(article.getSongid()));
            intent.putExtras(bundle);
            intent.setAction("action_xiami_play_start");
            startService(intent);
        }
    }

    /**
     * 切换文章的喜欢状态
     */
    private void toggleLike() {
        // Liking needs a logged-in user, and guests go to the login screen without a request being
        // made.
        if (!GlobalApp.mApp.isLogin()) {
            Intent intent = new Intent(this, LoginActivity.class);
            ActivityNavigator.open(this, intent);
            return;
        }
        if (article != null) {
            // An analytics event tagged with the type "timeline" and the share title is logged
            // before the request, whatever its outcome.
            HashMap<String, String> map = new HashMap<>();
            map.put("type", "timeline");
            map.put("name", article.getShareinfo().getTitle());
            AnalyticsUtil.trackEvent("daycount_like", map);
            RequestParams params = new RequestParams();
            params.put("contentid", contentId);
            // The current isLiked chooses between removing and adding the like.
            ApiClient.post(isLiked ? "https://api2.app.example/like/del"
                    : "https://api2.app.example/like/add", params, new TextHttpResponseHandler() {

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                    try {
                        ResultInfo result = JSON.parseObject(responseBody, ResultInfo.class);
                        LogUtil.log(TAG, responseBody);
                        if (result.isSuccess()) {
                            // Local state changes only after the server confirms. The count moves
                            // by one, for example from 3 to 4 on like or from 1 to 0 on unlike.
                            isLiked = !isLiked;
                            if (isLiked) {
                                article.getCounterList().setLike(article.getCounterList().getLike() + 1);
                                likeImage.setImageResource(R.drawable.ic_heart_red);
                                ToastUtils.show(TimeLineInfoActivity.this, "谢谢喜欢");
                                likeCountText.setText(article.getCounterList().getLike() + "");
                            } else {
                                article.getCounterList().setLike(article.getCounterList().getLike() - 1);
                                likeImage.setImageResource(R.drawable.ic_heart_withe);
                                ToastUtils.show(TimeLineInfoActivity.this, "取消喜欢成功");
                                likeCountText.setText(article.getCounterList().getLike() + "");
                            }
                            LogUtil.log(TAG, "" + article.getCounterList().getLike());
                            // The counter is hidden once the count reaches zero and reappears when
                            // it becomes positive, matching showArticle.
                            if (article.getCounterList().getLike() > 0) {
                                likeCountText.setVisibility(View.VISIBLE);
                                likeCountText.setText(article.getCounterList().getLike() + "");
                            } else {
                                likeCountText.setVisibility(View.GONE);
                            }
                        } else {
                            ToastUtils.show(TimeLineInfoActivity.this, result.getErrorMsg());
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }

    }

    /**
     * 显示分享菜单
     */
    private void showShareMenu(View view) {
        if (null != article) {
            // The author gets the owner share type and everyone else the consumer type. Both
            // receive the post's share picture, text, URL and title.
            if (article.getUserinfo().getUid().equals(GlobalApp.mApp.getUserInfo().getUid())) {
                ShareDialog dialog = new ShareDialog(this, ShareDialog.ShareType.MASTER, article.getShareinfo().getPic(),
                        article.getShareinfo().getText(), article.getShareinfo().getUrl(), null, article.getShareinfo().getTitle());
                dialog.show(view);
                dialog.setFavorite(isFav);
                // Deletion is turned off in the owner dialog, which also means onDelete cannot be
                // reached from it.
                dialog.setDeletable(false);
                dialog.setActionListener(this);
            } else {
                ShareDialog dialog = new ShareDialog(this, ShareDialog.ShareType.CUSUMER, article.getShareinfo().getPic(),
                        article.getShareinfo().getText(), article.getShareinfo().getUrl(), null, article.getShareinfo().getTitle());
                dialog.show(view);
                dialog.setFavorite(isFav);
                dialog.setActionListener(this);
            }
        }
    }

    @Override
    public void loadMore() {
        // Paging is not a send, so the list must not jump to the top.
        needRefresh = false;
        // offset moves forward before the request, so the page asked for starts right after the
        // comments already shown.
        offset += pageLimit;
        requestComments();
    }

    @Override
    public void onRefresh() {
        // A refresh restarts paging at 0 and empties the shown list in place, so the adapter keeps
        // the same list object.
        offset = 0;
        if(null != comments){
            comments.clear();
        }else {
            // Before any comment list exists, the post itself is requested again. The comment
            // request below still runs in both cases.
            requestArticle();
        }
        requestComments();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event is consumed, and it goes through the app navigator rather
        // than the default finish.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            ActivityNavigator.back(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void reportArticle() {
        if (article != null) {
            RequestParams params = new RequestParams();
            // The report request sends the logged-in user's auth token and the post id.
            params.put("auth", GlobalApp.mApp.getUserInfo().getAuth());
            params.put("contentid", contentId);

            ApiClient.post("http://api2.app.example/pub/report", params, new TextHttpResponseHandler() {

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                    try {
                        ResultInfo result = JSON.parseObject(responseBody, ResultInfo.class);
                        // The server message is shown whether the report succeeded or not.
                        ToastUtils.show(TimeLineInfoActivity.this, result.getErrorMsg());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        ToastUtils.show(TimeLineInfoActivity.this, R.string.get_userinfo_error);
                    }
                }
            });
        }
    }

    @Override
    public void onReport() {
        reportArticle();
    }

    @Override
    public void onFavorite(final ImageButton favButton) {
        toggleFav(favButton);
    }

    private void toggleFav(final ImageButton favButton) {
        // A favourite is ignored until the post has loaded, and an analytics event is logged
        // before the request.
        if (article != null) {
            HashMap<String, String> map = new HashMap<>();
            map.put("type", "timeline");
            map.put("name", article.getShareinfo().getTitle());
            AnalyticsUtil.trackEvent("daycount_fav", map);
            RequestParams params = new RequestParams();
            params.put("auth", GlobalApp.mApp.getUserInfo().getAuth());
            params.put("contentid", contentId);
            // The current isFav chooses between removing and adding the favourite.
            ApiClient.post(isFav ? "http://api2.app.example/fav/del"
                    : "http://api2.app.example/fav/add", params, new TextHttpResponseHandler() {

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                    try {
                        ResultInfo result = JSON.parseObject(responseBody, ResultInfo.class);
                        if (result.isSuccess()) {
                            // State and the dialog's button icon change only after the server
                            // confirms.
                            isFav = !isFav;
                            favButton.setImageResource(isFav ? R.drawable.ic_shared_collected : R.drawable.ic_shared_collect);
                            ToastUtils.show(TimeLineInfoActivity.this,
                                    isFav ? "谢谢收藏" : "取消收藏成功");

                        } else {
                            ToastUtils.show(TimeLineInfoActivity.this, result.getErrorMsg());
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        ToastUtils.show(TimeLineInfoActivity.this, R.string.get_userinfo_error);
                    }
                }
            });
        }
    }

    @Override
    public void onCopyLink() {
        if (article != null) {
            ShareHelper.shareLink(this, article.getShareinfo().getUrl());
        }
    }

    @Override
    public void onShareCancel() {
    }

    @Override
    public void onDelete() {
        if (article != null) {
            // Deletion runs only after the user confirms, and cancelling does nothing.
            DialogUtil.showConfirmDialog(this, "您确定要删除吗?", new DialogUtil.ConfirmListener() {

                @Override
                public void sure() {
                    deleteArticle();
                }

                @Override
                public void cancel() {
                }
            });
        }
    }

    /**
     * 删除文章
     */
    private void deleteArticle() {
        RequestParams params = new RequestParams();
        params.put("auth", GlobalApp.mApp.getUserInfo().getAuth());
        // The id sent is the one inside the loaded article rather than the intent's contentId.
        params.put("contentid", article.getContentid());

        ApiClient.post("http://api2.app.example/timeline/del",
                params, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                        try {
                            ResultInfo result = JSON.parseObject(responseBody, ResultInfo.class);
                            if (result.isSuccess()) {
                                ToastUtils.show(TimeLineInfoActivity.this, "操作成功");
                                // After a successful delete the screen closes, because the post no
                                // longer exists.
                                ActivityNavigator.back(TimeLineInfoActivity.this);
                            } else {
                                ToastUtils.show(TimeLineInfoActivity.this, result.getErrorMsg());
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            ToastUtils.show(TimeLineInfoActivity.this,
                                    R.string.get_userinfo_error);
                        }
                    }
                });
    }
}
