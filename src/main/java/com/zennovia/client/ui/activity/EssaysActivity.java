/*
 * Shows one collection as a web page in a WebView and turns taps on links inside that page into
 * native screens or audio playback. progressLogic registers an update receiver, reads the
 * collection id and optional password from the intent, starts four HTTP requests and loads the
 * page. The requests fill shared fields: collInfo, mContentInfos and mTingInfos, mOnlineSongs, and
 * the reviewer-only recommend button. The title bar click handlers and the WebViewClient read
 * these fields, and the responses may still be pending, so several of them check for null first.
 * An update broadcast fetches collInfo again, and the receiver is unregistered in onDestroy.
 */
package com.zennovia.client.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zennovia.client.R;
import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.model.CollInfo;
import com.zennovia.client.model.ContentInfo;
import com.zennovia.client.model.OnlineSong;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.model.ShareInfo;
import com.zennovia.client.model.TingInfo;
import com.zennovia.client.model.UserInfo;
import com.zennovia.client.player.PlayList;
import com.zennovia.client.player.PlayerService;
import com.zennovia.client.player.SongQueue;
import com.zennovia.client.ui.dialog.CatalogDialog;
import com.zennovia.client.ui.dialog.ConfirmDialog;
import com.zennovia.client.ui.dialog.WriteDialog;
import com.zennovia.client.ui.popupwindow.SharePopupWindow;
import com.zennovia.client.utils.DialogUtil;
import com.zennovia.client.utils.NetworkUtils;
import com.zennovia.client.utils.LogUtil;
import com.zennovia.client.utils.NumberFormatUtil;
import com.zennovia.client.utils.PreferenceUtils;
import com.zennovia.client.utils.ToastUtils;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

public class EssaysActivity extends BaseActivity {
    /**
     * Intent extra key for the collection id; getIntentData reads it, and when it is empty none of
     * the data requests is made.
     */
    public static final String EXTRA_ID = "extra_id";
    /**
     * Intent extra key for an optional password; it is sent with the collection info request only
     * when it is non-empty.
     */
    public static final String EXTRA_PASSWORD = "extra_password";
    private static final String TAG = EssaysActivity.class.getSimpleName();
    private ConfirmDialog confirmDialog;
    private View backView;
    private View setView;
    private TextView contributeTextView;
    private View commentView;
    private TextView commentTextView;
    private ImageView shareImageView;
    private WriteDialog writeDialog;
    private ImageView catalogImageView;
    private Handler mHandler;
    /**
     * Id of the signed-in user, or "-1" when there is none; it is only placed in the page URL.
     */
    private String uid;
    private String collId;
    private String password;
    private WebView essayListWebView;
    private UpdateEssayBroadcastReceiver updateEssayBroadcastReceiver;
    private ImageView subscriptionImageView;
    private ImageView writeImageView;
    private ImageView titleRecommendImageView;
    /**
     * Audio items in the order the server listed them, built from mContentInfos by getTingList; an
     * index into this list is the play position given to PlayList.
     */
    private List<TingInfo> mTingInfos;
    /**
     * Songs built by getMusicList; they go to SongQueue when a music link is tapped, and the field
     * stays null until that request succeeds.
     */
    private List<OnlineSong> mOnlineSongs;
    /**
     * Raw content rows from the ting list request; getTingList copies each row's TingInfo into
     * mTingInfos.
     */
    private List<ContentInfo> mContentInfos;
    /**
     * Collection details set by getCollInfo; null until the first successful response, which is
     * why the handlers that need it check for null. doSubscription changes its subscribed flag
     * locally after each successful call.
     */
    private CollInfo collInfo;
    /**
     * Sends each page link to a native screen by the last two path segments of the url: the last
     * one is an id and the one before it is a type.
     */
    private WebViewClient myWebViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Example: a url ending in "/article/42" gives id "42" and type "article". The url
            // must contain at least one '/', so that ss.length - 2 is a valid index.
            String[] ss = url.split("/");
            final String id = ss[ss.length - 1];
            String type = ss[ss.length - 2];
            Intent intent = new Intent();
            // Article, music and timeline links all open FeedDetailActivity with the id and type.
            // Returning true stops the WebView from loading the url itself.
            if (type.equals("article")) {
                intent.setClass(EssaysActivity.this, FeedDetailActivity.class);
                intent.putExtra("extra_id", id);
                intent.putExtra("extra_type", type);
                startActivity(intent);
                return true;
            }

            if (type.equals("music")) {
                // The whole song list goes into the shared SongQueue before the detail screen
                // starts. If the music request has not succeeded yet, mOnlineSongs is still null
                // here.
                SongQueue songQueue = SongQueue.getInstance();
                songQueue.setSongs(mOnlineSongs);
                intent.setClass(EssaysActivity.this, FeedDetailActivity.class);
                intent.putExtra("extra_id", id);
                intent.putExtra("extra_type", type);
                startActivity(intent);
                return true;
            }

            if (type.equals("timeline")) {
                intent.setClass(EssaysActivity.this, FeedDetailActivity.class);
                intent.putExtra("extra_id", id);
                intent.putExtra("extra_type", "timeline");
                startActivity(intent);
                return true;
            }

            // Playback is set up on a new thread and the method returns true at once, so the
            // WebView never loads a ting url, even when no matching item is found.
            if (type.equals("ting")) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // getCurrentPosition returns -1 when the id is not in mTingInfos (or the
                        // list is not loaded yet); then nothing is played.
                        int position = getCurrentPosition(id);
                        if (position < 0) {
                            return;
                        }
                        // The full list is set before playAt, so the position found by
                        // getCurrentPosition indexes the same list that is played.
                        PlayList.getInstance().setList(mTingInfos);
                        PlayList.getInstance().playAt(position);
                        Intent service = new Intent(EssaysActivity.this, PlayerService.class);
                        service.setAction("com.zennovia.player.start");
                        startService(service);
                        // Reuses the intent created above, which carries no extras, to open the
                        // player screen after the service has been started.
                        intent.setClass(EssaysActivity.this, PlayerActivity.class);
                        startActivity(intent);
                    }
                }).start();
                return true;
            }

            // User links open the profile screen, with the id passed as the user id.
            if (type.equals("user")) {
                intent.setClass(EssaysActivity.this, MyCafeActivity.class);
                intent.putExtra("extra_id", id);
                startActivity(intent);
                return true;
            }

            // Any other type returns false, and the WebView loads the url normally.
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // 页面加载完成后延迟切换为加载成功状态
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // Runs on mHandler, which initView creates; onPageFinished can fire once for
                    // each page that loads, so this can run more than once.
                    loadSuccess();
                }
            }, 1000);
        }
    };

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_essays;
    }

    @Override
    protected void initView() {
        // Created before anything else, because the WebViewClient posts its delayed success
        // callback through this handler.
        mHandler = new Handler();
        this.initLoading();
        backView = findViewById(R.id.title_bar_back_imageView);
        setView = findViewById(R.id.title_bar_set_view);
        contributeTextView = (TextView) findViewById(R.id.title_bar_contribute);
        commentView = findViewById(R.id.title_bar_comment_view);
        commentTextView = (TextView) findViewById(R.id.title_bar_comment_count_tx);
        essayListWebView = (WebView) findViewById(R.id.essays_webView);
        titleRecommendImageView = (ImageView) findViewById(R.id.title_bar_recommend_img);
        writeImageView = (ImageView) findViewById(R.id.essays_write_img);

        essayListWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);//支持通过JS打开新窗口
        essayListWebView.getSettings().setLoadWithOverviewMode(true);//将内容缩放到适合webView的大小
        essayListWebView.getSettings().setJavaScriptEnabled(true);
        essayListWebView.setWebViewClient(myWebViewClient);

        // Mixed content mode exists only from API 21 on, hence the version check. It lets an https
        // page load http resources.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            WebSettings webSettings = essayListWebView.getSettings();
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // The cache mode is chosen once, at setup. When online, the page is always fetched fresh;
        // when offline, only the WebView cache is read, so a page that was never cached does not
        // load.
        if (NetworkUtils.isNetworkConnected(this)
                ) {
            essayListWebView.getSettings().setCacheMode(
                    WebSettings.LOAD_NO_CACHE);
        } else {
            essayListWebView.getSettings().setCacheMode(
                    WebSettings.LOAD_CACHE_ONLY);
        }

        catalogImageView = (ImageView) findViewById(R.id.title_bar_catalog);
        subscriptionImageView = (ImageView) findViewById(R.id.title_bar_subscription);
        shareImageView = (ImageView) findViewById(R.id.title_bar_share_view);
        // One WriteDialog is reused for every tap; its collection id is set right before each
        // show.
        writeDialog = new WriteDialog(this);
    }

    /**
     * Registers at most once: the null check keeps a repeated call from adding a second receiver.
     */
    private void registerUpdateEssayBroadcast() {
        if (updateEssayBroadcastReceiver == null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.zennovia.update.essay");
            updateEssayBroadcastReceiver = new UpdateEssayBroadcastReceiver();
            registerReceiver(updateEssayBroadcastReceiver, intentFilter);
        }
    }

    @Override
    protected void setListener() {
        backView.setOnClickListener(this);
        subscriptionImageView.setOnClickListener(this);
        setView.setOnClickListener(this);
        contributeTextView.setOnClickListener(this);
        commentView.setOnClickListener(this);
        catalogImageView.setOnClickListener(this);
        shareImageView.setOnClickListener(this);
        writeImageView.setOnClickListener(this);
        titleRecommendImageView.setOnClickListener(this);
    }

    @Override
    protected void progressLogic() {
        // The receiver is registered before the data requests start, so an update broadcast that
        // arrives during loading also triggers a new getCollInfo.
        this.registerUpdateEssayBroadcast();
        this.getIntentData();
        // Falls back to "-1" when no user is stored or the stored uid is empty.
        uid = GlobalApp.mApp.getUserInfo() != null
                && !TextUtils.isEmpty(GlobalApp.mApp.getUserInfo().getUid()) ? GlobalApp.mApp.getUserInfo()
                .getUid() : "-1";

        // The stored night-mode boolean is sent to the page as "1" or "0".
        String nightMode = PreferenceUtils.getBoolean("com.zennovia.client.day.night.mode") ? "1" : "0";

        // Example: collId "7" in day mode with no user gives the query values id 7, night 0 and
        // uid -1, followed by a route after '#' that names collection 7.
        essayListWebView.loadUrl("https://api.app.example/version5.0/h5/collection.php?id=" + collId + "&&night=" + nightMode + "&&uid=" + uid + "#!/collection/"
                + collId);
    }

    @Override
    protected void onClickEvent(View v) {
        // Each case handles one button. The cases that need collection data stop early while
        // collInfo is still null.
        switch (v.getId()) {
            case R.id.title_bar_back_imageView:
                finish();
                break;
            case R.id.title_bar_subscription:// 订阅按钮
                doSubscription();
                break;

            case R.id.title_bar_set_view:// 编辑
                // Passes the whole CollInfo to the editor; getCollInfo makes this button visible
                // only to the collection's owner.
                Intent essaysContentIntent = new Intent(this,
                        AddEssaysActivity.class);
                essaysContentIntent.putExtra("extra_coll_info", collInfo);
                startActivity(essaysContentIntent);
                break;

            case R.id.title_bar_catalog://目录

                // mTingInfos is still null here if the ting list has not loaded or came back
                // empty.
                CatalogDialog catalogDialog = new CatalogDialog(this, collId, mTingInfos);
                catalogDialog.show();

                break;

            case R.id.title_bar_comment_view://评论
                if (collInfo == null) {
                    break;
                }
                // Comments are looked up by collection id, and the owner's id is passed as the
                // author.
                Intent intent = new Intent(this, CommentActivity.class);
                intent.putExtra("extra_id", collId);
                intent.putExtra("extra_author_id", collInfo.getUserinfo().getUid());
                startActivity(intent);
                break;
            case R.id.title_bar_recommend_img://推荐

                // getUserInfo shows this button only to reviewers; confirming the dialog calls
                // recommend through confirmCallBack.
                initConfirmDialog();

                break;

            case R.id.title_bar_share_view:// 分享
                if (collInfo == null) {
                    break;
                }

                // Sharing needs share info from the server; when there is none, the tap does
                // nothing.
                ShareInfo shareInfo = collInfo.getShareInfo();
                if (shareInfo != null) {
                    new SharePopupWindow(this, shareInfo.getText(), shareInfo.getUrl(), shareInfo.getPic(), shareInfo.getTitle(), null, null, shareInfo.getShareId()).show(v);
                }
                break;
            case R.id.title_bar_contribute:// 我要投稿

                // A logged-out user gets a login prompt instead. Here return and break both end
                // the handler.
                if (!GlobalApp.mApp.isLogin()) {
                    DialogUtil.showNotLoginDialog(this);
                    return;
                }

                // Owners cannot contribute to their own collection, so the tap is ignored when the
                // ids match or when the info has not loaded yet.
                if (collInfo == null || collInfo.getUserinfo().getUid().equals(GlobalApp.mApp.getUserInfo().getUid())) {
                    return;
                }

                startActivity(new Intent(this, ContributeClassifyActivity.class).putExtra("extra_id", collId));
                break;
            case R.id.essays_write_img:

                // The id is set before each show, so the dialog always targets this collection.
                writeDialog.setCollId(collId);
                writeDialog.show();

                break;
            // Opens the owner's profile, but only after collInfo has loaded.
            case R.id.essays_header_img:
                if (collInfo != null) {
                    Intent intentNameHeader = new Intent(this, MyCafeActivity.class);
                    intentNameHeader.putExtra("extra_id", collInfo.getUserinfo().getUid());
                    startActivity(intentNameHeader);
                }
                break;
        }
    }

    /**
     * 获取传入的参数
     */
    private void getIntentData() {
        // Either extra may be null; the password is optional.
        collId = getIntent().getStringExtra(EXTRA_ID);
        password = getIntent().getStringExtra(EXTRA_PASSWORD);

        // The four requests are started one after another without waiting, and their responses may
        // arrive in any order. Each one writes its own field, and only the ting list request goes
        // on to a second step.
        if (!TextUtils.isEmpty(collId)) {
            getCollInfo();
            getTingContentList();
            getUserInfo();
            getMusicList();
        }
    }

    /**
     * Fetches the collection's audio content rows, stores them in mContentInfos and, when there
     * are any, builds mTingInfos from them. A failed request changes nothing and shows nothing.
     */
    private void getTingContentList() {
        RequestParams params = new RequestParams();
        params.put("collid", collId);
        String url = "https://api.app.example/version5.0/contain/listTingByCollid.php";
        ApiClient.request(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String s, Throwable throwable) {

            }

            @Override
            public void onSuccess(int statusCode, Header[]
                    headers, String s) {
                try {

                    // A body that cannot be parsed lands in the catch below and leaves the lists
                    // as they were.
                    ResultInfo result = JSON.parseObject(s, ResultInfo.class);
                    if (result.isSuccess()) {// 成功

                        mContentInfos = JSON.parseArray(result.getData(), ContentInfo.class);

                        // An empty result leaves mTingInfos untouched, so a ting link then finds
                        // no position and plays nothing.
                        if (mContentInfos == null || mContentInfos.size() == 0) {
                            return;
                        }

                        getTingList();
                    } else {
                        ToastUtils.showToast(EssaysActivity.this, result.getErrorMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds mOnlineSongs by pairing each content id with its song id. Each successful response
     * replaces the list, and the new list is empty when the server returns no rows.
     */
    private void getMusicList() {
        RequestParams params = new RequestParams();
        params.put("collid", collId);
        String url = "https://api.app.example/version5.0/contain/listMusicByCollid.php";
        ApiClient.request(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String s, Throwable throwable) {

            }

            @Override
            public void onSuccess(int statusCode, Header[]
                    headers, String s) {
                try {

                    ResultInfo result = JSON.parseObject(s, ResultInfo.class);
                    LogUtil.info(TAG, s);
                    if (result.isSuccess()) {// 成功

                        List<ContentInfo> musicOnlines = JSON.parseArray(result.getData(), ContentInfo.class);
                        mOnlineSongs = new ArrayList<>();
                        if (musicOnlines != null && musicOnlines.size() > 0) {
                            for (int i = 0; i < musicOnlines.size(); i++) {
                                OnlineSong ol = new OnlineSong();
                                ol.setContentId(musicOnlines.get(i).getId());
                                // Long.valueOf throws on a missing or non-numeric song id. The
                                // catch then leaves mOnlineSongs partly filled, because the field
                                // has already been replaced with the new list.
                                ol.setSongId(Long.valueOf(musicOnlines.get(i).getSongid()));
                                mOnlineSongs.add(ol);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取数据
     */
    private void getCollInfo() {
        // The update receiver also calls this, so it can run many times; each run overwrites
        // collInfo and sets the button visibility again.
        NetworkUtils.showLoading();
        RequestParams params = new RequestParams();
        params.put("id", collId);
        // The password is sent only when one was supplied; otherwise only the id goes out.
        if (!TextUtils.isEmpty(password)) {
            params.put("password", password);
        }
        String url = "https://api.app.example/version5.0/collection/info.php";
        ApiClient.request(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String s,
                                   Throwable throwable) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String s) {
                try {

                    ResultInfo result = JSON.parseObject(s, ResultInfo.class);
                    if (result.isSuccess()) {// 成功

                        collInfo = JSON.parseObject(result.getData(), CollInfo.class);
                        if (collInfo != null) {
                            // A count of zero leaves the comment label showing whatever text it
                            // already had.
                            if (collInfo.getComments() > 0) {
                                commentTextView.setText(NumberFormatUtil.formatCount(collInfo.getComments()));
                            }
                            // 设置订阅按钮
                            if (GlobalApp.mApp.getUserInfo() != null
                                    && collInfo.getUserinfo().getUid().equals(GlobalApp.mApp.getUserInfo().getUid())) {
                                // Owners get the edit button in place of the subscribe button.
                                setView.setVisibility(View.VISIBLE);
                                subscriptionImageView.setVisibility(View.GONE);
                            } else {
                                setView.setVisibility(View.GONE);
                                subscriptionImageView.setVisibility(View.VISIBLE);
                                // An isSubscribed value of 1 picks the already-subscribed icon;
                                // any other value shows the subscribe icon.
                                subscriptionImageView.setImageResource(collInfo.getIsSubscribed() == 1 ? R.drawable.ic_subscription_already_essays
                                        : R.drawable.ic_subscription_essays);
                            }

                            // This test also requires login, and TextUtils.equals allows null ids,
                            // so only the logged-in owner sees the write button.
                            if (GlobalApp.mApp.isLogin() && TextUtils.equals(collInfo.getUserinfo().getUid(), GlobalApp.mApp.getUserInfo().getUid())) {
                                writeImageView.setVisibility(View.VISIBLE);
                            } else {
                                writeImageView.setVisibility(View.GONE);
                            }
                        }

                    } else {
                        ToastUtils.showToast(EssaysActivity.this, result.getErrorMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 订阅
     */
    private void doSubscription() {
        if (!GlobalApp.mApp.isLogin()) {
            DialogUtil.showNotLoginDialog(this);
            return;
        }

        if (collInfo == null) {
            return;
        }

        // 订阅/取消订阅接口
        String url;
        // A positive flag calls the remove endpoint; zero calls the add endpoint.
        if (collInfo.getIsSubscribed() > 0)
            url = "https://api.app.example/version5.0/subscribe/del.php";
        else
            url = "https://api.app.example/version5.0/subscribe/add.php";

        NetworkUtils.showLoading();
        RequestParams params = new RequestParams();
        params.put("sid", collInfo.getId());
        params.put("type", 2);

        ApiClient.request(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String s, Throwable throwable) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String s) {

                try {

                    ResultInfo result = JSON.parseObject(s, ResultInfo.class);

                    if (result.isSuccess()) {
                        // Sets the flag to match the call just made: 0 after a remove and 1 after
                        // an add, so the next tap uses the other endpoint.
                        if (collInfo.getIsSubscribed() > 0) {
                            subscriptionImageView.setImageResource(R.drawable.ic_subscription_essays);
                            ToastUtils.showToast(EssaysActivity.this, "取消订阅成功");
                            collInfo.setIsSubscribed(0);
                        } else {
                            subscriptionImageView
                                    .setImageResource(R.drawable.ic_subscription_already_essays);
                            ToastUtils.showToast(EssaysActivity.this, "订阅成功");
                            collInfo.setIsSubscribed(1);
                        }

                    } else {
                        ToastUtils.showToast(EssaysActivity.this, result.getErrorMsg());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * The dialog is built once, on the first tap, and reused; later taps only show it again.
     */
    private void initConfirmDialog() {
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog(EssaysActivity.this);
            confirmDialog.setLogoImage(R.drawable.ic_recommend_logo);
            confirmDialog.showTitleTextView(true);
            confirmDialog.setTitle("送它上首页");
            confirmDialog.setContent("行使瞻用户特权，可以将优质的内容推荐到首页，确认将该条内容推荐到首页吗");
            confirmDialog.setCallBack(confirmCallBack);
        }
        confirmDialog.show();
    }

    /**
     * Only a confirmation sends the recommendation; cancel does nothing.
     */
    private ConfirmDialog.ConfirmCallBack confirmCallBack = new ConfirmDialog.ConfirmCallBack() {

        @Override
        public void sure() {
            recommend();
        }

        @Override
        public void cancel() {

        }
    };


    /**
     * Fetches the signed-in user's detailed profile only to decide whether to show the recommend
     * button. A logged-out user sends no request.
     */
    private void getUserInfo() {
        if (GlobalApp.mApp.isLogin()) {
            RequestParams params = new RequestParams();
            params.put("uid", GlobalApp.mApp.getUserInfo().getUid());
            params.put("isDetail", 1);
            String url = "https://api.app.example/version5.0/user/info.php";
            ApiClient.request(url, params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String s,
                                       Throwable throwable) {
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String s) {
                    try {

                        ResultInfo result = JSON.parseObject(s, ResultInfo.class);
                        if (result.isSuccess()) {// 成功

                            UserInfo userInfo = JSON.parseObject(result.getData(), UserInfo.class);
                            // The button is only ever made visible here; for a non-reviewer it
                            // keeps its layout visibility.
                            if (userInfo.isReviewer()) {
                                titleRecommendImageView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            ToastUtils.showToast(EssaysActivity.this, "系统异常");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * 用户推荐
     */
    private void recommend() {
        RequestParams params = new RequestParams();
        params.put("type", "collection");
        params.put("contentid", collId);
        params.put("recommendby", GlobalApp.mApp.getUserInfo().getUid());
        String url = "https://api.app.example/version5.0/userRecommend/add.php";
        ApiClient.request(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String s,
                                   Throwable throwable) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String s) {
                try {
                    ResultInfo result = JSON.parseObject(s, ResultInfo.class);
                    if (!result.isSuccess()) {
                        ToastUtils.showToast(EssaysActivity.this, result.getErrorMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Registered by registerUpdateEssayBroadcast. On the update action it fetches only the
     * collection info again, not the page or the lists.
     */
    private class UpdateEssayBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.zennovia.update.essay")) {
                getCollInfo();
            }
        }
    }

    /**
     * Copies each row's TingInfo in order, so index i of mTingInfos matches row i of
     * mContentInfos. A row without a TingInfo adds null, which getCurrentPosition skips.
     */
    private void getTingList() {
        mTingInfos = new ArrayList<>();
        for (int i = 0; i < mContentInfos.size(); i++) {
            mTingInfos.add(mContentInfos.get(i).getTingInfo());
        }
    }

    /**
     * Linear search by ting id; TextUtils.equals allows a null id. Example: ids [a, b, c] with
     * tingId b returns 1.
     */
    private int getCurrentPosition(String tingId) {
        if (mTingInfos == null) {
            return -1;
        }
        for (int i = 0; i < mTingInfos.size(); i++) {
            if (mTingInfos.get(i) != null && TextUtils.equals(mTingInfos.get(i).getTingid(), tingId)) {
                return i;
            }
        }
        return -1;
    }

    private int getCurrentPositionSong(String contentId) {
        for (int i = 0; i < mOnlineSongs.size(); i++) {
            if (mOnlineSongs.get(i).getContentId().equals(contentId)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver that progressLogic added, before the base class teardown runs.
        unregisterReceiver(updateEssayBroadcastReceiver);
        super.onDestroy();
    }
}
