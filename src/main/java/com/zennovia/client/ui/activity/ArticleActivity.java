/*
 * Shows one article: the id from the launching intent drives a request for the article, whose HTML
 * is wrapped in a stylesheet, a font-size style block and a script read from assets, then loaded
 * into a WebView. When the page finishes, the day or night theme is applied by setting a class on
 * the html element, and a task posted one second later reveals the bottom panel, enables tingView
 * and ends the loading state. After the article parses, separate requests fill in the follow icon,
 * two hot comments and two recommended articles, while a user request decides whether the
 * recommend button appears. Most click handlers read the shared contentInfo field, and like and
 * follow taps change its like data or followState only after the server reports success.
 */
package com.zennovia.client.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.bumptech.glide.Glide;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zennovia.client.R;
import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.model.CommentInfo;
import com.zennovia.client.model.ContentInfo;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.model.UserInfo;
import com.zennovia.client.player.PlayList;
import com.zennovia.client.player.PlayerService;
import com.zennovia.client.ui.dialog.ConfirmDialog;
import com.zennovia.client.ui.dialog.EditDialog;
import com.zennovia.client.ui.popupwindow.FontPopupWindow;
import com.zennovia.client.ui.popupwindow.MorePopupWindow;
import com.zennovia.client.utils.DialogUtil;
import com.zennovia.client.utils.AnalyticsUtil;
import com.zennovia.client.utils.DateUtil;
import com.zennovia.client.utils.LogUtil;
import com.zennovia.client.utils.NetworkUtils;
import com.zennovia.client.utils.NumberFormatUtil;
import com.zennovia.client.utils.PreferenceUtils;
import com.zennovia.client.utils.SchemeRouter;
import com.zennovia.client.utils.ToastUtils;
import com.zennovia.client.ui.dialog.ProgressDialogUtil;

import cz.msebera.android.httpclient.Header;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArticleActivity extends BaseActivity {

    private static final String TAG = ArticleActivity.class.getSimpleName();

    /**
     * Intent extra key for the article id. getIntentData reads it, and the recommendation handlers
     * use it to open the next ArticleActivity.
     */
    public final static String EXTRA_ID = "extra_id";

    /**
     * Set once from the intent in getIntentData. Every request about this article sends it as
     * contentid, id or notinId, and the comment, fav and edit screens receive it as an extra.
     */
    private String contentId;

    private ImageView followImageView;
    private View backView;
    private TextView titleLikeTextView;
    private TextView timeTextView;
    private ImageView favImageView;

    private View typeView;
    private TextView typeNameTextView;

    /**
     * Recommended articles from getRecommendArticle. Index 0 backs the first recommendation row
     * and index 1 the second. It is null until that request succeeds, so the click handlers check
     * both null and size before reading an element.
     */
    private List<ContentInfo> contentInfos;

    /**
     * Created in initView with the no-argument constructor, so it is bound to the looper of the
     * thread that runs initView. onPageFinished uses it to post the delayed reveal of the bottom
     * panel.
     */
    private Handler mHandler;
    private WebView mWebView;

    private View bottomView;
    private View favView;
    private TextView favNameTextView;
    private TextView titleCommentTextView;
    private TextView heartCountTextView;
    private ImageView heartImageView;
    private View heartView;
    private ImageView shareImageView;
    private View tingView;
    private TextView tingTitleTextView;
    private TextView tingAuthorTextView;
    private TextView allCommentTextView;
    private TextView firstRecommendTitleTextView;
    private TextView firstRecommendContentTextView;
    private TextView secondRecommendTitleTextView;
    private TextView firstRecommendTimeTextView;
    private TextView secondRecommendTimeTextView;
    private TextView secondRecommendContentTextView;
    private TextView firstCommentUserNameTextView;
    private TextView firstCommentContentTextView;
    private de.hdodenhof.circleimageview.CircleImageView firstCommentHeadImageView;
    private TextView firstCommentTimeTextView;
    private TextView firstCommentGoodCountTextView;
    private TextView secondCommentGoodCountTextView;
    private TextView secondCommentUserNameTextView;
    private TextView secondCommentContentTextView;
    private de.hdodenhof.circleimageview.CircleImageView secondCommentHeadImageView;
    private TextView secondCommentTimeTextView;

    private ImageView firstGoodImageView;
    private ImageView secondGoodImageView;

    /**
     * Null until the article request succeeds and parses. Most click handlers test it before
     * acting. doLike later changes its isLike flag and like count locally, and the bottom panel,
     * theme methods and image viewer all read those values.
     */
    private ContentInfo contentInfo;
    private View commentView;
    private View firstCommentView;
    private View secondCommentView;
    private View moreView;

    /**
     * Built in setData from the article's share info, so it does not exist before the article
     * loads. The share button and the more button both open this same popup, and actionListener
     * handles its menu items.
     */
    private MorePopupWindow morePopupWindow;
    /**
     * Created in initView so that setListener can attach fontListener to it. The font action in
     * actionListener shows it anchored to bottomView.
     */
    private FontPopupWindow fontPopupWindow;

    /**
     * Relation to the author, from 0 to 3, as returned by getIsFollow. States 1 and 2 are shown as
     * followed and mutual, while 0 and 3 show the plain follow icon. It stays 0 when nobody is
     * logged in or the lookup has not returned yet, so a first tap then calls the follow endpoint.
     */
    private int followState;//关注状态

    private TextView recommendTextView;
    private TextView commentCountTextView;

    /**
     * The two recommendation rows. Taps on them read contentInfos index 0 and index 1.
     */
    private View firstRecommendView;
    private View secondRecommendView;

    private View firstCommentGoodView;
    private View secondCommentGoodView;

    private View firstRecommendLineView;
    private View secondRecommendLineView;
    private View firstCommentLineView;
    private View secondCommentLineView;
    private TextView guideTextView;

    private ImageView titleLikeImageView;
    private View titleLikeView;
    private View titleCommentView;
    private ImageView titleRecommendImageView;
    private View titleRecommendView;
    private View spaceView;
    private ImageView coverImageView;
    private TextView authorNameTextView;
    private ImageView authorHeadImageView;

    /**
     * Built lazily the first time initConfirmDialog runs, and reused on later taps.
     */
    private ConfirmDialog confirmDialog;

    /**
     * Created on the first in-page link that is not an image tap, and reused for later links.
     */
    private SchemeRouter pushUtil;

    private EditDialog editDialog;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_article;
    }

    @Override
    protected void initView() {
        // Prepares the loading state before any view lookups. getDataFromServer later calls
        // loadingStart, loadSuccess and loadFail on it.
        initLoading();
        mHandler = new Handler();
        guideTextView = (TextView) findViewById(R.id.article_guide_tx);

        titleCommentView = findViewById(R.id.title_bar_comment_view);
        spaceView = findViewById(R.id.article_space_view);
        coverImageView = (ImageView) findViewById(R.id.article_cover_img);
        titleLikeImageView = (ImageView) findViewById(R.id.title_bar_like_img);
        titleLikeView = findViewById(R.id.title_bar_like_view);
        titleCommentTextView = (TextView) findViewById(R.id.title_bar_comment_count_tx);
        titleLikeTextView = (TextView) findViewById(R.id.title_bar_like_count_tx);
        titleRecommendView = findViewById(R.id.title_bar_recommend_view);
        titleRecommendImageView = (ImageView) findViewById(R.id.title_bar_recommend_img);
        backView = findViewById(R.id.include_detail_top_title_bar_back_view);
        moreView = findViewById(R.id.title_bar_more_view);
        mWebView = (WebView) findViewById(R.id.article_web);
        bottomView = findViewById(R.id.article_bottom_view);
        favView = findViewById(R.id.article_fav_view);
        favNameTextView = (TextView) findViewById(R.id.article_fav_name_tx);
        heartCountTextView = (TextView) findViewById(R.id.article_heart_count_tx);
        heartImageView = (ImageView) findViewById(R.id.article_heart_img);
        heartView = findViewById(R.id.article_heart_view);
        shareImageView = (ImageView) findViewById(R.id.article_share_img);
        favImageView = (ImageView) findViewById(R.id.article_fav_img);
        tingView = findViewById(R.id.article_ting_view);
        // Starts disabled, so taps on it produce no click until the delayed task in onPageFinished
        // enables it after the article page has rendered.
        tingView.setEnabled(false);
        tingTitleTextView = (TextView) findViewById(R.id.article_ting_title_tx);
        tingAuthorTextView = (TextView) findViewById(R.id.article_ting_author_tx);
        followImageView = (ImageView) findViewById(R.id.detail_follow_img);
        commentView = findViewById(R.id.article_comment_view);
        firstCommentUserNameTextView = (TextView) findViewById(R.id.article_comment_first_user_name_tx);
        secondCommentUserNameTextView = (TextView) findViewById(R.id.article_comment_second_user_name_tx);
        firstCommentContentTextView = (TextView) findViewById(R.id.article_comment_first_content_tx);
        secondCommentContentTextView = (TextView) findViewById(R.id.article_comment_second_content_tx);
        firstCommentHeadImageView = (de.hdodenhof.circleimageview.CircleImageView) findViewById(R.id.article_comment_first_head_img);
        firstCommentTimeTextView = (TextView) findViewById(R.id.article_comment_first_time_tx);
        secondCommentHeadImageView = (de.hdodenhof.circleimageview.CircleImageView) findViewById(R.id.article_comment_second_head_img);
        secondCommentTimeTextView = (TextView) findViewById(R.id.article_comment_second_time_tx);
        firstCommentGoodView = findViewById(R.id.article_comment_first_good_view);
        secondCommentGoodView = findViewById(R.id.article_comment_second_good_view);
        firstCommentGoodCountTextView = (TextView) findViewById(R.id.article_comment_first_hand_count_tx);
        secondCommentGoodCountTextView = (TextView) findViewById(R.id.article_comment_second_hand_count_tx);
        firstCommentView = findViewById(R.id.article_comment_first_view);
        secondCommentView = findViewById(R.id.article_comment_second_view);
        firstRecommendTitleTextView = (TextView) findViewById(R.id.article_recommend_first_title_tx);
        secondRecommendTitleTextView = (TextView) findViewById(R.id.article_recommend_second_title_tx);
        firstRecommendContentTextView = (TextView) findViewById(R.id.article_recommend_first_content_tx);
        secondRecommendContentTextView = (TextView) findViewById(R.id.article_recommend_second_content_tx);
        allCommentTextView = (TextView) findViewById(R.id.article_all_comment_tx);
        firstRecommendView = findViewById(R.id.article_recommend_first_view);
        secondRecommendView = findViewById(R.id.article_recommend_second_view);
        firstRecommendTimeTextView = (TextView) findViewById(R.id.article_recommend_first_time_tx);
        secondRecommendTimeTextView = (TextView) findViewById(R.id.article_recommend_second_time_tx);
        commentCountTextView = (TextView) findViewById(R.id.article_comment_count_tx);
        recommendTextView = (TextView) findViewById(R.id.article_recommend_tx);
        firstCommentLineView = findViewById(R.id.article_comment_first_line_view);
        secondCommentLineView = findViewById(R.id.article_comment_second_line_view);
        firstRecommendLineView = findViewById(R.id.article_recommend_first_line_view);
        secondRecommendLineView = findViewById(R.id.article_recommend_second_line_view);
        typeView = findViewById(R.id.article_type_view);
        typeNameTextView = (TextView) findViewById(R.id.article_type_name_tx);
        //设置WebView属性，能够执行Javascript脚本
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Every link in the article goes through this client, which routes it to the image viewer
        // or SchemeRouter instead of letting the WebView navigate.
        mWebView.setWebViewClient(mWebViewClient);

        authorNameTextView = (TextView) findViewById(R.id.include_detail_top_title_bar_author_textView);
        authorHeadImageView = (ImageView) findViewById(R.id.include_detail_top_title_bar_author_imageView);
        // Created here rather than in setData because setListener attaches fontListener to this
        // instance.
        fontPopupWindow = new FontPopupWindow(this);
        timeTextView = (TextView) findViewById(R.id.include_detail_top_title_bar_time_textView);

    }

    @Override
    protected void setListener() {
        backView.setOnClickListener(this);
        moreView.setOnClickListener(this);
        followImageView.setOnClickListener(this);
        fontPopupWindow.setFontListener(fontListener);
        titleCommentView.setOnClickListener(this);
        titleLikeView.setOnClickListener(this);
        heartView.setOnClickListener(this);
        shareImageView.setOnClickListener(this);
        favImageView.setOnClickListener(this);
        allCommentTextView.setOnClickListener(this);
        tingView.setOnClickListener(this);
        firstRecommendView.setOnClickListener(this);
        secondRecommendView.setOnClickListener(this);
        typeView.setOnClickListener(this);
        guideTextView.setOnClickListener(this);
        favView.setOnClickListener(this);
        titleRecommendImageView.setOnClickListener(this);

    }

    @Override
    protected void progressLogic() {
        // Starting point of the data flow. It reads the id and fires the article and user-info
        // requests.
        getIntentData();
    }

    @Override
    protected void onClickEvent(View view) {
        // Dispatches on the clicked view id. Several cases require contentInfo because they read
        // the author, share or collection data from it.
        switch (view.getId()) {
            case R.id.title_bar_comment_view:
                // Needs both the id and the loaded article because the comment screen also
                // receives the author uid from contentInfo.
                if (!TextUtils.isEmpty(contentId) && contentInfo != null) {
                    Intent intent = new Intent(ArticleActivity.this, CommentActivity.class);
                    intent.putExtra("extra_id", contentId);
                    intent.putExtra("extra_author_id", contentInfo.getUserinfo().getUid());
                    startActivity(intent);
                }

                break;
            case R.id.title_bar_recommend_img:
                // This image is reachable only after getUserInfo has made titleRecommendView
                // visible for a reviewer. Confirming the dialog then calls recommend.
                initConfirmDialog();
                break;
            case R.id.article_heart_view:
                if (contentInfo != null) {
                    doLike();
                }
                break;
            case R.id.article_share_img:
                if (contentInfo != null) {
                    // The share button opens the same popup as the more button. The popup exists
                    // only after setData, which runs right after contentInfo is assigned.
                    morePopupWindow.show(view);
                }
                break;
            case R.id.article_fav_img:
                // Collecting requires login, so a visitor gets the not-logged-in dialog and no
                // request is made.
                if (!GlobalApp.mApp.isLogin()) {
                    DialogUtil.showNotLoginDialog(ArticleActivity.this);
                } else {
                    if (!TextUtils.isEmpty(contentId)) {
                        morePopupWindow.dismiss();
                        HashMap<String, String> hashMap = new HashMap<>();
                        hashMap.put("contentId", contentId);
                        // Same target screen as the popup's fav action, but under a different
                        // analytics event name, so the two entry points can be counted separately.
                        AnalyticsUtil.trackEvent("pk4_read_info_collection_page", hashMap);
                        Intent intent = new Intent(ArticleActivity.this, AddCollInfoActivity.class);
                        intent.putExtra("extra_id", contentId);
                        intent.putExtra("extra_title", contentInfo.getShareInfo().getTitle());
                        startActivity(intent);
                    }
                }
                break;
            case R.id.article_ting_view:
                // Only runs when the article has playable data. tingView is also disabled until
                // the page has rendered.
                if (contentInfo != null && contentInfo.getTingInfo() != null) {

                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            // Builds a one-item play list from the article's data and selects
                            // index 0. Then it starts PlayerService with the start action and
                            // opens PlayerActivity, all on a newly created thread.
                            final List list = new ArrayList<>();
                            list.add(contentInfo.getTingInfo());
                            PlayList.getInstance().setList(list);
                            PlayList.getInstance().playAt(0);
                            Intent startIntent = new Intent(ArticleActivity.this, PlayerService.class);
                            startIntent.setAction("com.zennovia.player.start");
                            ArticleActivity.this.startService(startIntent);
                            Intent intent = new Intent(ArticleActivity.this, PlayerActivity.class);
                            ArticleActivity.this.startActivity(intent);
                        }
                    }).start();

                }
                break;
            case R.id.article_fav_view:
                // Opens the collection the article belongs to, using the id from contentInfo's
                // collection info.
                if (contentInfo != null) {
                    Intent intent = new Intent(ArticleActivity.this, EssaysActivity.class);
                    intent.putExtra("extra_id", contentInfo.getCollInfo().getId());
                    startActivity(intent);
                }
                break;
            case R.id.article_all_comment_tx:
                if (!TextUtils.isEmpty(contentId)) {
                    Intent intent = new Intent(ArticleActivity.this, CommentActivity.class);
                    intent.putExtra("extra_id", contentId);
                    intent.putExtra("extra_author_id", contentInfo.getUserinfo().getUid());
                    startActivity(intent);
                }
                break;
            case R.id.article_recommend_first_view:
                // The first row needs at least one recommendation loaded. The current screen
                // finishes before the new ArticleActivity starts, so moving through
                // recommendations replaces this screen rather than stacking copies.
                if (contentInfos != null && contentInfos.size() > 0) {
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("id", contentInfos.get(0).getId());
                    hashMap.put("title", contentInfos.get(0).getTitle());
                    AnalyticsUtil.trackEvent("pk4_read_info_recommend", hashMap);
                    finish();
                    Intent intent = new Intent(ArticleActivity.this, ArticleActivity.class);
                    intent.putExtra(ArticleActivity.EXTRA_ID, contentInfos.get(0).getId());
                    startActivity(intent);
                }
                break;
            case R.id.article_recommend_second_view:
                // The second row needs at least two loaded recommendations, because it reads index
                // 1.
                if (contentInfos != null && contentInfos.size() > 1) {
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("id", contentInfos.get(1).getId());
                    hashMap.put("title", contentInfos.get(1).getTitle());
                    AnalyticsUtil.trackEvent("pk4_read_info_recommend", hashMap);
                    finish();
                    Intent intent = new Intent(ArticleActivity.this, ArticleActivity.class);
                    intent.putExtra(ArticleActivity.EXTRA_ID, contentInfos.get(1).getId());
                    startActivity(intent);
                }
                break;
            case R.id.article_type_view:
                // Opens the list for this article's type, passing both the display name and the
                // type code from contentInfo's today info.
                if (contentInfo != null && contentInfo.getTodayInfo() != null) {
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("type", contentInfo.getTodayInfo().getTypeName());
                    AnalyticsUtil.trackEvent("pk4_read_info_todaytype", hashMap);
                    Intent intent = new Intent(ArticleActivity.this, ReadListActivity.class);
                    intent.putExtra("extra_name", contentInfo.getTodayInfo().getTypeName());
                    intent.putExtra("extra_type", contentInfo.getTodayInfo().getType());
                    startActivity(intent);
                }
                break;
            case R.id.article_guide_tx:
                // Hides the guide and stores the flag that initGuide checks, so the guide is not
                // shown again on later visits.
                guideTextView.setVisibility(View.GONE);
                PreferenceUtils.putBoolean("com.zennovia.client.guide.article", true);
                break;
            case R.id.title_bar_more_view:
                // Unlike the share button, this also checks that the popup has been built.
                if (contentInfo != null && morePopupWindow != null) {
                    morePopupWindow.show(view);
                }
                break;
            case R.id.include_detail_top_title_bar_back_view:
                finish();
                break;
            case R.id.detail_follow_img:
                if (contentInfo != null) {
                    follow();
                }
                break;
            case R.id.title_bar_like_view:
                if (contentInfo != null) {
                    doLike();
                }
                break;
        }

    }

    private void getIntentData() {
        // A missing extra leaves contentId null. The article request and the user-info request
        // then run independently, so either callback may arrive first.
        contentId = getIntent().getStringExtra(EXTRA_ID);
        getDataFromServer();
        getUserInfo();
    }

    private void initGuide() {
        // The flag defaults to false, so the guide appears until the user taps it once. This is
        // called from the delayed task after the page has rendered.
        if (PreferenceUtils.getBooleanOrDefault("com.zennovia.client.guide.article", false) != true) {
            guideTextView.setVisibility(View.VISIBLE);
        }
    }

    private void getDataFromServer() {
        RequestParams params = new RequestParams();
        // contentid selects the article and lazy is sent as 1. The response's data field is itself
        // JSON that is parsed a second time into ContentInfo.
        params.put("contentid", contentId);
        params.put("lazy", 1);
        ApiClient.request("http://api5.reader.example/version5.0/article/info.php", params, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // The loading view is shown only while no article has been parsed yet.
                if (contentInfo == null) {
                    loadingStart();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultInfo info = JSON.parseObject(responseString, ResultInfo.class);
                    if (info.isSuccess()) {
                        contentInfo = JSON.parseObject(info.getData(), ContentInfo.class);
                        if (contentInfo != null) {
                            // setData loads the WebView and setTopTitle fills the header. Both
                            // need the parsed contentInfo, so they run before the dependent
                            // requests below.
                            setData();

                            setTopTitle();
                            // In day mode loading ends immediately. In night mode it stays until
                            // the delayed task after onPageFinished calls loadSuccess, once the
                            // page has its dark class.
                            if (!PreferenceUtils.getBoolean("com.zennovia.client.day.night.mode")) {
                                loadSuccess();
                            }
                            // The follow state is only requested for a logged-in user. Otherwise
                            // followState stays 0 and the follow icon keeps its layout default.
                            if (GlobalApp.mApp.isLogin()) {
                                getIsFollow();
                            }
                            // Hot comments and recommendations are requested only after a
                            // successful parse, so a failed article load leaves those sections
                            // with their layout defaults.
                            getHotComment();
                            getRecommendArticle();
                        }
                    } else {
                        // A server-side error shows its message and closes the screen, so no
                        // partial article is left on display.
                        ToastUtils.show(ArticleActivity.this, info.getErrorMsg());
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception while parsing or rendering, such as malformed JSON, switches
                    // to the failure state without closing the screen.
                    loadFail();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                loadFail();

            }
        });
    }

    private void setData() {
        // Builds the share popup from the article's share text, URL, picture, title and share id.
        // Download is hidden and the font entry is shown.
        morePopupWindow = new MorePopupWindow(ArticleActivity.this,contentInfo.getShareInfo().getText(),
                contentInfo.getShareInfo().getUrl(), contentInfo.getShareInfo().getPic(),
                contentInfo.getShareInfo().getTitle(), null, null, contentInfo.getShareInfo().getShareId());
        morePopupWindow.isShowDown(false);
        morePopupWindow.isSHowFont(true);
        // The article author sees edit and delete and no report option, while everyone else sees
        // only report. TextUtils.equals also returns true when both uids are null.
        if (TextUtils.equals(contentInfo.getUserinfo().getUid(), GlobalApp.mApp.getUserInfo().getUid())) {
            morePopupWindow.isShowEdit(true);
            morePopupWindow.isShowDelete(true);
            morePopupWindow.isShowReport(false);
        } else {
            morePopupWindow.isShowEdit(false);
            morePopupWindow.isShowDelete(false);
            morePopupWindow.isShowReport(true);
        }
        morePopupWindow.setActionListener(actionListener);
        // An empty cover URL hides spaceView. Otherwise the cover is loaded with Glide, and any
        // exception from that call is only printed.
        if (TextUtils.isEmpty(contentInfo.getCoverimg())) {

            spaceView.setVisibility(View.GONE);
        } else {
            spaceView.setVisibility(View.VISIBLE);
            try{
                Glide.with(ArticleActivity.this).load(contentInfo.getCoverimg()).into(coverImageView);

            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // addtime is in seconds and is scaled to milliseconds with a long multiplier. For example
        // 2,000,000,000 seconds times 1000L gives 2,000,000,000,000 ms without the int overflow
        // that multiplying by 1000 would cause.
        timeTextView.setText(DateUtil.formatRelative(contentInfo.getAddtime() * 1000L));
        //拼接样式、正文和脚本后加载到WebView
        try {
            // Order matters: the stylesheet and font-size block come first so they style the body,
            // and the script is appended after the HTML so that, when it runs during parsing, the
            // article elements above it already exist.
            String gg = getCss() + contentInfo.getHtml() + getJs();
            // With a null base URL the document has no real origin. Any link tapped in it still
            // reaches shouldOverrideUrlLoading, which handles every URL itself.
            mWebView.loadDataWithBaseURL(null, gg, "text/html", "UTF-8", null);
        } catch (IOException e) {
            // If an asset cannot be read, nothing is loaded into the WebView, so onPageFinished
            // does not run and the delayed reveal of the bottom panel never happens.
            e.printStackTrace();
        }

    }

    private void setTopTitle() {
        // Fills the header with the author's name and avatar. Both are then wired through goToCafe
        // to open MyCafeActivity for the author's uid.
        authorNameTextView.setText(contentInfo.getUserinfo().getUname());
      try{
          Glide.with(ArticleActivity.this).load(contentInfo.getUserinfo().getIcon()).into(authorHeadImageView);

      }catch (Exception e){
          e.printStackTrace();
      }
        goToCafe(authorNameTextView, contentInfo.getUserinfo().getUid());
        goToCafe(authorHeadImageView, contentInfo.getUserinfo().getUid());

    }

    private void setBottomView() {
        // Runs from the delayed task after the page has rendered, so the panel appears only once
        // the article is visible.
        bottomView.setVisibility(View.VISIBLE);
        // With comments above zero, the title bar shows the count compact-formatted by
        // NumberFormatUtil, while the section header shows the raw number. With zero, the title
        // count is hidden and the header keeps its layout text.
        if (contentInfo.getComments() > 0) {
            titleCommentTextView.setVisibility(View.VISIBLE);
            titleCommentTextView.setText(NumberFormatUtil.formatCount(contentInfo.getComments()));
            commentCountTextView.setText("评论( " + contentInfo.getComments() + " )");
        } else {
            titleCommentTextView.setVisibility(View.GONE);
        }
        // Only the liked state is painted here, in red. The unliked colors come from night or day,
        // which skip the heart when isLike is nonzero.
        if (contentInfo.getIsLike() > 0) {
            heartImageView.setImageResource(R.drawable.ic_heart_red);
            titleLikeImageView.setImageResource(R.drawable.ic_heart_red);
            heartView.setBackgroundResource(R.drawable.ic_frame_red);
            heartCountTextView.setTextColor(getResources().getColor(R.color.color_f28484));
        }
        // Likes above zero fill both counters. With zero, the title counter is hidden and the
        // bottom counter keeps its layout text.
        if (contentInfo.getLikes() > 0) {
            heartCountTextView.setText(contentInfo.getLikes() + "");
            titleLikeTextView.setVisibility(View.VISIBLE);
            titleLikeTextView.setText(NumberFormatUtil.formatCount(contentInfo.getLikes()));
        } else {
            titleLikeTextView.setVisibility(View.GONE);
        }
        // tingView is shown only when the article carries data with a non-empty title. Its author
        // line reads the uname from that data's own userinfo.
        if (contentInfo.getTingInfo() != null && !TextUtils.isEmpty(contentInfo.getTingInfo().getTitle())) {
            tingView.setVisibility(View.VISIBLE);
            tingAuthorTextView.setText("播: " + contentInfo.getTingInfo().getUserinfo().getUname());
            tingTitleTextView.setText(contentInfo.getTingInfo().getTitle());
        } else {
            tingView.setVisibility(View.GONE);
        }
        if (contentInfo.getCollInfo() != null && !TextUtils.isEmpty(contentInfo.getCollInfo().getName())) {
            favView.setVisibility(View.VISIBLE);
            favNameTextView.setText(contentInfo.getCollInfo().getName());
        } else {
            favView.setVisibility(View.GONE);
        }
        // The type row uses INVISIBLE rather than GONE, so it keeps its space in the layout when
        // the article has no type.
        if (contentInfo.getTodayInfo() != null && !TextUtils.isEmpty(contentInfo.getTodayInfo().getTypeName())) {
            typeView.setVisibility(View.VISIBLE);
            typeNameTextView.setText("查看所有" + contentInfo.getTodayInfo().getTypeName());
        } else {
            typeView.setVisibility(View.INVISIBLE);
        }

    }


    //定义WebViewClient，处理图片点击和页面内链接
    private WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Image taps arrive as the image URL followed by the marker. Splitting on the marker
            // keeps the part before it, so "a.jpg#ZennoViaPic" gives "a.jpg", and getCurrent turns
            // that into its index in the article's image list for ImageActivity.
            if (url.contains("#ZennoViaPic")) {
                LogUtil.log(TAG + "shouldOverrideUrlLoading", url);
                mWebView.stopLoading();
                Intent intent = new Intent(ArticleActivity.this, ImageActivity.class);
                intent.putExtra("position", getCurrent(url.split("#ZennoViaPic")[0]));
                intent.putExtra("image_list", (Serializable) contentInfo.getImages());
                NetworkUtils.startActivity(ArticleActivity.this, intent);
            } else {
                // Any other URL goes to SchemeRouter. Returning true in both branches means the
                // WebView never navigates away from the article itself.
                if (pushUtil == null) {
                    pushUtil = new SchemeRouter(ArticleActivity.this);
                }
                pushUtil.route(url);

            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The theme is applied here because the JavaScript in night and day changes the html
            // element, which only exists once the page is parsed.
            if (PreferenceUtils.getBoolean("com.zennovia.client.day.night.mode")) {
                night();
                LogUtil.log(TAG, "执行夜间模式");
            } else {
                day();
            }

            // After a 1000 ms delay this shows the guide if needed, enables tingView, fills the
            // bottom panel and ends loading. That call is what finishes loading in night mode,
            // where the success callback skipped it.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    initGuide();
                    tingView.setEnabled(true);
                    setBottomView();
                    loadSuccess();
                }
            }, 1000);

        }
    };

    //css
    private String getCss() throws IOException {
        //读取assets目录下的style.css
        StringBuilder sb = new StringBuilder();
        // Reads style.css line by line. readLine drops line terminators, so the stylesheet is
        // joined into one line.
        InputStream is = getAssets().open("style.css");
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        String line;
        while ((line = br.readLine()) != null) {
            sb.append(line);
        }
        br.close();


        // Appends a style block after the stylesheet, so at equal specificity its sizes win. With
        // no saved preferences this yields a body size of 17px and an h1 size of 20px for
        // .container.
        sb.append("<style type='text/css'>.container{font-size:").append(PreferenceUtils.getStringOrDefault("com.zennovia.client.body.font", "17px")).
                append(";}.container h1{font-size:").append(PreferenceUtils.getStringOrDefault("com.zennovia.client.title.font", "20px")).append(";}</style>");
        return sb.toString();
    }

    //js
    private String getJs() throws IOException {
        //读取assets目录下的article.js
        StringBuilder sb = new StringBuilder();
        // Reads article.js the same way, so the script text is also joined without newline
        // characters.
        InputStream is = getAssets().open("article.js");
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        String line;
        while ((line = br.readLine()) != null) {
            sb.append(line);
        }
        br.close();
        return sb.toString();
    }

    //夜间模式
    private void night() {
        // KITKAT is API 19. From there on evaluateJavascript runs the snippet directly, and older
        // versions run it through a javascript: URL. Both set the html class to Dark.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebView.evaluateJavascript("document.getElementsByTagName('html')[0].className='Dark';", null);
        } else {
            mWebView.loadUrl("javascript:document.getElementsByTagName('html')[0].className='Dark';");
        }

        bottomView.setBackgroundResource(R.color.color_3c3c3c);
        // The heart turns white only when the article is not liked, so a red liked heart survives
        // a theme switch.
        if (contentInfo.getIsLike() == 0) {
            heartImageView.setImageResource(R.drawable.ic_heart_white);
            heartCountTextView.setTextColor(getResources().getColor(R.color.color_ffffff));
        }
        shareImageView.setImageResource(R.drawable.ic_article_share_night);
        favImageView.setImageResource(R.drawable.ic_article_fav_night);
        tingView.setBackgroundResource(R.color.color_444444);
        commentView.setBackgroundResource(R.color.color_444444);
        firstCommentUserNameTextView.setTextColor(getResources().getColor(R.color.color_57ad68));
        secondCommentUserNameTextView.setTextColor(getResources().getColor(R.color.color_57ad68));
        firstCommentContentTextView.setTextColor(getResources().getColor(R.color.color_f1f1f1));
        secondCommentContentTextView.setTextColor(getResources().getColor(R.color.color_f1f1f1));
        firstRecommendTitleTextView.setTextColor(getResources().getColor(R.color.color_fbfbfb));
        secondRecommendTitleTextView.setTextColor(getResources().getColor(R.color.color_fbfbfb));
        firstRecommendContentTextView.setTextColor(getResources().getColor(R.color.color_f1f1f1));
        secondRecommendContentTextView.setTextColor(getResources().getColor(R.color.color_f1f1f1));
        commentCountTextView.setBackgroundColor(getResources().getColor(R.color.color_444444));
        recommendTextView.setBackgroundColor(getResources().getColor(R.color.color_444444));
        recommendTextView.setTextColor(getResources().getColor(R.color.color_f1f1f1));
        commentCountTextView.setTextColor(getResources().getColor(R.color.color_f1f1f1));
        firstCommentLineView.setBackgroundColor(getResources().getColor(R.color.color_7d252525));
        secondCommentLineView.setBackgroundColor(getResources().getColor(R.color.color_7d252525));
        firstRecommendLineView.setBackgroundColor(getResources().getColor(R.color.color_7d252525));
        secondRecommendLineView.setBackgroundColor(getResources().getColor(R.color.color_7d252525));

    }

    //正常模式 日间模式 白天模式
    private void day() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Mirrors night: the html class is cleared, and native views return to their light
            // colors.
            mWebView.evaluateJavascript("document.getElementsByTagName('html')[0].className='';", null);
        } else {
            mWebView.loadUrl("javascript:document.getElementsByTagName('html')[0].className='';");
        }

        bottomView.setBackgroundResource(R.color.color_fbfbfb);
        // As in night, a liked red heart is left untouched and only the unliked heart becomes
        // black.
        if (contentInfo.getIsLike() == 0) {
            heartImageView.setImageResource(R.drawable.ic_heart_black);
            heartCountTextView.setTextColor(getResources().getColor(R.color.color_000000));
        }
        shareImageView.setImageResource(R.drawable.ic_article_share_day);
        favImageView.setImageResource(R.drawable.ic_article_fav_day);
        tingView.setBackgroundResource(R.color.color_f1f1f1);
        commentView.setBackgroundResource(R.color.color_fbfbfb);
        firstCommentUserNameTextView.setTextColor(getResources().getColor(R.color.color_666666));
        secondCommentUserNameTextView.setTextColor(getResources().getColor(R.color.color_666666));
        firstCommentContentTextView.setTextColor(getResources().getColor(R.color.color_888888));
        secondCommentContentTextView.setTextColor(getResources().getColor(R.color.color_888888));
        firstRecommendTitleTextView.setTextColor(getResources().getColor(R.color.color_333333));
        secondRecommendTitleTextView.setTextColor(getResources().getColor(R.color.color_333333));
        firstRecommendContentTextView.setTextColor(getResources().getColor(R.color.color_333333));
        secondRecommendContentTextView.setTextColor(getResources().getColor(R.color.color_333333));
        commentCountTextView.setBackgroundColor(getResources().getColor(R.color.color_f1f1f1));
        recommendTextView.setBackgroundColor(getResources().getColor(R.color.color_f1f1f1));
        recommendTextView.setTextColor(getResources().getColor(R.color.color_666666));
        commentCountTextView.setTextColor(getResources().getColor(R.color.color_666666));
        firstCommentLineView.setBackgroundColor(getResources().getColor(R.color.color_e1e1e1));
        secondCommentLineView.setBackgroundColor(getResources().getColor(R.color.color_e1e1e1));
        firstRecommendLineView.setBackgroundColor(getResources().getColor(R.color.color_e1e1e1));
        secondRecommendLineView.setBackgroundColor(getResources().getColor(R.color.color_e1e1e1));


    }

    //文字大小监听
    private FontPopupWindow.FontListener fontListener = new FontPopupWindow.FontListener() {
        @Override
        public void setFontSize(String bodySize, String titleSize) {
            // Builds a script that sets the inline font size of the first .container element and
            // of its first h1. Inline styles override the sizes from getCss without reloading the
            // page.
            String gg = "var article=document.getElementsByClassName('container')[0];" +
                    "article.style['font-size']='" + bodySize + "';" +
                    "article.getElementsByTagName('h1').item(0).style['font-size']='" + titleSize + "';";
            // 19 is the same KITKAT cutoff that night and day use for evaluateJavascript.
            if (Build.VERSION.SDK_INT >= 19) {
                mWebView.evaluateJavascript(gg, null);
            } else {
                mWebView.loadUrl("javascript:" + gg);

            }
        }

        @Override
        public void day() {
            // Lets the font popup switch the theme at once, through the same methods that
            // onPageFinished calls.
            ArticleActivity.this.day();
        }

        @Override
        public void night() {
            ArticleActivity.this.night();
        }
    };


    private void getHotComment() {
        // Asks for page 1 with two entries and isAll set to 0, which matches the two comment rows
        // on the screen.
        RequestParams params = new RequestParams();
        params.put("contentid", contentId);
        params.put("pageNum", 1);
        params.put("pageSize", 2);
        params.put("isAll", 0);
        NetworkUtils.checkNetwork();
        ApiClient.request("http://api5.reader.example/version5.0/comment/listOfHot.php", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultInfo info = JSON.parseObject(responseString, ResultInfo.class);
                    if (info.isSuccess()) {
                        List<CommentInfo> infoList = JSON.parseArray(info.getData(), CommentInfo.class);
                        // The first row is filled from index 0, with the timestamp converted from
                        // seconds to milliseconds and the avatar wired to goToCafe for that
                        // commenter's uid.
                        if (infoList != null && infoList.size() > 0) {
                            firstCommentContentTextView.setText(infoList.get(0).getContent());
                            firstCommentUserNameTextView.setText(infoList.get(0).getUserinfo().getUname());
                            Glide.with(ArticleActivity.this).load(infoList.get(0).getUserinfo().getIcon()).into(firstCommentHeadImageView);
                            firstCommentTimeTextView.setText(DateUtil.formatRelative(infoList.get(0).getAddtime()*1000L));
                            firstCommentGoodCountTextView.setText(infoList.get(0).getGoods() + "");
                            goToCafe(firstCommentHeadImageView, infoList.get(0).getUserinfo().getUid());

                            // The second row is shown only when at least two comments came back,
                            // and it is hidden otherwise. An empty or null list hides the whole
                            // comment section.
                            if (infoList.size() > 1) {
                                secondCommentView.setVisibility(View.VISIBLE);
                                secondCommentContentTextView.setText(infoList.get(1).getContent());
                                secondCommentUserNameTextView.setText(infoList.get(1).getUserinfo().getUname());
                                Glide.with(ArticleActivity.this).load(infoList.get(1).getUserinfo().getIcon()).into(secondCommentHeadImageView);
                                secondCommentTimeTextView.setText(DateUtil.formatRelative(infoList.get(1).getAddtime()*1000L));
                                secondCommentGoodCountTextView.setText(infoList.get(1).getGoods() + "");
                                goToCafe(secondCommentHeadImageView, infoList.get(1).getUserinfo().getUid());
                            } else {
                                secondCommentView.setVisibility(View.GONE);
                            }
                        } else {
                            commentView.setVisibility(View.GONE);
                        }
                    } else {
                        // A server error shows its message but leaves the comment section as it
                        // is. Request failures are ignored entirely.
                        ToastUtils.show(ArticleActivity.this, info.getErrorMsg());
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

    private void getRecommendArticle() {
        RequestParams params = new RequestParams();
        // Asks for two articles and passes the current id as notinId. The result is kept in
        // contentInfos for the click handlers.
        params.put("pageSize", 2);
        params.put("notinId", contentId);

        NetworkUtils.checkNetwork();
        ApiClient.request("http://api5.reader.example/version5.0/article/randomRecommend.php", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultInfo info = JSON.parseObject(responseString, ResultInfo.class);
                    if (info.isSuccess()) {
                        contentInfos = JSON.parseArray(info.getData(), ContentInfo.class);
                        if (contentInfos != null && contentInfos.size() > 0) {
                            firstRecommendTitleTextView.setText(contentInfos.get(0).getTitle());
                            firstRecommendContentTextView.setText(contentInfos.get(0).getText());
                            // The line shows minutes and views, so 5 minutes and 120 views give "5
                            // min read/ 阅读 : 120". The second row is filled only when a second
                            // article came back, but it is not hidden otherwise.
                            firstRecommendTimeTextView.setText(contentInfos.get(0).getMinutes() + " min read/ 阅读 : " + contentInfos.get(0).getViews());
                            if (contentInfos.size() > 1) {
                                secondRecommendContentTextView.setText(contentInfos.get(1).getText());
                                secondRecommendTitleTextView.setText(contentInfos.get(1).getTitle());
                                secondRecommendTimeTextView.setText(contentInfos.get(1).getMinutes() + " min read/ 阅读 : " + contentInfos.get(1).getViews());
                            }
                        }
                    } else {
                        ToastUtils.show(ArticleActivity.this, info.getErrorMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    // 点赞 / 取消点赞
    private void doLike() {
        // Likes require login, so a visitor gets the not-logged-in dialog and no request is made.
        if (!GlobalApp.mApp.isLogin()) {
            DialogUtil.showNotLoginDialog(ArticleActivity.this);
        } else {
            RequestParams params = new RequestParams();
            NetworkUtils.checkNetwork();
            params.put("contentid", contentId);
            // The current isLike picks the endpoint: a nonzero value removes the like and zero
            // adds one.
            ApiClient.request(contentInfo.getIsLike() > 0 ? "https://api5.reader.example/version5.0/like/del.php" : "https://api5.reader.example/version5.0/like/add.php", params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    try {
                        ResultInfo info = JSON.parseObject(responseString, ResultInfo.class);
                        if (info.isSuccess()) {
                            // The branch reads isLike again to know which request just succeeded.
                            // For example, with 10 likes and isLike 1, a successful removal leaves
                            // 9 likes and isLike 0. The UI changes only after success, and
                            // failures leave everything as it was.
                            if (contentInfo.getIsLike() > 0) {
                                // On removal the heart color follows the saved night-mode flag:
                                // gray with white text at night, black in the day.
                                if (PreferenceUtils.getBoolean("com.zennovia.client.day.night.mode")) {
                                    heartImageView.setImageResource(R.drawable.ic_heart_gray);
                                    heartCountTextView.setTextColor(getResources().getColor(R.color.color_ffffff));
                                } else {
                                    heartImageView.setImageResource(R.drawable.ic_heart_black);
                                    heartCountTextView.setTextColor(getResources().getColor(R.color.color_000000));
                                }
                                titleLikeImageView.setImageResource(R.drawable.ic_like_me);
                                contentInfo.setLikes(contentInfo.getLikes() - 1);
                                titleLikeTextView.setText(String.valueOf(contentInfo.getLikes()));
                                heartCountTextView.setText(contentInfo.getLikes() + "");
                                heartView.setBackgroundResource(R.drawable.ic_frame_gary);
                                contentInfo.setIsLike(0);
                            } else {
                                heartImageView.setImageResource(R.drawable.ic_heart_red);
                                titleLikeImageView.setImageResource(R.drawable.ic_heart_red);
                                heartView.setBackgroundResource(R.drawable.ic_frame_red);
                                heartCountTextView.setTextColor(getResources().getColor(R.color.color_f28484));
                                // On adding, the count goes up by one and the title counter is
                                // made visible, since setBottomView hides it when the count was
                                // zero.
                                contentInfo.setLikes(contentInfo.getLikes() + 1);
                                titleLikeTextView.setText(String.valueOf(contentInfo.getLikes()));
                                titleLikeTextView.setVisibility(View.VISIBLE);
                                heartCountTextView.setText(contentInfo.getLikes() + "");
                                contentInfo.setIsLike(1);
                            }
                        } else {
                            ToastUtils.show(ArticleActivity.this, info.getErrorMsg());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }


    private void initConfirmDialog() {
        // The dialog is built on the first call only. Later calls reuse it, together with its text
        // and callback.
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog(ArticleActivity.this);
            confirmDialog.setLogoImage(R.drawable.ic_recommend_logo);
            confirmDialog.showTitleTextView(true);
            confirmDialog.setTitle("送它上首页");
            confirmDialog.setContent("行使瞻用户特权，可以将优质的内容推荐到首页，确认将该条内容推荐到首页吗");
            confirmDialog.setCallBack(confirmCallBack);
        }
        confirmDialog.show();
    }

    private ConfirmDialog.ConfirmCallBack confirmCallBack = new ConfirmDialog.ConfirmCallBack() {
        @Override
        public void sure() {

            // Confirming sends the recommendation. cancel does nothing.
            recommend();
        }

        @Override
        public void cancel() {

        }
    };

    private void getUserInfo() {
        //判断是否登录
        if (GlobalApp.mApp.isLogin()) {
            RequestParams params = new RequestParams();
            params.put("uid", GlobalApp.mApp.getUserInfo().getUid());
            params.put("isDetail", 1);
            ApiClient.request("http://api5.reader.example/version5.0/user/info.php", params, new TextHttpResponseHandler() {

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    try {

                        ResultInfo info = JSON.parseObject(responseString, ResultInfo.class);
                        if (info.isSuccess()) {

                            UserInfo userInfo = JSON.parseObject(info.getData(), UserInfo.class);
                            if (userInfo.isReviewer()) {
                                titleRecommendView.setVisibility(View.VISIBLE);
                            }

                        } else {
                            ToastUtils.show(ArticleActivity.this, "系统异常");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            });
        }

    }

    private void recommend() {
        RequestParams params = new RequestParams();

        // Sends the content type, the article id and the current user's uid as the recommender.
        // Only a server error is reported to the user, and success is silent.
        params.put("type", "article");
        params.put("contentid", contentId);
        params.put("recommendby", GlobalApp.mApp.getUserInfo().getUid());
        ApiClient.request("http://api5.reader.example/version5.0/userRecommend/add.php", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultInfo info = JSON.parseObject(responseString, ResultInfo.class);
                    if (!info.isSuccess()) {
                        ToastUtils.show(ArticleActivity.this, info.getErrorMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    private MorePopupWindow.ActionListener actionListener = new MorePopupWindow.ActionListener() {
        @Override
        public void font() {
            // Closes the more popup before showing the font popup, anchored to bottomView.
            morePopupWindow.close();
            fontPopupWindow.show(bottomView);
        }

        @Override
        public void download() {
        }

        @Override
        public void link() {
            // Copies the share URL, not the page's own URL, and confirms with a toast.
            if (contentInfo != null) {
                morePopupWindow.close();
                NetworkUtils.copyToClipboard(contentInfo.getShareInfo().getUrl());
                ToastUtils.show(ArticleActivity.this, "链接已复制到粘贴板");
            }
        }

        @Override
        public void fav() {
            if (!TextUtils.isEmpty(contentId)) {
                morePopupWindow.dismiss();
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("contentId", contentId);
                // Uses the navbar analytics event name, which tells this entry apart from the
                // bottom fav button's event.
                AnalyticsUtil.trackEvent("pk4_read_info_collection_navbar", hashMap);
                Intent intent = new Intent(ArticleActivity.this, AddCollInfoActivity.class);
                intent.putExtra("extra_id", contentId);
                intent.putExtra("extra_title", contentInfo.getShareInfo().getTitle());
                startActivity(intent);
            }
        }

        @Override
        public void report() {
            // The report is sent only after the user confirms the dialog.
            morePopupWindow.dismiss();
            DialogUtil.showConfirmDialog(ArticleActivity.this, "你确定要举报么?", new DialogUtil.ConfirmListener() {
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
        public void edit() {
            Intent intent = new Intent(ArticleActivity.this, WriteActivity.class);
            // Opens the editor with extra_type 3 and the current content id. This entry is shown
            // only to the article's author, as decided in setData.
            intent.putExtra("extra_type", 3);
            intent.putExtra("extra_content_id", contentId);
            startActivity(intent);
        }

        @Override
        public void del() {
            morePopupWindow.close();
            // The article is deleted only after the confirmation dialog is accepted.
            DialogUtil.showConfirmDialog(ArticleActivity.this, "你确定要删除么?", new DialogUtil.ConfirmListener() {
                @Override
                public void sure() {
                    doDel();
                }

                @Override
                public void cancel() {

                }
            });
        }
    };

    private void follow() {
        if (!GlobalApp.mApp.isLogin()) {
            DialogUtil.showNotLoginDialog(ArticleActivity.this);
        } else {
            RequestParams params = new RequestParams();
            NetworkUtils.checkNetwork();
            // The follow endpoint is the default. States 1 and 2 switch to unfollow, and every
            // other state also records the follow analytics event with the author's uid and auth
            // value.
            String url = "http://api5.reader.example/version5.0/attention/follow.php";
            params.put("uid", contentInfo.getUserinfo().getUid());
            switch (followState) {
                case 1:
                case 2:
                    url = "http://api5.reader.example/version5.0/attention/unfollow.php";
                    break;
                default:
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("uid", contentInfo.getUserinfo().getUid());
                    hashMap.put("author", contentInfo.getUserinfo().getAuth());
                    AnalyticsUtil.trackEvent("pk4_read_info_follow", hashMap);
                    break;
            }
            ApiClient.request(url, params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {

                    ResultInfo info = JSON.parseObject(responseString, ResultInfo.class);
                    if (info.isSuccess()) {
                        // On success each state flips to its partner: 0 and 1 swap, and 2 and 3
                        // swap. For example, a mutual follow (2) that is unfollowed becomes 3 and
                        // shows the plain icon. Following again becomes 2, and the mutual icon
                        // returns.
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
                        // The icon is drawn from the new state, using the same mapping as
                        // getIsFollow.
                        switch (followState) {
                            case 0:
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
                        ToastUtils.show(ArticleActivity.this, info.getErrorMsg());
                    }
                }
            });
        }

    }

    private void getIsFollow() {
        RequestParams params = new RequestParams();
        params.put("uid", contentInfo.getUserinfo().getUid());
        // Asks about the author's uid. The data is parsed as a map from uid to state and looked up
        // by that same uid.
        ApiClient.request("http://api5.reader.example/version5.0/attention/isFollowed.php", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultInfo info = JSON.parseObject(responseString, ResultInfo.class);
                    if (info.isSuccess()) {
                        Map<String, Integer> followMap;
                        followMap = JSON.parseObject(info.getData(), new TypeReference<Map<String, Integer>>() {

                        });
                        int state = followMap.get(contentInfo.getUserinfo().getUid());
                        followState = state;
                        LogUtil.d(TAG, "followState:" + state);
                        LogUtil.d(TAG, JSON.toJSONString(followMap));
                        // States 0 and 3 show the follow icon, 1 shows followed and 2 shows
                        // mutual. Any other value stays in followState but leaves the icon
                        // unchanged.
                        switch (state) {
                            case 0:
                            case 3:
                                followImageView.setImageResource(R.drawable.ic_follow);
                                break;
                            case 1:
                                followImageView.setImageResource(R.drawable.ic_followed);

                                break;
                            case 2:
                                followImageView.setImageResource(R.drawable.ic_follow_each_other);
                                break;
                            default:
                                break;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    private void doDel() {
        // Shows a progress dialog before the request. onFinish runs after either success or
        // failure and dismisses it.
        ProgressDialogUtil.show(this);
        RequestParams params = new RequestParams();
        params.put("id", contentId);
        NetworkUtils.checkNetwork();
        ApiClient.request("http://api5.reader.example/version5.0/article/del.php", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                ResultInfo info = JSON.parseObject(responseString, ResultInfo.class);
                // After a successful delete the screen closes, since the article no longer exists.
                if (info.isSuccess()) {
                    ToastUtils.show(ArticleActivity.this, "操作成功");
                    finish();
                } else {
                    ToastUtils.show(ArticleActivity.this, info.getErrorMsg());
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                ProgressDialogUtil.dismiss();
            }
        });
    }


    private void doReport() {
        RequestParams params = new RequestParams();
        params.put("contentid", contentId);
        // Reports this article with type 0. Success and server errors are each shown as a toast.
        params.put("type", 0);
        NetworkUtils.checkNetwork();
        ApiClient.request("http://api5.reader.example/version5.0/pub/report.php", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultInfo info = JSON.parseObject(responseString, ResultInfo.class);
                    if (info.isSuccess()) {
                        ToastUtils.show(ArticleActivity.this, "举报成功");
                    } else {
                        ToastUtils.show(ArticleActivity.this, info.getErrorMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private int getCurrent(String url) {
        if (contentInfo.getImages() != null) {
            // indexOf gives the image's position in the list, or -1 when the URL is not in it.
            // Without an image list the viewer opens at position 0.
            return contentInfo.getImages().indexOf(url);
        } else {
            return 0;
        }
    }

    /**
     * Replaces any existing click listener on the view. The final authorId is captured, so each
     * view opens the author's page for the uid it was given.
     */
    private void goToCafe(View view, final String authorId) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ArticleActivity.this, MyCafeActivity.class);
                intent.putExtra("extra_id", authorId);
                startActivity(intent);
            }
        });
    }


}
