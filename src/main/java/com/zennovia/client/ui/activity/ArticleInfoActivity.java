/*
 * Shows one article: it fetches the article JSON, or reads a cached copy when offline, and renders
 * its HTML in a WebView together with a local stylesheet and script. Once the page has loaded, it
 * fills in the author, topic, audio and "more from this type" rows. The action bar shows comment
 * and like counts and opens the font and share menus. Like, favorite, follow, report and delete
 * each send one request and change local state only when the server reports success. A broadcast
 * receiver follows song play state so the song button shows play or stop.
 */
package com.zennovia.client.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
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
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zennovia.client.R;
import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.util.ActivityNavigator;
import com.zennovia.client.util.BroadcastActions;
import com.zennovia.client.util.ShareDialog;
import com.zennovia.client.model.ArticleInfo;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.model.UserInfo;
import com.zennovia.client.model.TingInfo;
import com.zennovia.client.player.PlayList;
import com.zennovia.client.player.PlayerService;
import com.zennovia.client.service.ZennoviaPlayerService;
import com.zennovia.client.view.CircleImageView;
import com.zennovia.client.ui.popupwindow.FontPopupWindow;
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
 * Also serves as the pull-to-refresh listener, the font menu listener and the share dialog's
 * action listener. Views register this activity as their click listener, and onClickEvent
 * dispatches on the clicked view's id.
 */
public class ArticleInfoActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        FontPopupWindow.FontListener, ShareDialog.ShareActionListener {
    public static final String TAG = ArticleInfoActivity.class.getSimpleName();
    /**
     * Used both as the intent extra name that carries the article id and as the request parameter
     * name for the info, report and delete calls.
     */
    public static final String CONTENT_ID_KEY = "contentid";

    private SwipeRefreshLayout refreshView;
    private View rootView;
    private WebView webView;

    private TextView actionbarCommentCountTx;
    private TextView actionbarLikeCountTx;
    private View actionbarCommentView;
    private ImageView actionbarLikeImg;
    private View actionbarLikeView;
    private RelativeLayout actionbarMoreBtn;
    private View actionbarFontView;

    private CircleImageView authorHeadImg;
    private TextView authorNameTx;
    private TextView authorDescTx;

    private TextView topicTitleTx;
    private TextView topicDescTx;
    private ImageView topicCoverImg;
    private TextView topicCommentCountTx;
    private TextView topicFromTx;

    private TextView songNameTx;
    private TextView singerNameTx;
    private ImageView songPlayImg;
    private View songLayout;

    private TextView goNextTx;
    private View goNextView;

    private View bottomView;
    private TextView tingCountTx;
    private ImageView tingCoverImg;
    private TextView tingTitleTx;
    private View tingView;
    private View tingBgView;

    private View authorView;
    private View topicView;
    private View authorLineView;
    private View topicLineView;
    private View tingLineView;
    private View goLineView;
    /**
     * Visible only while the loaded author is not yet followed. A successful follow request hides
     * it.
     */
    private ImageView followImg;


    /**
     * Created on the main thread in initView. It runs the deferred action bar setup and the song
     * text updates coming from the song lookup callback.
     */
    private Handler handler;
    private FontPopupWindow fontMenu;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;

    /**
     * Comes from the launching intent. Every request on this screen sends it, and it forms part of
     * the offline cache key.
     */
    private String contentId;
    /**
     * Stays empty until the article has a song id. The receiver compares broadcast song ids
     * against it as strings.
     */
    private String songId = "";

    /**
     * Null until a fetch succeeds or the offline cache is parsed. Most click handlers check for
     * null before using it.
     */
    private ArticleInfo articleInfo;
    /**
     * True only when a user is logged in and their uid equals the author's uid. It decides which
     * share dialog type is shown.
     */
    private boolean isAuthorSelf = false;
    /**
     * Each flag picks the add or delete endpoint for its toggle. Each is inverted only after the
     * server reports success.
     */
    private boolean isLiked, isFavorite;
    /**
     * Written only by PlayStateReceiver. It decides whether the song button sends a stop or a
     * start to the player service.
     */
    private boolean isSongPlaying;

    /**
     * Registered at the end of progressLogic and unregistered in onDestroy.
     */
    private PlayStateReceiver actionReceiver;


    @Override
    protected int getLayoutResource() {
        return R.layout.activity_article_info;
    }

    @Override
    protected void initView() {
        // The handler binds to the main looper because initView runs on the UI thread.
        handler = new Handler();
        fontMenu = new FontPopupWindow(this);

        rootView = findViewById(R.id.article_info_view);
        webView = (WebView) findViewById(R.id.article_info_webview);
        authorHeadImg = (CircleImageView) findViewById(R.id.article_author_head_img);
        authorNameTx = (TextView) findViewById(R.id.article_author_name_tx);
        authorDescTx = (TextView) findViewById(R.id.article_author_desc_tx);

        topicTitleTx = (TextView) findViewById(R.id.article_topic_title_tx);
        topicDescTx = (TextView) findViewById(R.id.article_topic_desc_tx);
        topicCoverImg = (ImageView) findViewById(R.id.article_topic_cover_img);
        topicCommentCountTx = (TextView) findViewById(R.id.article_topic_comment_count_tx);
        topicView = findViewById(R.id.article_topic_view);
        topicFromTx = (TextView) findViewById(R.id.article_topic_from_tx);

        goNextTx = (TextView) findViewById(R.id.article_go_next_tx);
        goNextView = findViewById(R.id.article_go_next_view);

        bottomView = findViewById(R.id.article_bottom_view);
        tingCountTx = (TextView) findViewById(R.id.article_ting_count_tx);
        tingCoverImg = (ImageView) findViewById(R.id.article_ting_cover_img);
        tingTitleTx = (TextView) findViewById(R.id.article_ting_title_tx);
        tingView = findViewById(R.id.article_ting_view);

        authorLineView = findViewById(R.id.article_info_author_line_view);
        tingLineView = findViewById(R.id.article_info_ting_line_view);
        topicLineView = findViewById(R.id.article_info_topic_line_view);
        goLineView = findViewById(R.id.article_info_go_line_view);
        refreshView = (SwipeRefreshLayout) findViewById(R.id.article_refresh_view);

        songNameTx = (TextView) findViewById(R.id.article_info_song_name_tx);
        singerNameTx = (TextView) findViewById(R.id.article_info_singer_name_tx);
        songPlayImg = (ImageView) findViewById(R.id.article_info_song_play_img);
        songLayout = findViewById(R.id.article_info_song_layout);
        authorView = findViewById(R.id.article_author_view);
        tingBgView = findViewById(R.id.article_info_ting_bg_view);

        followImg = (ImageView) findViewById(R.id.article_follow_img);

        imageLoader = ImageLoader.getInstance();
        // One placeholder covers the loading, empty-URI and failure states. RGB_565 stores 2 bytes
        // per pixel instead of ARGB_8888's 4, so cached covers take half the memory.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_defaut)
                .showImageOnFail(R.drawable.ic_defaut)
                .showImageOnLoading(R.drawable.ic_defaut)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .build();

        //更新主题箱
        if (PreferenceUtils.getBoolean("com.zennovia.client.moon.mode")) {
            // The night-mode preference is applied to the root background before any content
            // loads. Otherwise the screen would flash the day color until the page finishes and
            // night() runs.
            rootView.setBackgroundResource(R.color.color_333333);
        } else {
            rootView.setBackgroundResource(R.color.color_F7F7F7);
        }

        // This must run after the view lookups above, because initActionBar relies on the handler
        // created at the start of this method.
        initActionBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with the onPause call below so the analytics agent can measure time spent on this
        // screen.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the receiver registered in progressLogic so the activity is not kept reachable
        // by the system after it is destroyed.
        unregisterReceiver(actionReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Looks up the social SDK's single sign-on handler for this request code. It forwards the
        // result only when a share login started the result flow.
        UMSsoHandler weiboSSOHandler = com.umeng.socialize.controller.UMServiceFactory.getUMSocialService("com.umeng.share").getConfig().getSsoHandler(requestCode);
        if (weiboSSOHandler != null) {
            weiboSSOHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    private void initActionBar() {
        // Inflated with no parent because the view is attached later as the action bar's custom
        // view.
        final View actionBarView = LayoutInflater.from(this).inflate(R.layout.actionbar_article_info, null);
        actionbarCommentCountTx = (TextView) actionBarView.findViewById(R.id.article_actionbar_comment_count_tx);
        actionbarLikeCountTx = (TextView) actionBarView.findViewById(R.id.article_actionbar_like_count_tx);
        actionbarCommentView = actionBarView.findViewById(R.id.article_actionbar_comment_view);
        actionbarMoreBtn = (RelativeLayout) actionBarView.findViewById(R.id.article_actionbar_more_btn);
        actionbarLikeView = actionBarView.findViewById(R.id.article_actionbar_like_view);
        actionbarLikeImg = (ImageView) actionBarView.findViewById(R.id.article_actionbar_like_img);
        actionbarFontView = actionBarView.findViewById(R.id.article_actionbar_font_view);

        // Posted rather than run inline, so the action bar is configured on a later main-loop
        // pass, after the current setup call returns.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Wrap-content size with right and vertical-center gravity keeps the custom
                // buttons packed at the end of the bar.
                final ActionBar.LayoutParams params = new ActionBar.LayoutParams(
                        ActionBar.LayoutParams.WRAP_CONTENT,
                        ActionBar.LayoutParams.WRAP_CONTENT,
                        Gravity.RIGHT | Gravity.CENTER_VERTICAL);

                // Shows the custom view, the up arrow and no title text, so the bar carries only
                // the back arrow and the article buttons.
                getSupportActionBar().setCustomView(actionBarView, params);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowCustomEnabled(true);
                getSupportActionBar().setDisplayShowTitleEnabled(false);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Going up uses the navigator's back handling, and super still receives the item
                // afterwards.
                ActivityNavigator.back(this);
                break;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void setListener() {
        // Listeners are attached here, after initView has found every view, including the action
        // bar views found synchronously in initActionBar.
        goNextView.setOnClickListener(this);
        actionbarCommentView.setOnClickListener(this);
        authorHeadImg.setOnClickListener(this);
        authorNameTx.setOnClickListener(this);
        authorDescTx.setOnClickListener(this);
        actionbarMoreBtn.setOnClickListener(this);
        actionbarLikeView.setOnClickListener(this);
        tingView.setOnClickListener(this);
        fontMenu.setFontListener(this);
        actionbarFontView.setOnClickListener(this);
        refreshView.setOnRefreshListener(this);
        songPlayImg.setOnClickListener(this);
        authorView.setOnClickListener(this);
        topicView.setOnClickListener(this);
        followImg.setOnClickListener(this);
    }

    @Override
    protected void progressLogic() {
        // Must run first because both the request and the offline cache key use contentId.
        readIntentExtras();

        // Online, the article is fetched, and a successful fetch refreshes the cache. Offline, the
        // last saved data string is read from preferences under the endpoint URL with the id
        // appended directly, with no separator: id "57" gives a key ending in "info57".
        if (NetworkUtils.isNetworkAvailable(this)) {
            requestArticle();
        } else {
            String cacheKey = "http://api2.app-host.example/article/info" + contentId;
            String cache = PreferenceUtils.getString(cacheKey);

            // With no cached copy the screen stays empty when offline, and no load-failure state
            // is shown.
            if (!TextUtils.isEmpty(cache)) {
                articleInfo = JSON.parseObject(cache, ArticleInfo.class);
                showArticle(articleInfo.getHtml());
            }
        }

        // Runs on both the online and offline paths, so the receiver is always registered before
        // onDestroy unregisters it.
        registerActionReceiver();
    }

    private void readIntentExtras() {
        contentId = getIntent().getStringExtra(CONTENT_ID_KEY);
    }

    private void registerActionReceiver() {
        // Only the two play-state actions are of interest. Every other broadcast is filtered out
        // before it reaches onReceive.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastActions.ACTION_SONG_PLAYING);
        filter.addAction(BroadcastActions.ACTION_SONG_STOPPED);

        actionReceiver = new PlayStateReceiver();
        this.registerReceiver(actionReceiver, filter);
    }

    private void requestArticle() {
        RequestParams params = new RequestParams();
        // The request carries only the article id.
        params.put(CONTENT_ID_KEY, contentId);

        ApiClient.request("http://api2.app-host.example/article/info", params, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();

                // The full loading state appears only when nothing is displayed yet. A
                // pull-to-refresh over an article already shown relies on the swipe spinner
                // instead.
                if (articleInfo == null) {
                    loadingStart();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                // Any network or HTTP failure switches to the failure state, even when an article
                // is already on screen.
                loadFail();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                try {
                    // The response is an envelope. Its data field is itself a JSON string, so it
                    // is parsed a second time into ArticleInfo.
                    ResultInfo resultInfo = JSON.parseObject(response, ResultInfo.class);

                    if (resultInfo.isSuccess()) {
                        articleInfo = JSON.parseObject(resultInfo.getData(), ArticleInfo.class);

                        if (articleInfo != null) {
                            String cacheKey = "http://api2.app-host.example/article/info" + contentId;
                            // The raw data string is cached rather than the whole envelope, which
                            // is exactly what the offline branch of progressLogic parses back.
                            PreferenceUtils.putString(cacheKey, resultInfo.getData());

                            showArticle(articleInfo.getHtml());

                            // Seeds the favorite flag for the share dialog and for toggleFavorite.
                            if (articleInfo.isIsfav()) {
                                isFavorite = true;
                            } else {
                                isFavorite = false;
                            }

                            // The self check needs a login, because a logged-out user has no uid
                            // to compare with.
                            if (GlobalApp.mApp.isLogin()) {
                                if (articleInfo.getUserinfo().getUid().equals(GlobalApp.mApp.getUserInfo().getUid())) {
                                    isAuthorSelf = true;
                                } else {
                                    isAuthorSelf = false;
                                }
                            } else {
                                isAuthorSelf = false;
                            }

                            // Hides the follow button when the author is already followed and
                            // shows it otherwise, so a refresh restores the server's state.
                            if (articleInfo.getUserinfo().isfollow()) {
                                followImg.setVisibility(View.GONE);
                            } else {
                                followImg.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        // The server reported failure in the envelope, which is treated the same
                        // as a transport failure.
                        loadFail();
                    }
                } catch (Exception e) {
                    // Any parse error or null field access while binding lands here and switches
                    // the screen to the failure state.
                    e.printStackTrace();
                    loadFail();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after both success and failure, so the pull-to-refresh spinner always
                // stops.
                refreshView.setRefreshing(false);
            }
        });
    }

    /**
     * Fills the action bar counters and like icon, starts the song lookup, then loads the page.
     * The author, topic and audio rows are bound later, from onPageFinished, once the page has
     * rendered.
     */
    private void showArticle(String html) {
        if (articleInfo.getCounterList().getComment() > 0) {
            // A count badge shows only when its count is positive: 0 comments hides it, 5 shows
            // "5". The like badge below follows the same rule.
            actionbarCommentCountTx.setVisibility(View.VISIBLE);
            actionbarCommentCountTx.setText("" + articleInfo.getCounterList().getComment());
        } else {
            actionbarCommentCountTx.setVisibility(View.GONE);
        }

        if (articleInfo.getCounterList().getLike() > 0) {
            actionbarLikeCountTx.setVisibility(View.VISIBLE);
            actionbarLikeCountTx.setText("" + articleInfo.getCounterList().getLike());
        } else {
            actionbarLikeCountTx.setVisibility(View.GONE);
        }

        if (articleInfo.isIslike()) {
            // Seeds the like flag that toggleLike uses to choose between the add and delete
            // endpoints.
            isLiked = true;
            actionbarLikeImg.setImageResource(R.drawable.ic_heart_red);
        } else {
            actionbarLikeImg.setImageResource(R.drawable.ic_heart_withe);
            isLiked = false;
        }

        /**
         * songid 为空时隐藏布局
         * **/
        if (articleInfo.getSongid().equals("")){
            // An empty song id hides the song row. It can only become visible again in
            // onPageFinished, which checks the id once more.
            songLayout.setVisibility(View.GONE);
        }else{
            // The id is kept for matching play-state broadcasts. It is then parsed as a long for
            // the lookup, so it must be numeric text, or Long.valueOf throws
            // NumberFormatException.
            songId = articleInfo.getSongid();
            //加载虾米歌曲详细信息
            GlobalApp.mXiamiSDK.findSongById(Long.valueOf(articleInfo.getSongid()).longValue(),new OnlineSongCallback() {
                @Override
                public void onResponse(int code, Object result) {
                    // The SDK hands back an untyped result, which is cast to OnlineSong here. A
                    // null result leaves the song texts unchanged.
                    onSongLoaded(code, (OnlineSong) result);
                }

                public void onSongLoaded(int code, final OnlineSong song) {
                    if (song!=null){
                        // Posting through the main-thread handler keeps the TextView updates on
                        // the UI thread, whatever thread delivers the SDK callback.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                songNameTx.setText(song.getSongName());
                                singerNameTx.setText(song.getSingers());
                            }
                        });
                    }
                }
            });
        }

        // JavaScript must be enabled for the bundled article script and for the font and theme
        // scripts that are injected later. File access stays off.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setAllowFileAccess(false);
        // The custom client hides the page while it loads and handles every link click itself.
        webView.setWebViewClient(webViewClient);

        try {
            // The page is the stylesheet plus font overrides, then the article HTML, then the
            // script, joined into one string. The null base URL means no origin is set for
            // relative links.
            final String content = readStyleCss() + html + readArticleJs();
            webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
        } catch (IOException e) {
            // If either asset cannot be read, nothing is loaded, and onPageFinished never binds
            // the lower views for this attempt.
            e.printStackTrace();
        }
    }

    /**
     * Called only after a page finishes loading, so the lower panel appears together with the
     * rendered article.
     */
    private void bindArticleViews() {
        bottomView.setVisibility(View.VISIBLE);

        // The topic row needs both a topic and a title. A topic without a title is hidden just
        // like a missing one.
        if (articleInfo.getTopicInfo() != null &&
                articleInfo.getTopicInfo().getTitle() != null) {
            topicView.setVisibility(View.VISIBLE);

            imageLoader.displayImage(articleInfo.getTopicInfo().getCoverimg(), topicCoverImg, displayOptions);

            topicTitleTx.setText(articleInfo.getTopicInfo().getTitle());
            topicDescTx.setText(articleInfo.getTopicInfo().getContent());
            topicCommentCountTx.setText("" + articleInfo.getTopicInfo().getCommentnum());
            // Shows the topic's group name with a "from: " prefix.
            topicFromTx.setText("from: " + articleInfo.getTopicInfo().getGroupname());

        } else {
            topicView.setVisibility(View.GONE);
        }

        if (articleInfo.getTingInfo() != null) {
            tingView.setVisibility(View.VISIBLE);
            tingTitleTx.setText(articleInfo.getTingInfo().getTitle());
            tingCountTx.setText("" + articleInfo.getTingInfo().getPlays());
            // This call passes no display options, so the audio cover uses the image loader's
            // defaults instead of the placeholder setup above.
            imageLoader.displayImage(articleInfo.getTingInfo().getImgUrl(), tingCoverImg);
        } else {
            tingView.setVisibility(View.GONE);
        }

        imageLoader.displayImage(articleInfo.getUserinfo().getIcon(), authorHeadImg, displayOptions);
        authorNameTx.setText(articleInfo.getUserinfo().getUname());
        authorDescTx.setText(articleInfo.getUserinfo().getDesc());

        // Type id 0 hides the "all articles of this type" link. Any other id shows it with the
        // type name.
        if (articleInfo.getTypeid() == 0) {
            goNextView.setVisibility(View.GONE);
        } else {
            goNextView.setVisibility(View.VISIBLE);
            goNextTx.setText("查看来自“" + articleInfo.getTypename() + "”的全部文章");
        }
    }

    /**
     * Reads the bundled stylesheet line by line. It then appends a style block that sets the body
     * and first-heading font sizes from preferences, defaulting to "17px" and "20px". For example,
     * with no saved sizes the block ends in ".container h1{font-size:20px;}".
     */
    private String readStyleCss() throws IOException {
        final StringBuilder builder = new StringBuilder();

        final InputStream stream = getAssets().open("style.css");
        final BufferedReader reader = new BufferedReader(new InputStreamReader(stream));

        String line;

        // readLine strips line breaks and nothing adds them back, so the asset is joined into a
        // single line.
        while ((line = reader.readLine()) != null) {
            builder.append(line);
        }

        reader.close();
        // This block comes after the stylesheet, so for equal selectors these font sizes override
        // the ones in the asset.
        String fontSizeCss = "<style type='text/css'>"
                + ".container{"
                + "font-size:" + PreferenceUtils.getStringOrDefault("com.zennovia.client.body.font", "17px")
                + ";}"
                + ".container h1{"
                + "font-size:" + PreferenceUtils.getStringOrDefault("com.zennovia.client.title.font", "20px")
                + ";}"
                + "</style>";
        // The stylesheet text is placed in front of the article HTML by showArticle.
        return builder.toString() + fontSizeCss;
    }

    /**
     * Reads the bundled script the same way, one line at a time with line breaks dropped. The
     * script's statements therefore must not depend on newlines.
     */
    private String readArticleJs() throws IOException {
        final StringBuilder builder = new StringBuilder();

        final InputStream stream = getAssets().open("article.js");
        final BufferedReader reader = new BufferedReader(new InputStreamReader(stream));

        String line;

        while ((line = reader.readLine()) != null) {
            builder.append(line);
        }

        reader.close();
        // The script text is appended after the article HTML.
        return builder.toString();
    }

    /**
     * Returns the index of the last image whose URL appears as a substring of the clicked link, or
     * 0 when nothing matches or there is no list. With images "a.jpg" and "b.jpg", a link ending
     * "b.jpg#ZennoViaPic" gives 1.
     */
    private int findImagePosition(String picurl) {
        int position = 0;

        if (articleInfo.getImglist() != null) {
            for (int i = 0; i < articleInfo.getImglist().size(); i++) {
                if (picurl.contains(articleInfo.getImglist().get(i).getImgurl())) {
                    position = i;
                }
            }
        }

        return position;
    }

    /**
     * Opens the profile screen for the given user id. The id travels under the "uid" key as a
     * Serializable extra.
     */
    private void openAuthorPage(String uid) {
        Intent intent = new Intent();
        intent.setClass(this, MyHomePageActivity.class);

        Bundle bundle = new Bundle();
        bundle.putSerializable("uid", uid);
        intent.putExtras(bundle);

        ActivityNavigator.startActivity(this, intent);
    }

    @Override
    protected void onClickEvent(View view) {
        // Dispatches each registered click by view id. Several author-area views share one case.
        switch (view.getId()) {
            case R.id.article_actionbar_comment_view:
                // The comments screen receives the article id and the author's uid.
                if (articleInfo != null) {
                    final Intent intent = new Intent(this, ArticleInfoCommentActivity.class);
                    final Bundle bundle = new Bundle();

                    bundle.putString("contentId", articleInfo.getContentid());
                    bundle.putString(ArticleInfoCommentActivity.EXTRA_AUTHOR_ID, articleInfo.getUserinfo().getUid());
                    intent.putExtras(bundle);

                    ActivityNavigator.startActivity(this, intent);
                }
                break;

            case R.id.article_actionbar_like_view:
                // toggleLike itself handles the logged-out and not-yet-loaded cases.
                toggleLike();
                break;

            case R.id.article_actionbar_font_view:
                // The font menu is anchored to the tapped action bar view. Size choices come back
                // through setFontSize.
                fontMenu.show(view);
                break;

            case R.id.article_actionbar_more_btn:
                if (articleInfo != null) {
                    // No share dialog opens until article data exists, because its content comes
                    // from the article's share info.
                    showShareDialog(view);
                }
                break;

            case R.id.article_info_song_play_img:
                toggleSongPlay();
                break;

            case R.id.article_author_head_img:
            case R.id.article_author_view:
            case R.id.article_author_name_tx:
            case R.id.article_author_desc_tx:
                LogUtil.debug(TAG, "onclick");
                // The author's uid is read from the loaded article, so these views are only useful
                // after data arrives.
                openAuthorPage(articleInfo.getUserinfo().getUid());
                break;
            case R.id.article_follow_img:
                //关注用户
                if (GlobalApp.mApp.isLogin()) {
                    followAuthor(articleInfo.getUserinfo());
                } else {
                    ToastUtils.show(this, "请先登陆");
                }

                break;
            case R.id.article_ting_view:
                // Replaces the shared playlist with this article's single audio item, selects
                // index 0, tells the player service to start, then opens the player screen.
                List<TingInfo> list = new ArrayList<>();
                list.add(articleInfo.getTingInfo());
                PlayList.getInstance().setList(list);
                PlayList.getInstance().playAt(0);
                Intent service = new Intent(this, PlayerService.class);
                service.setAction(PlayerService.ACTION_PLAYER_START);
                startService(service);
                ActivityNavigator.startActivity(this, new Intent(this, PlayerActivity.class));
                break;
            case R.id.article_topic_view:
                Intent intent1 = new Intent(this, TalkInfoActivity.class);
                Bundle bundle1 = new Bundle();
                // The topic screen is opened with the topic's own content id, not the article's.
                bundle1.putString("contentId", articleInfo.getTopicInfo().getContentid());
                intent1.putExtras(bundle1);
                ActivityNavigator.startActivity(this, intent1);
                break;
            case R.id.article_go_next_view:
                if (articleInfo != null) {
                    final Intent readHomeIntent = new Intent(this, ReadHomeActivity.class);
                    final Bundle readHomeBundle = new Bundle();

                    // The type id is passed as a string extra under "type".
                    readHomeBundle.putString("type", "" + articleInfo.getTypeid());
                    readHomeIntent.putExtras(readHomeBundle);

                    ActivityNavigator.startActivity(this, readHomeIntent);
                }
                break;

            default:
                break;
        }
    }

    /**
     * 启动|停止播放歌曲
     */
    private void toggleSongPlay() {
        // While the current song is marked playing, this sends a stop; otherwise it sends a start
        // with the numeric song id. The stop icon is set right away on start, while the play icon
        // comes back only through the stopped broadcast.
        Intent intent = new Intent(this, ZennoviaPlayerService.class);
        if (isSongPlaying) {
            intent.setAction("action_xiami_play_stop");
            startService(intent);
        } else {
            Bundle bundle = new Bundle();
            bundle.putLong("extra_xiami_song_id", Long.valueOf(articleInfo.getSongid()));
            intent.putExtras(bundle);
            intent.setAction("action_xiami_play_start");
            startService(intent);
            songPlayImg.setImageResource(R.drawable.ic_ting_stop_black);
        }
    }

    /**
     * Every page load and link click on the article WebView goes through this client.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The page is hidden during loading so it only becomes visible after the theme script
            // has run and the 600 ms delay below has passed.
            view.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            //更新主题箱
            if (PreferenceUtils.getBoolean("com.zennovia.client.moon.mode")) {
                // The theme is applied again on every load because the new document starts without
                // the root class. Both methods also rewrite the preference and recolor the native
                // views.
                night();
                LogUtil.debug(TAG,"执行夜间模式");
            } else {
                day();
            }

            // After 600 ms the WebView is shown, the song row is revealed when a song id exists,
            // and the lower views are bound. This runs after each load, including refreshes.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    webView.setVisibility(View.VISIBLE);
                    //加载歌曲显示布局
                    if (!TextUtils.isEmpty(articleInfo.getSongid())) {
                        // This is the only place the song row becomes visible. showArticle can
                        // only hide it.
                        songLayout.setVisibility(View.VISIBLE);
                    }
                    bindArticleViews();
                }
            }, 600);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Links carrying the picture marker open the image viewer at the matching index with
            // the article's full image list.
            if (url.contains("#ZennoViaPic")) {
                LogUtil.debug(TAG + "shouldOverrideUrlLoading", url);
                // Stops the WebView so it does not keep working on the marker link.
                webView.stopLoading();

                Intent intent = new Intent(ArticleInfoActivity.this, ImageActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("position", findImagePosition(url));
                bundle.putSerializable("image_list", (Serializable) articleInfo.getImglist());
                intent.putExtras(bundle);

                ActivityNavigator.startActivity(ArticleInfoActivity.this, intent);
            } else if (url.contains("http://app-host.example/profile/")) {
                int index = url.lastIndexOf('/');

                if (index != -1) {
                    String uid = url.substring(index + 1);
                    Intent intent = new Intent(ArticleInfoActivity.this, MyHomePageActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("uid", uid);
                    intent.putExtras(bundle);
                    ActivityNavigator.startActivity(ArticleInfoActivity.this, intent);
                }
            } else {
                // Any other link goes to an external viewer through a browsable VIEW intent.
                // Component and selector are cleared so only the URL decides which app handles it.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                intent.setData(Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // With no app able to handle the link, the tap does nothing apart from the
                    // logged stack trace.
                    e.printStackTrace();
                }
            }

            // Returning true for every URL means the WebView never navigates away from the article
            // by itself.
            return true;
        }
    };

    /**
     * The author sees the owner variant of the share dialog, and everyone else sees the reader
     * variant. Both branches use the same share info, listener, night-mode flag and favorite
     * state.
     */
    private void showShareDialog(View view) {
        if (isAuthorSelf) {
            ShareDialog shareDialog = new ShareDialog(
                    this,
                    ShareDialog.ShareType.MASTER,
                    articleInfo.getShareinfo().getPic(),
                    articleInfo.getShareinfo().getText(),
                    articleInfo.getShareinfo().getUrl(),
                    null,
                    articleInfo.getShareinfo().getTitle());

            shareDialog.setActionListener(this);
            shareDialog.setNightMode(PreferenceUtils.getBoolean("com.zennovia.client.moon.mode"));
            shareDialog.show(view);
            shareDialog.setFavorite(isFavorite);
        } else {
            ShareDialog shareDialog = new ShareDialog(
                    this,
                    ShareDialog.ShareType.CUSUMER,
                    articleInfo.getShareinfo().getPic(),
                    articleInfo.getShareinfo().getText(),
                    articleInfo.getShareinfo().getUrl(),
                    null,
                    articleInfo.getShareinfo().getTitle());

            shareDialog.setActionListener(this);
            shareDialog.setNightMode(PreferenceUtils.getBoolean("com.zennovia.client.moon.mode"));
            shareDialog.show(view);
            shareDialog.setFavorite(isFavorite);
        }
    }

    /**
     * Sends a report with the user's auth token and the article id. Whatever message the server
     * returns is shown as a toast, success or not.
     */
    private void reportArticle() {
        if (articleInfo != null) {
            RequestParams params = new RequestParams();
            params.put("auth", GlobalApp.mApp.getUserInfo().getAuth());
            params.put(CONTENT_ID_KEY, contentId);

            ApiClient.request("http://api2.app-host.example/pub/report", params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String response) {
                    try {
                        ResultInfo resultInfo = JSON.parseObject(response, ResultInfo.class);
                        ToastUtils.show(ArticleInfoActivity.this, resultInfo.getErrorMsg());
                    } catch (Exception e) {
                        e.printStackTrace();
                        // If the response cannot be parsed, a generic error string resource is
                        // shown instead.
                        ToastUtils.show(ArticleInfoActivity.this, R.string.get_userinfo_error);
                    }
                }
            });
        }
    }

    /**
     * Logged-out users are sent to login. Otherwise it records an analytics event, calls the like
     * or unlike endpoint depending on the current flag, and on success flips the flag and adjusts
     * the local count.
     */
    private void toggleLike() {
        if (!GlobalApp.mApp.isLogin()) {
            final Intent intent = new Intent(this, LoginActivity.class);
            ActivityNavigator.startActivity(this, intent);
        } else if (articleInfo != null) {
            HashMap<String, String> value = new HashMap<>();
            value.put("type", "article");
            value.put("name", articleInfo.getShareinfo().getTitle());
            AnalyticsUtil.trackEvent("daycount_like", value);

            RequestParams params = new RequestParams();
            params.put("contentid", contentId);

            // The endpoint is chosen from the state before the tap. The flag changes only when the
            // response succeeds.
            String url = isLiked ? "https://api2.app-host.example/like/del" : "https://api2.app-host.example/like/add";
            LogUtil.debug(TAG, "" + isLiked);

            ApiClient.request(url, params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String response) {
                    try {
                        ResultInfo resultInfo = JSON.parseObject(response, ResultInfo.class);
                        LogUtil.debug(TAG, response);

                        if (resultInfo.isSuccess()) {
                            // Example: not liked with 3 likes, the add call succeeds, the flag
                            // becomes true, the count becomes 4 and the heart turns red.
                            isLiked = !isLiked;

                            if (isLiked) {
                                articleInfo.getCounterList().setLike(articleInfo.getCounterList().getLike() + 1);
                                actionbarLikeImg.setImageResource(R.drawable.ic_heart_red);

                                ToastUtils.show(ArticleInfoActivity.this, "谢谢喜欢");
                                actionbarLikeCountTx.setText("" + articleInfo.getCounterList().getLike());
                            } else {
                                articleInfo.getCounterList().setLike(articleInfo.getCounterList().getLike() - 1);
                                actionbarLikeImg.setImageResource(R.drawable.ic_heart_withe);

                                ToastUtils.show(ArticleInfoActivity.this, "取消喜欢成功");
                                actionbarLikeCountTx.setText("" + articleInfo.getCounterList().getLike());
                            }

                            // Badge visibility is recomputed after the change: unliking from 1
                            // leaves 0, which hides the badge.
                            if (articleInfo.getCounterList().getLike() > 0) {
                                actionbarLikeCountTx.setVisibility(View.VISIBLE);
                                actionbarLikeCountTx.setText("" + articleInfo.getCounterList().getLike());
                            } else {
                                actionbarLikeCountTx.setVisibility(View.GONE);
                            }
                        } else {
                            // On a server-side refusal, the flag and count stay unchanged and the
                            // server's message is shown.
                            ToastUtils.show(ArticleInfoActivity.this, resultInfo.getErrorMsg());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;

        // Only the first back press, with repeat count 0, is consumed and routed through the
        // navigator. Repeats and other keys go to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            ActivityNavigator.back(this);
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    @Override
    public void onReport() {
        // Reporting needs a login. Logged-out users are taken to the login screen instead.
        if (GlobalApp.mApp.isLogin()) {
            reportArticle();
        } else {
            Intent intent = new Intent(this, LoginActivity.class);
            ActivityNavigator.startActivity(this, intent);
        }
    }

    @Override
    public void onFavorite(final ImageButton btn) {
        // The share dialog passes in its favorite button so its icon can follow the new state.
        toggleFavorite(btn);
    }

    /**
     * Records an analytics event, then calls the add or delete favorite endpoint chosen from the
     * current flag. On success it flips the flag, swaps the button icon and shows a toast.
     */
    private void toggleFavorite(final ImageButton btn) {

        HashMap<String, String> value = new HashMap<>();
        value.put("type", "article");
        value.put("name", articleInfo.getShareinfo().getTitle());
        AnalyticsUtil.trackEvent("daycount_fav", value);

        RequestParams params = new RequestParams();
        // The user's auth token is read directly from the global user info.
        params.put("auth", GlobalApp.mApp.getUserInfo().getAuth());
        params.put("contentid", contentId);

        String url = isFavorite ? "http://api2.app-host.example/fav/del" : "http://api2.app-host.example/fav/add";

        ApiClient.request(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                try {
                    ResultInfo resultInfo = JSON.parseObject(response, ResultInfo.class);

                    if (resultInfo.isSuccess()) {
                        isFavorite = !isFavorite;
                        // The icon follows the new flag value: collected after adding, uncollected
                        // after removing.
                        btn.setImageResource(isFavorite ? R.drawable.ic_shared_collected : R.drawable.ic_shared_collect);

                        ToastUtils.show(
                                ArticleInfoActivity.this,
                                isFavorite ? "谢谢收藏" : "取消收藏成功");
                    } else {
                        ToastUtils.show(ArticleInfoActivity.this, resultInfo.getErrorMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.show(ArticleInfoActivity.this, R.string.get_userinfo_error);
                }
            }
        });
    }

    @Override
    public void onCopyLink() {
        if (articleInfo != null) {
            ShareHelper.share(this, articleInfo.getShareinfo().getUrl());
        }
    }

    /**
     * Opens the editor for this article, passing its content id and a write type.
     */
    public void onEdit() {
        if (articleInfo != null) {
            final Intent intent = new Intent(this, WriteActivity.class);
            final Bundle bundle = new Bundle();

            bundle.putString("contentId", articleInfo.getContentid());
            bundle.putInt("write_type", 4);
            intent.putExtras(bundle);

            ActivityNavigator.startActivity(this, intent);
        }
    }

    @Override
    public void onDelete() {
        // Deletion runs only after the user confirms in the dialog. Cancelling does nothing.
        if (articleInfo != null) {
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
     * Sends a delete with the auth token and article id. On success it shows a toast and leaves
     * the screen.
     */
    private void deleteArticle() {
        RequestParams params = new RequestParams();
        params.put("auth", GlobalApp.mApp.getUserInfo().getAuth());
        params.put(CONTENT_ID_KEY, contentId);

        ApiClient.request("http://api2.app-host.example/article/del", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                try {
                    ResultInfo resultInfo = JSON.parseObject(response, ResultInfo.class);

                    if (resultInfo.isSuccess()) {
                        ToastUtils.show(ArticleInfoActivity.this, "操作成功");
                        // Leaves the screen because the article it shows no longer exists on the
                        // server.
                        ActivityNavigator.back(ArticleInfoActivity.this);
                    } else {
                        ToastUtils.show(ArticleInfoActivity.this, resultInfo.getErrorMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.show(ArticleInfoActivity.this, R.string.get_userinfo_error);
                }
            }
        });
    }

    /**
     * Follows the given user, whose uid is sent as "staruids". On success the follow button is
     * hidden, and on failure the server's message is shown.
     */
    private void followAuthor(final UserInfo info) {
        RequestParams params = new RequestParams();
        params.put("staruids", info.getUid());

        ApiClient.request("http://api2.app-host.example/attention/follow", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                try {
                    ResultInfo resultInfo = JSON.parseObject(response, ResultInfo.class);

                    if (resultInfo.isSuccess()) {
                        ToastUtils.show(ArticleInfoActivity.this, "关注成功");
                        followImg.setVisibility(View.GONE);
                    } else {
                        ToastUtils.show(ArticleInfoActivity.this, resultInfo.getErrorMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Applies the chosen sizes to the live page by script: the body size on the first .container
     * element and the title size on its first h1. The sizes are saved so readStyleCss uses them on
     * the next load.
     */
    @Override
    public void setFontSize(String bodySize, String titleSize) {
        final String script = "var article=document.getElementsByClassName('container')[0];"
                + "article.style['font-size']='" + bodySize + "';"
                + "article.getElementsByTagName('h1').item(0).style['font-size']='" + titleSize + "';";

        // From KitKat on, evaluateJavascript runs the script directly. Older versions run it
        // through a javascript: URL instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(script, null);
        } else {
            webView.loadUrl("javascript:" + script);
        }

        PreferenceUtils.putString("com.zennovia.client.body.font", bodySize);
        PreferenceUtils.putString("com.zennovia.client.title.font", titleSize);
    }

    @Override
    public void day() {
        // Day mode clears every class on the root html element, which also removes the Dark class
        // set by night().
        final String script = "document.getElementsByTagName('html')[0].className='';";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(script, null);
        } else {
            webView.loadUrl("javascript:" + script);
        }

        // Saves day mode, so initView and onPageFinished pick day on later loads.
        PreferenceUtils.putBoolean("com.zennovia.client.moon.mode", false);
        rootView.setBackgroundResource(R.color.color_F7F7F7);

        // The native views below the page get dark text and light separators to match the day
        // background.
        authorDescTx.setTextColor(getResources().getColor(R.color.color_333333));
        authorNameTx.setTextColor(getResources().getColor(R.color.color_333333));
        goNextTx.setTextColor(getResources().getColor(R.color.color_333333));
        topicDescTx.setTextColor(getResources().getColor(R.color.color_333333));
        topicTitleTx.setTextColor(getResources().getColor(R.color.color_333333));
        topicCommentCountTx.setTextColor(getResources().getColor(R.color.color_333333));
        authorLineView.setBackgroundResource(R.color.color_CCCCCC);
        goLineView.setBackgroundResource(R.color.color_CCCCCC);
        topicLineView.setBackgroundResource(R.color.color_CCCCCC);
        tingLineView.setBackgroundResource(R.color.color_CCCCCC);
        songLayout.setBackgroundResource(R.color.color_F7F7F7);
        songNameTx.setTextColor(getResources().getColor(R.color.color_333333));
        singerNameTx.setTextColor(getResources().getColor(R.color.color_333333));
        tingCountTx.setTextColor(getResources().getColor(R.color.color_333333));
        tingTitleTx.setTextColor(getResources().getColor(R.color.color_333333));
        tingBgView.setBackgroundResource(R.color.color_F7F7F7);
    }

    @Override
    public void night() {
        // Night mode sets the root html element's class to Dark, which replaces any other class it
        // had.
        final String script = "document.getElementsByTagName('html')[0].className='Dark';";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(script, null);
        } else {
            webView.loadUrl("javascript:" + script);
        }

        // Saves night mode, so initView and onPageFinished pick night on later loads.
        PreferenceUtils.putBoolean("com.zennovia.client.moon.mode", true);
        rootView.setBackgroundResource(R.color.color_333333);

        // The native views below the page get grey text and dark separators to match the dark
        // background.
        authorDescTx.setTextColor(getResources().getColor(R.color.color_979797));
        authorNameTx.setTextColor(getResources().getColor(R.color.color_979797));
        goNextTx.setTextColor(getResources().getColor(R.color.color_979797));
        topicDescTx.setTextColor(getResources().getColor(R.color.color_979797));
        topicTitleTx.setTextColor(getResources().getColor(R.color.color_979797));
        topicCommentCountTx.setTextColor(getResources().getColor(R.color.color_979797));
        authorLineView.setBackgroundResource(R.color.color_666666);
        goLineView.setBackgroundResource(R.color.color_666666);
        topicLineView.setBackgroundResource(R.color.color_666666);
        tingLineView.setBackgroundResource(R.color.color_666666);
        songLayout.setBackgroundResource(R.color.color_333333);
        songNameTx.setTextColor(getResources().getColor(R.color.color_979797));
        singerNameTx.setTextColor(getResources().getColor(R.color.color_979797));
        tingCountTx.setTextColor(getResources().getColor(R.color.color_979797));
        tingTitleTx.setTextColor(getResources().getColor(R.color.color_979797));
        tingBgView.setBackgroundResource(R.color.color_333333);
    }

    @Override
    public void onRefresh() {
        // A pull-to-refresh re-fetches the article. Because articleInfo is already set, no full
        // loading state is shown.
        requestArticle();
    }

    /**
     * 时时接收歌曲状态
     */
    private class PlayStateReceiver extends BroadcastReceiver {
        /**
         * Tracks whether this article's song is the one playing. The tag on the play button marks
         * that the stop icon has already been set, so repeated playing broadcasts do not set it
         * again.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BroadcastActions.ACTION_SONG_PLAYING)) {
                // The long extra is turned into text so it can be compared with songId: an id of
                // 1234 becomes "1234". A missing extra reads as 0, giving "0".
                String id = "" + intent.getExtras().getLong(BroadcastActions.EXTRA_SONG_ID);
                if (songId.equals(id)) {
                    isSongPlaying = true;
                    if (songPlayImg.getTag() == null) {
                        songPlayImg.setImageResource(R.drawable.ic_ting_stop_black);
                        songPlayImg.setTag(isSongPlaying);
                    }
                } else {
                    // Another song is playing: the flag is cleared, but the button icon is left as
                    // it is.
                    isSongPlaying = false;
                }
            }
            if (action.equals(BroadcastActions.ACTION_SONG_STOPPED)) {
                isSongPlaying = false;
                // Any stopped broadcast resets the flag, the play icon and the tag, whichever song
                // stopped.
                songPlayImg.setImageResource(R.drawable.ic_song_play_black);
                songPlayImg.setTag(null);
            }
        }
    }

}
