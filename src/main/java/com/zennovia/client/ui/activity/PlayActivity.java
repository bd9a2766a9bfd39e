/*
 * Drives a background player service from a player screen and shows the state that the service
 * reports back. On its first resume the activity starts a worker thread, which finds the views and
 * registers the broadcast receiver. That thread also posts the action bar and dot setup to the
 * main-thread handler and sends the launching list and position to the service. An empty message
 * then has the handler bind click listeners, read the current item's favorite flag and build the
 * three-page pager. After that, taps become service commands or a favorite add/delete request. The
 * icons change only when a broadcast or that request's reply arrives.
 */
package com.zennovia.client.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.TextHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zennovia.client.R;
import com.zennovia.client.adapter.PlayFragmentPagerAdapter;
import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.utils.ShareHelper;
import com.zennovia.client.model.PlayInfo;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.service.ZennoviaPlayerService;
import com.zennovia.client.ui.fragment.PlayAboutFragment;
import com.zennovia.client.ui.fragment.PlayArticleFragment;
import com.zennovia.client.ui.fragment.PlayFragment;
import com.zennovia.client.util.ActivityNavigator;
import com.zennovia.client.util.ShareDialog;
import com.zennovia.client.utils.AnalyticsUtil;
import com.zennovia.client.utils.LogUtil;
import com.zennovia.client.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMSocialService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import cz.msebera.android.httpclient.Header;

/**
 * Player screen. Every control sends an action string to ZennoviaPlayerService through startService,
 * and the play state, favorite state and loop mode shown here are refreshed from the service's
 * broadcasts. The pager has three pages; the indicator has four dots.
 */
public class PlayActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, ShareDialog.ShareActionListener {

    private final static String TAG = PlayActivity.class.getSimpleName();
    public final static String PLAY_LIST_EXTRA = "play_list";
    public final static String PLAY_POSITION_EXTRA = "play_position";
    private PlayFragmentPagerAdapter pagerAdapter;
    private ViewPager pager;
    private ImageView preImage;
    private ImageView nextImage;
    private ImageView stateImage;
    private ImageView modeImage;
    private LinearLayout dotLayout;
    private ImageView[] dotImages;
    public UMSocialService shareService;
    private boolean dirty;
    /**
     * Set on the first onResume so the background setup runs once per instance; later resumes only
     * report to the analytics calls.
     */
    private boolean initStarted;
    /**
     * The launching Intent itself, reused for every service command; it stays null until
     * readIntent runs, and until then each command method does nothing.
     */
    private Intent serviceIntent;
    private PlaybackReceiver receiver;//播放器广播接收器
    private ArrayList<PlayInfo> playList;
    private int playPosition;
    /**
     * Decides whether the next tap calls the delete or the add endpoint; it is set from the
     * current item in handleMessage, replaced by detail broadcasts and flipped only after a
     * successful reply.
     */
    private boolean favorited;//是否已经收藏
    private ImageView favImage;
    private ImageView shareImage;
    private ImageView timerImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play);
    }

    /**
     * 界面初始化
     */
    protected void initViews() {
        // Runs on the worker thread started in onResume; the action bar part is posted to handler
        // so that it runs on the main thread.
        pager = (ViewPager) findViewById(R.id.play_pager);
        preImage = (ImageView) findViewById(R.id.play_pre_img);
        nextImage = (ImageView) findViewById(R.id.play_next_img);
        stateImage = (ImageView) findViewById(R.id.play_state_img);
        dotLayout = (LinearLayout) findViewById(R.id.play_dot_layout);
        shareService = com.umeng.socialize.controller.UMServiceFactory.getUMSocialService("com.umeng.share");
        initActionBar();

        // Registered after the first resume rather than in onCreate; broadcasts are then delivered
        // on the main thread, so the receiver sets images directly.
        receiver = new PlaybackReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_play_start");
        intentFilter.addAction("action_play_pause");
        intentFilter.addAction("action_play_get");
        intentFilter.addAction("action_play_detail");
        intentFilter.addAction("action_play_mode");
        registerReceiver(receiver, intentFilter);

    }

    private void initActionBar() {
        // The custom bar is inflated without a parent, and its icon fields are assigned here
        // before the post, so they exist when handleMessage later binds their listeners.
        final View view = LayoutInflater.from(this).inflate(R.layout.actionbar_play, null);
        modeImage = (ImageView) view.findViewById(R.id.play_mode_img);
        favImage = (ImageView) view.findViewById(R.id.play_fav_img);
        shareImage = (ImageView) view.findViewById(R.id.play_share_img);
        timerImage = (ImageView) view.findViewById(R.id.play_timer_img);
        final ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);

        // Posted before readIntent runs and before the empty message, so on the main queue this
        // runnable comes first and the dots exist before onPageSelected can call selectDot.
        handler.post(new Runnable() {
            @Override
            public void run() {
                initDots();
                getSupportActionBar().setCustomView(view, params);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowCustomEnabled(true);
                getSupportActionBar().setDisplayShowTitleEnabled(true);
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Social sign-in launched from the share dialog returns here; the SSO handler for this
        // request code, if there is one, takes the result.
        com.umeng.socialize.sso.UMSsoHandler ssoHandler = shareService.getConfig().getSsoHandler(
                requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * Called only from handleMessage on the main thread, after initActionBar's runnable has
     * assigned and laid out the bar icons.
     */
    protected void bindListeners() {
        preImage.setOnClickListener(this);
        nextImage.setOnClickListener(this);
        stateImage.setOnClickListener(this);
        shareImage.setOnClickListener(this);
        pager.setOnPageChangeListener(this);
        timerImage.setOnClickListener(this);
        modeImage.setOnClickListener(this);
        favImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.play_mode_img:
                switchMode();
                break;
            case R.id.play_fav_img:
                // The favorite request reads the title and content id of the current item, so the
                // tap is ignored when there is none.
                if (GlobalApp.getPlayerController() == null || GlobalApp.getPlayerController().getCurrentPlayInfo() == null) {
                    return;
                }
                toggleFavorite();
                break;
            case R.id.play_share_img:
                share(v);
                break;
            case R.id.play_timer_img:
                ActivityNavigator.startActivity(PlayActivity.this, new Intent(this, TimerActivity.class));
                break;
            case R.id.play_pre_img:
                playPrev();
                break;
            case R.id.play_state_img:
                togglePlay();
                break;
            case R.id.play_next_img:
                playNext();
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the MobclickAgent.onResume call in onResume.
        MobclickAgent.onPause(this);
    }

    private void share(View v) {
        if (GlobalApp.getPlayerController() == null) {
            return;
        }
        PlayInfo playInfo = GlobalApp.getPlayerController().getCurrentPlayInfo();
        if (playInfo == null) {
            return;
        }
        // Image, text, page link, audio link and title all come from the item playing at the time
        // of the tap; the dialog reports back through the ShareActionListener methods below.
        ShareDialog shareDialog = new ShareDialog(this, ShareDialog.ShareType.TING, playInfo.getSharepic(), playInfo.getSharetext(), playInfo.getShareurl(), playInfo.getMusicUrl(), playInfo.getTitle());
        shareDialog.setActionListener(this);
        shareDialog.show(v);
    }

    @Override
    protected void onResume() {
        MobclickAgent.onResume(this);
        super.onResume();

        AnalyticsUtil.trackEvent("player_show");

        if (initStarted) {
            return;
        }
        initStarted = true;
        // 首次显示时在后台线程中完成初始化
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Setup runs while no pager adapter exists; the listeners and the adapter are only set by
                // the message sent at the end, on the main thread, which alone may touch the shown views.
                if (pagerAdapter == null) {
                    initViews();
                    readIntent();
                    // The empty message moves the rest of the setup onto the main thread, where
                    // handleMessage builds the pager.
                    handler.sendEmptyMessage(0);
                }
            }
        }).start();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver stays null if the activity is destroyed before the setup thread reached
        // initViews.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    /**
     * 读入启动当前播放器Activity的Intent数据
     */
    private void readIntent() {
        // Keeps a reference to the launching Intent, not a copy: later setClass, setAction and
        // putExtras calls change it, and putExtras merges, so the list and index extras stay on it
        // for later commands.
        serviceIntent = getIntent();
        // Without extras nothing is sent to the service, but serviceIntent is already set, so the
        // buttons still send commands.
        if (getIntent().getExtras() != null) {
            playList = (ArrayList<PlayInfo>) getIntent().getExtras().getSerializable(PLAY_LIST_EXTRA);
            // getInt returns 0 when the extra is missing, so index 0 is requested.
            playPosition = getIntent().getExtras().getInt(PLAY_POSITION_EXTRA);
            LogUtil.log(TAG, "" + playPosition);
            // The bind command is sent before the index command, so the service is given the list
            // first.
            bindPlayList(playList);
            playIndex(playPosition);
        }
    }

    /**
     * 将播放列表绑定到播放器
     *
     * @param playList 播放列表
     */
    private void bindPlayList(List<PlayInfo> playList) {
        try {
            if (serviceIntent != null) {
                serviceIntent.setClass(this, ZennoviaPlayerService.class);
                serviceIntent.setAction("action_bind_list");
                Bundle data = new Bundle();
                // The ArrayList read from the Intent is Serializable; any exception while building
                // or starting is printed and swallowed, so readIntent still goes on to playIndex.
                data.putSerializable("extra_play_list", (Serializable) playList);
                serviceIntent.putExtras(data);
                startService(serviceIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 将播放器的播放进度移动到指定节目
     *
     * @param index 播放列表中的位置
     */
    private void playIndex(int index) {
        if (serviceIntent != null) {
            serviceIntent.setClass(this, ZennoviaPlayerService.class);
            serviceIntent.setAction("action_play_index");
            Bundle data = new Bundle();
            data.putInt("extra_play_index", index);
            serviceIntent.putExtras(data);
            startService(serviceIntent);
        }
    }

    /**
     * 播放下一曲
     */
    private void playNext() {
        if (serviceIntent != null) {
            serviceIntent.setClass(this, ZennoviaPlayerService.class);
            serviceIntent.setAction("action_play_next");
            startService(serviceIntent);
        }
    }

    /**
     * 播放上一曲
     */
    private void playPrev() {
        if (serviceIntent != null) {
            serviceIntent.setClass(this, ZennoviaPlayerService.class);
            serviceIntent.setAction("action_play_prev");
            startService(serviceIntent);
        }
    }

    /**
     * 开始/暂停播放
     */
    private void togglePlay() {
        // The play/pause image is not changed here; it follows the start and pause broadcasts.
        if (serviceIntent != null) {
            serviceIntent.setClass(this, ZennoviaPlayerService.class);
            serviceIntent.setAction("action_play_toggle");
            startService(serviceIntent);
        }
    }

    /**
     * 切换循环模式
     */
    private void switchMode() {
        // The mode icon changes only when the service answers with an action_play_mode broadcast
        // carrying the new mode.
        if (serviceIntent != null) {
            serviceIntent.setClass(this, ZennoviaPlayerService.class);
            serviceIntent.setAction("action_play_mode");
            startService(serviceIntent);
        }
    }

    /**
     * 初始化indicator的点
     */
    private void initDots() {
        // The first four children of dotLayout are taken as dots; with fewer children getChildAt
        // returns null and setEnabled throws.
        dotImages = new ImageView[4];
        for (int i = 0; i < dotImages.length; i++) {
            dotImages[i] = (ImageView) dotLayout.getChildAt(i);
            dotImages[i].setEnabled(false);
        }
        selectDot(0);
    }

    /**
     * 选择指定的点，用于表示当前页面
     *
     * @param position 点的编号
     */
    private void selectDot(int position) {
        // Selection is shown inverted: with position 2, dot 2 is disabled and dots 0, 1 and 3 are
        // enabled; values outside 0 to 3 change nothing.
        if (position < 0 || position > 3) {
            return;
        }
        dotImages[position].setEnabled(false);
        for (int i = 0; i < dotImages.length; i++) {
            if (i != position) {
                dotImages[i].setEnabled(true);
            }
        }
    }

    /**
     * 收藏/取消收藏操作
     */
    private void toggleFavorite() {
        if (GlobalApp.getPlayerController().getCurrentPlayInfo() != null) {
            HashMap<String, String> params = new HashMap<String, String>();
            // Analytics event parameters: the content type and the current title.
            params.put("type", "ting");
            params.put("name", GlobalApp.getPlayerController().getCurrentPlayInfo().getTitle());
            AnalyticsUtil.trackEvent("daycount_fav", params);
            RequestParams requestParams = new RequestParams();
            requestParams.put("contentid", GlobalApp.getPlayerController().getCurrentPlayInfo().getTing_contentid());
            // The endpoint is picked from favorited as it stands when the tap is sent: true calls
            // delete, false calls add.
            ApiClient.request(favorited ? "http://api.audioapp.example/fav/del" : "http://api.audioapp.example/fav/add", requestParams, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    try {
                        ResultInfo resultInfo = JSON.parseObject(responseString, ResultInfo.class);
                        if (resultInfo.isSuccess()) {
                            // The flag flips only on a success reply; the current item's isfav is
                            // updated too, so handleMessage reads the new value the next time this
                            // screen is set up.
                            favorited = !favorited;
                            if (favorited) {
                                ToastUtils.show(PlayActivity.this, "收藏成功");
                                favImage.setImageResource(R.drawable.ic_fav_checked);
                                GlobalApp.getPlayerController().getCurrentPlayInfo().setIsfav(true);
                            } else {
                                ToastUtils.show(PlayActivity.this, "取消收藏成功");
                                favImage.setImageResource(R.drawable.ic_fav_normal);
                                GlobalApp.getPlayerController().getCurrentPlayInfo().setIsfav(false);
                            }
                        } else {
                            ToastUtils.show(PlayActivity.this, resultInfo.getErrorMsg());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils.show(PlayActivity.this, R.string.get_userinfo_error);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                }
            });

        }
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Page numbers follow the adapter order built in handleMessage: 0 about, 1 play, 2
        // article.
        switch (position) {
            case 0:
                AnalyticsUtil.trackEvent("player_list");
                break;
            case 1:
                AnalyticsUtil.trackEvent("player_play");
                break;
            case 2:
                AnalyticsUtil.trackEvent("player_article");
                break;
            case 3:
                AnalyticsUtil.trackEvent("player_more");
                break;
        }
        selectDot(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * 播放器状态的广播接收器，用于更新播放/暂停按钮、收藏状态和循环模式
     */
    private class PlaybackReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Pause shows the play image and start shows the pause image, so the button offers the
            // opposite action; the get branch waits for pagerAdapter because broadcasts can arrive
            // before handleMessage creates it.
            if (action.equals("action_play_pause")) {
                stateImage.setImageResource(R.drawable.play_selector);
            } else if (action.equals("action_play_start")) {
                stateImage.setImageResource(R.drawable.pause_selector);
            } else if (action.equals("action_play_get") && pagerAdapter != null) {
                // A new item plays: the current player's pages show it, as PlayerActivity's do when one starts.
                ((PlayAboutFragment) pagerAdapter.getItem(0)).setData();
                ((PlayFragment) pagerAdapter.getItem(1)).switchTing();
                ((PlayArticleFragment) pagerAdapter.getItem(2)).setData();
            } else if (action.equals("action_play_detail")) {
                // The extra must be a PlayInfo; its isfav replaces favorited, so the next tap
                // picks the matching endpoint.
                PlayInfo playInfo = (PlayInfo) intent.getExtras().get("play_info");
                if (playInfo.isIsfav()) {
                    favorited = true;
                    favImage.setImageResource(R.drawable.ic_fav_checked);
                } else {
                    favorited = false;
                    favImage.setImageResource(R.drawable.ic_fav_normal);
                }
            } else if (action.equals("action_play_mode")) {
                // Mode 0, 1 and 2 pick the cycle, random and single-cycle icons; any other value
                // keeps the current icon, but the toast from play_mode_value still shows.
                int mode = intent.getIntExtra("play_mode_key", 0);
                switch (mode) {
                    case 0:
                        modeImage.setImageResource(R.drawable.ic_cycle);
                        break;
                    case 1:
                        modeImage.setImageResource(R.drawable.ic_random);
                        break;
                    case 2:
                        modeImage.setImageResource(R.drawable.ic_single_cycle);
                        break;
                }
                String playModeString = intent.getStringExtra("play_mode_value");
                ToastUtils.show(PlayActivity.this, playModeString);
            }

        }
    }
    // 初始化完成后设置收藏状态和页面适配器
    private Handler handler = new Handler() {
        // The handler is created with the activity on the main thread, so its messages and posts
        // run there even when sent from the setup thread.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Listeners are bound before the adapter is set and page 1 is chosen, so the page
            // listener is in place when setCurrentItem changes the page and moves the dot.
            bindListeners();
            // The icon and favorited are set from the current item here; later they change through
            // the detail broadcast or a successful toggle.
            if (GlobalApp.getPlayerController() != null && GlobalApp.getPlayerController().getCurrentPlayInfo() != null) {
                favorited = GlobalApp.getPlayerController().getCurrentPlayInfo().isIsfav();
                if (favorited) {
                    favImage.setImageResource(R.drawable.ic_fav_checked);
                } else {
                    favImage.setImageResource(R.drawable.ic_fav_normal);
                }
            }
            // The current player's pages (PlayerActivity's), play and article at 1 and 2; its list is a
            // screen of its own now (PlayListActivity), so the more page (other tings) stands first
            pagerAdapter = new PlayFragmentPagerAdapter(getSupportFragmentManager(), new ArrayList<Fragment>(Arrays.asList(
                    new PlayAboutFragment(), new PlayFragment(), new PlayArticleFragment())));
            // The receiver casts items 0, 1 and 2 to the about, play and article fragment types,
            // so the order of the list above must match.
            pager.setAdapter(pagerAdapter);
            // This limit keeps every page alive, so switching pages does not
            // recreate them.
            pager.setOffscreenPageLimit(4);
            // Opens on the play page rather than on page 0.
            pager.setCurrentItem(1);
        }
    };

    @Override
    public void onShareCancel() {
    }

    @Override
    public void onFavorite(ImageButton imageButton) {

    }

    @Override
    public void onCopyLink() {
        // Copies the share link of the item playing now; nothing happens when there is none.
        if (GlobalApp.getPlayerController().getCurrentPlayInfo() != null) {
            ShareHelper.shareLink(this, GlobalApp.getPlayerController().getCurrentPlayInfo().getShareurl());
        }
    }

    @Override
    public void onReport() {

    }

    @Override
    public void onDelete() {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up finishes through ActivityNavigator; super is still called with the item
                // afterwards.
                ActivityNavigator.finishActivity(PlayActivity.this);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event is handled; returning true keeps the default back handling
        // from also finishing the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // 拦截back事件
            ActivityNavigator.finishActivity(PlayActivity.this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
