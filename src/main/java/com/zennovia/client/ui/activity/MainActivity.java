/*
 * Runs the app's main screen: a four-tab fragment host switched by a custom radio group, a header
 * whose title, tab strips and buttons change with the selected tab, and a global playback icon
 * that shows, spins or hides as player broadcasts and EventBus integers arrive. setListener and
 * progressLogic both use the views and animations that initView looks up, so initView has to run
 * before either of them. progressLogic then registers the broadcast receiver, builds the tabs,
 * routes any push payload or URL carried by the launching intent, logs in to the messaging kit,
 * checks for updates and asks for runtime permissions. Once storage is granted, it downloads
 * splash art and day/night videos over Wi-Fi. Answers from the random-player presenter come back
 * through getPlayerInfo, which fills the matching playlist and starts the matching service.
 */
package com.zennovia.client.ui.activity;

import android.Manifest;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatDelegate;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.mobileim.YWLoginParam;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.contact.IYWContactHeadClickCallback;
import com.alibaba.mobileim.login.YWLoginState;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zennovia.client.R;
import com.zennovia.client.animation.PausableRotateAnimation;
import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.common.AppConstants;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.living.view.LivingBeginActivity;
import com.zennovia.client.model.DayNightInfo;
import com.zennovia.client.model.NewFeedItemInfo;
import com.zennovia.client.model.OnlineSong;
import com.zennovia.client.model.PushInfo;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.model.ScreenImageInfo;
import com.zennovia.client.model.TingInfo;
import com.zennovia.client.player.PlayList;
import com.zennovia.client.player.PlayerService;
import com.zennovia.client.player.RandomPlayerMusicService;
import com.zennovia.client.player.RandomPlayerTingService;
import com.zennovia.client.player.RandomTingList;
import com.zennovia.client.player.SongPlaylist;
import com.zennovia.client.player.SongQueue;
import com.zennovia.client.randomPlayer.present.IRandomPlayerPresent;
import com.zennovia.client.randomPlayer.present.RandomPlayerPresenter;
import com.zennovia.client.randomPlayer.view.IRandomPlayerView;
import com.zennovia.client.shopping.view.LivingHomeFragment;
import com.zennovia.client.shopping.view.LivingRecommendFragment;
import com.zennovia.client.ui.dialog.WriteDialog;
import com.zennovia.client.ui.fragment.CommunityFragment;
import com.zennovia.client.ui.fragment.FeedFragment;
import com.zennovia.client.ui.fragment.HomePageFragment;
import com.zennovia.client.utils.AnalyticsUtil;
import com.zennovia.client.utils.AppUpdater;
import com.zennovia.client.utils.AsyncSongLoader;
import com.zennovia.client.utils.DialogUtil;
import com.zennovia.client.utils.FileUtil;
import com.zennovia.client.utils.LogUtil;
import com.zennovia.client.utils.NetworkUtils;
import com.zennovia.client.utils.PreferenceUtils;
import com.zennovia.client.utils.SchemeRouter;
import com.zennovia.client.utils.ToastUtils;
import com.zennovia.client.view.DigitalClock;
import com.zennovia.client.view.MyFragmentTabHost;
import com.zennovia.client.view.MyRadioGroup;
import com.tbruyelle.rxpermissions.Permission;
import com.tbruyelle.rxpermissions.RxPermissions;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

/**
 * Implements OnLongClickListener for the compose shortcut on the public view, and
 * IRandomPlayerView so RandomPlayerPresenter can hand back the next random item through
 * getPlayerInfo.
 */
public class MainActivity extends BaseActivity implements View.OnLongClickListener, IRandomPlayerView {

    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Key for a push payload held as a JSON string, which getIntentData parses into PushInfo and
     * dispatches by its type.
     */
    public static final String EXTRA = "pushInfo";
    /**
     * Any non-empty value under this key makes getIntentData select the Me tab, cancel the
     * status-bar notification and reset the saved unread count.
     */
    public static final String EXTRA_NOTIFICATION = "extra_notification";
    public static final String EXTRA_ID = "extra_id";
    /**
     * A non-empty value under this key is passed to SchemeRouter and takes precedence over the
     * EXTRA push payload, which is then not read at all.
     */
    public static final String EXTRA_URL = "extra_url";


    /**
     * Time of the last back press in milliseconds from currentTimeMillis; starting at 0 means the
     * first press is far outside the two-second window that exitApp checks.
     */
    private long mExitTime = 0;

    private MyFragmentTabHost mTabHost;
    private MyRadioGroup myRadioGroup;
    private View homeRadioButton, meRadioButton, communityRadioButton, livingRadioButton;
    private TabLayout tabLayout, livingTabLayout, homeTabLayout;
    private View nameView;
    private View clockView;
    private TextView chNameTextView, enNameTextView, apmTextView;
    private DigitalClock digitalClock;
    private ImageView modeImageView;
    private View publicView, otherChannelView, radioView, readView, musicView, essayView;
    /**
     * Four animations: enter and exit slide the other-channel panel, while imageEnter and
     * imageExit zoom the four channel tiles inside it; only imageEnter and exit get listeners in
     * setListener.
     */
    private Animation enterAnimation, exitAnimation, imageEnterAnimation, imageExitAnimation;
    /**
     * Infinite rotation for the global music icon, started by play events in MyReceiver and
     * onEvent and stopped by clearAnimation on pause, stop and next events.
     */
    private PausableRotateAnimation myRotateAnimation;
    /**
     * True while a panel or tile animation is running; showOtherChannel and hideOtherChannel
     * return early while it is set, and a tab change forces it back to false.
     */
    private boolean isAniming;
    /**
     * Tab index remembered between taps on the bottom buttons; refreshBroadcast compares it with
     * the host's current tab to tell a repeated tap from a switch. Starts at 0, the same as the
     * tab initTabHost selects first.
     */
    private int currentTabIndex;
    private ImageView searchImageView, setDotImageView, newMessageCover, globalMusicImageView, writeGuideImageView;
    private View setView;
    private WriteDialog writeDialog;
    /**
     * Created only once in progressLogic; onDestroy checks it for null so unregisterReceiver is
     * only called after a registration.
     */
    private MyReceiver receiver;

    private ImageView walkManImageView;

    /**
     * Presenter that fetches the next random item; MyReceiver calls it on next events, and its
     * answer arrives in getPlayerInfo.
     */
    private IRandomPlayerPresent playerPresent;

    private static final int CODE_FOR_EXTERNAL_STORAGE_PERMISSION = 1;

    /**
     * Bound to this activity in initView and used by checkPermission, which progressLogic calls at
     * the end of startup.
     */
    private RxPermissions permission;


    @Override
    protected int getLayoutResource() {
        // The layout must hold every id that initView looks up, including the platform tabhost id
        // that the custom MyFragmentTabHost is found by.
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {
        walkManImageView = (ImageView) findViewById(R.id.hot_walkman_imageView);
        mTabHost = (MyFragmentTabHost) findViewById(android.R.id.tabhost);
        newMessageCover = (ImageView) findViewById(R.id.main_new_message_cover);
        myRadioGroup = (MyRadioGroup) findViewById(R.id.main_radio_group);
        tabLayout = (TabLayout)findViewById(R.id.main_tab_layout);
        livingTabLayout = (TabLayout)findViewById(R.id.main_living_tab_layout);
        homeTabLayout = (TabLayout)findViewById(R.id.main_home_tab_layout);
        nameView = findViewById(R.id.main_name_layout);
        clockView = findViewById(R.id.main_clock_view);
        chNameTextView = (TextView)findViewById(R.id.main_ch_name_tx);
        enNameTextView = (TextView)findViewById(R.id.main_en_name_tx);
        digitalClock = (DigitalClock)findViewById(R.id.main_clock);
        apmTextView = (TextView)findViewById(R.id.main_clock_apm);
        modeImageView = (ImageView)findViewById(R.id.main_clock_mode_img);
        publicView = findViewById(R.id.main_public_view);
        otherChannelView = findViewById(R.id.main_other_channel_layout);
        radioView = findViewById(R.id.home_channel_radio_layout);
        readView = findViewById(R.id.home_channel_read_layout);
        musicView = findViewById(R.id.home_channel_music_layout);
        essayView = findViewById(R.id.home_channel_essay_layout);
        enterAnimation = AnimationUtils.loadAnimation(this, R.anim.home_up_in);
        exitAnimation = AnimationUtils.loadAnimation(this, R.anim.home_up_out);
        imageEnterAnimation = AnimationUtils.loadAnimation(this, R.anim.home_zoom_enter);
        imageExitAnimation = AnimationUtils.loadAnimation(this, R.anim.home_zoom_exit);
        searchImageView = (ImageView)findViewById(R.id.main_search_img);
        setView = findViewById(R.id.main_set_view);
        setDotImageView = (ImageView)findViewById(R.id.main_set_dot_img);
        globalMusicImageView = (ImageView)findViewById(R.id.main_global_music_img);
        homeRadioButton = findViewById(R.id.main_home_rb);
        meRadioButton = findViewById(R.id.main_my_rb);
        communityRadioButton = findViewById(R.id.main_community_rb);
        livingRadioButton = findViewById(R.id.main_living_rb);
        // Turns the icon a full 360 degrees around its own center (pivots at 0.5 of its width and
        // height). The linear interpolator and 2000 ms duration give one steady turn every two
        // seconds, repeated without end.
        myRotateAnimation = new PausableRotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator lin = new LinearInterpolator();
        myRotateAnimation.setInterpolator(lin);
        myRotateAnimation.setDuration(2000);
        myRotateAnimation.setRepeatCount(Animation.INFINITE);
        writeGuideImageView = (ImageView)findViewById(R.id.main_write_guide_imageView);

        // The sun or moon icon reflects the saved night flag: false shows the sun and true shows
        // the moon. The clock tap in onClickEvent flips the same key.
        if (!PreferenceUtils.getBoolean("com.zennovia.client.day.night.mode")) {
            modeImageView.setImageResource(R.drawable.ic_sun);
        } else {
            modeImageView.setImageResource(R.drawable.ic_moon);
        }

        // The settings dot stays visible until the hint key is saved as true; MyReceiver also
        // hides it when a new_set_dismiss broadcast arrives.
        if(!PreferenceUtils.getBoolean("com.zennovia.client.setlike.hint")) {
            setDotImageView.setVisibility(View.VISIBLE);
        }


        // Created here, before progressLogic calls checkPermission, so requestEach has an instance
        // bound to this activity.
        permission = new RxPermissions(this);
        // The presenter keeps this activity as its view and answers through getPlayerInfo.
        playerPresent = new RandomPlayerPresenter(this);
    }

    /**
     * Public so other classes can reach the header tab strips, which live in this activity's
     * layout rather than in the fragments.
     */
    public TabLayout getTabLayout() {
        return tabLayout;
    }

    public TabLayout getHomeTabLayout() {
        return homeTabLayout;
    }

    public TabLayout getLivingTabLayout() {
        return livingTabLayout;
    }

    @Override
    protected void setListener() {
        // Every view given this as its click listener is handled by the switch in onClickEvent,
        // keyed by view id.
        walkManImageView.setOnClickListener(this);
        globalMusicImageView.setOnClickListener(this);
        // Tab switching runs through the radio group's checked-change callback, while taps on the
        // same buttons also reach onClickEvent for the refresh logic.
        myRadioGroup.setOnCheckedChangeListener(onCheckedChangeListener);
        digitalClock.setTimeChangeListener(onTimeChangeListener);
        clockView.setOnClickListener(this);
        publicView.setOnClickListener(this);
        // The tile zoom-in animation and the panel slide-out drive the isAniming flag; the exit
        // listener also hides the panel once the slide ends.
        imageEnterAnimation.setAnimationListener(enterAnimationListener);
        exitAnimation.setAnimationListener(exitAnimationListener);
        radioView.setOnClickListener(this);
        readView.setOnClickListener(this);
        musicView.setOnClickListener(this);
        essayView.setOnClickListener(this);
        searchImageView.setOnClickListener(this);
        setView.setOnClickListener(this);
        setDotImageView.setOnClickListener(this);
        homeRadioButton.setOnClickListener(this);
        meRadioButton.setOnClickListener(this);
        communityRadioButton.setOnClickListener(this);
        livingRadioButton.setOnClickListener(this);
        // Only the public view takes a long press; onLongClick opens the write dialog instead of
        // the timeline editor that a plain tap opens.
        publicView.setOnLongClickListener(this);
        writeGuideImageView.setOnClickListener(this);
    }

    @Override
    protected void progressLogic() {
        // The null check keeps the receiver from being registered twice if progressLogic runs
        // again on the same instance.
        if (receiver == null) {
            receiver = new MyReceiver();
            registerBroadcast();
        }
        // Restores the unread-message cover from the saved flag, defaulting to hidden when the
        // flag is false or unset.
        newMessageCover.setVisibility(PreferenceUtils.getBooleanOrDefault(
                "com.zennovia.client.new.message", false) ? View.VISIBLE : View.GONE);
        // Tabs must exist before getIntentData, because a notification extra checks the Me button,
        // whose listener switches the host to tab 3.
        initTabHost();
        getIntentData(getIntent());
        initYW();
        // Two separate update checks run: the third-party update agent, then the app's own
        // AppUpdater.
        com.umeng.update.UmengUpdateAgent.update(this);
        new AppUpdater(this).checkUpdate();
        // Subscribes onEvent(Integer) to EventBus posts; the matching unregister is in onDestroy.
        EventBus.getDefault().register(this);

        // Shows the write guide overlay unless the long-press flag has already been saved.
        showGuide();

        // checkCache does its work on its own thread, so the directory scan does not hold up
        // startup.
        checkCache();
        checkPermission();
    }

    private void checkPermission() {
        // requestEach emits one Permission result for each name listed, so handlePermission runs
        // once per permission. It only acts on the storage result; the camera, phone, location and
        // audio results are received but not handled.
        permission
                .requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.RECORD_AUDIO)
                .subscribe(new Action1<Permission>() {
                    @Override
                    public void call(Permission permissionResult) {
                        handlePermission(permissionResult);
                    }

                    private void handlePermission(Permission permissionResult) {
                        if (permissionResult.name
                                .equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            // With storage granted, the splash image and day/night video downloads
                            // may write files; both return at once unless the device is on Wi-Fi.
                            if (permissionResult.granted) { // 当授权时
                                checkSplashImage();
                                checkVideo();
                            } else {
                                // When storage is denied, a confirm dialog is shown: its positive
                                // button opens the app's system settings page, and its cancel
                                // button does nothing.
                                DialogUtil.showCustomConfirmDialog(MainActivity.this,
                                        new DialogUtil.ConfirmListener() {
                                            @Override
                                            public void sure() {
                                                NetworkUtils.openAppSettings(MainActivity.this);
                                            }

                                            @Override
                                            public void cancel() {

                                            }
                                        }, "温馨提示", "去设置", "取消",
                                        "为避免影响部分功能使用，请在【权限管理】界面打开【存储空间】权限");
                            }
                        }
                    }
                });
    }

    @Override
    protected void onClickEvent(View view) {
        Intent intent;
        // Each case matches a view id that setListener registered; any other id falls through to
        // default and does nothing.
        switch (view.getId()) {
            case R.id.main_search_img:
                startActivity(new Intent(this, SearchActivity.class));
                break;
            case R.id.main_set_view:
            // The settings view and its red dot both open SetActivity.
            case R.id.main_set_dot_img:
                startActivity(new Intent(this, SetActivity.class));
                break;
            case R.id.main_home_rb:
                // The indexes passed here match the order of the tabs added in initTabHost: 0 for
                // Home, 1 for Community, 2 for Living.
                refreshBroadcast(0,HomePageFragment.BROADCAST_REFRESH_HOME_FRAGMENT);
                break;
            case R.id.main_community_rb:
                refreshBroadcast(1,CommunityFragment.BROADCAST_REFRESH_COMMUNITY_FRAGMENT);
                break;
            // Tapping the public view records an analytics event, then opens the timeline editor
            // for a logged-in user, or a not-logged-in dialog otherwise.
            case R.id.main_public_view:
                AnalyticsUtil.trackEvent("pk4_today_editor_button");
                if(!GlobalApp.mApp.isLogin()){
                    DialogUtil.showNotLoginDialog(this);
                }else{
                    intent = new Intent(this, WriteTimeLineActivity.class);
                    intent.putExtra("extra_type", "extra_type_timeline");
                    startActivity(intent);
                }
                break;
            case R.id.main_living_rb:
                refreshBroadcast(2,LivingRecommendFragment.BROADCAST_REFRESH_LIVING_FRAGMENT);
                break;
            case R.id.main_my_rb:
                // The Me button sends no refresh broadcast. It only updates the remembered index:
                // if the host is already on the remembered tab it stores 3, otherwise it stores
                // the current tab.
                if(mTabHost.getCurrentTab()== currentTabIndex){
                    currentTabIndex = 3;
                }else {
                    currentTabIndex = mTabHost.getCurrentTab();
                }
                break;
            case R.id.main_global_music_img:
                // Each non-null service is checked separately, and the same Intent is re-targeted
                // each time, so one tap starts a screen for every service that exists.
                intent = new Intent();
                if(GlobalApp.mApp.getRandomPlayerTingService()!=null){
                    intent.setClass(this, RandomPlayerActivity.class);
                    startActivity(intent);
                }
                if(GlobalApp.mApp.getRandomPlayerMusicService()!=null){
                    intent.setClass(this, RandomPlayerActivity.class);
                    startActivity(intent);
                }
                if(GlobalApp.mApp.getPlayerService() != null) {
                    intent.setClass(this, PlayerActivity.class);
                    startActivity(intent);
                }
                if(GlobalApp.mApp.getXiamiPlayerService() != null){
                    intent.setClass(this, MusicActivity.class);
                    // MusicActivity receives the content id of the song currently at the head of
                    // SongQueue.
                    intent.putExtra("extra_id", SongQueue.getInstance().getCurrentSong().getContentId());
                    startActivity(intent);
                }
                if(GlobalApp.mApp.getLivingService()!=null){
                    intent.setClass(this, LivingBeginActivity.class);
                    // LivingBeginActivity receives the content id held by the living service.
                    intent.putExtra("extra_id", GlobalApp.mApp.getLivingService().getContentId());
                    startActivity(intent);
                }
                break;
            case R.id.hot_walkman_imageView:
                // The walkman icon always opens the random player screen, whatever is playing.
                startActivity(new Intent(MainActivity.this,RandomPlayerActivity.class));
                break;
            case R.id.home_channel_read_layout:
                startActivity(new Intent(this, ReadHomeActivity.class));
                break;
            case R.id.home_channel_radio_layout:
                startActivity(new Intent(this, ReadHomeActivity.class).putExtra("extra_type", "radio"));
                break;
            case R.id.home_channel_music_layout:
                startActivity(new Intent(this, ReadHomeActivity.class).putExtra("extra_type", "music"));
                break;
            case R.id.main_clock_view:
                // The clock tap flips day and night. For example, with the saved flag true,
                // DayNightActivity gets isNight=true, both the local and the default mode are set
                // to MODE_NIGHT_NO, and false is saved.
                boolean isNight = PreferenceUtils
                        .getBoolean("com.zennovia.client.day.night.mode");
                showDayNightAnim(isNight);
                if (isNight) {
                    // Setting both the delegate's local mode and the static default makes this
                    // activity switch, and other activities created later start in the same mode.
                    getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                } else {
                    getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                }
                PreferenceUtils.putBoolean("com.zennovia.client.day.night.mode", !isNight);
                break;

            default:
                break;
        }
    }

    private void refreshBroadcast(int pos,String action) {
        // A tap counts as a repeat when the host is already on the remembered tab. For example, at
        // startup both are 0, so tapping Home sends the Home refresh broadcast. After a switch
        // from Home to Community, the host reports 1 while the index is still 0, so the index
        // becomes 1 and no broadcast goes out; a second Community tap then matches and broadcasts.
        if(mTabHost.getCurrentTab()== currentTabIndex){
            Intent intent = new Intent();
            currentTabIndex = pos;
            intent.setAction(action);
            sendBroadcast(intent);
        }else {
            currentTabIndex = mTabHost.getCurrentTab();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key goes through here; only back calls exitApp, and false is returned for all keys
        // without calling super.
        if(keyCode== KeyEvent.KEYCODE_BACK)
        {
            exitApp();
        }
        return false;
    }

    private void showGuide() {
        // The guide overlay shows until onLongClick saves the write-guide key as true.
        if (!PreferenceUtils.getBooleanOrDefault("com.zennovia.client.guide.main.write",false)){
            writeGuideImageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void showDayNightAnim(boolean isNight) {
        // The transition screen gets the mode being left, and the fade pair replaces the default
        // activity transition.
        Intent intent = new Intent(this, DayNightActivity.class);
        intent.putExtra("isNight", isNight);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    private void checkCache() {
        // Runs on a plain new thread so the recursive size walk stays off the main thread; any
        // exception is printed and dropped.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    long size = FileUtil
                            .getDirectorySize(new File(AppConstants.PIC_DIR));
                    // The limit is 500 * 1024 * 1024 = 524,288,000 bytes. Above it, the image
                    // directory's contents are deleted, including splash images that
                    // getSplashImage saves under the same directory.
                    if (size > 500 * 1024 * 1024) {
                        FileUtil.deleteDirectoryContents(AppConstants.PIC_DIR);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


    private void registerBroadcast() {
        // Lists the action names for each player family; an action missing here never reaches
        // MyReceiver, even though onReceive checks it.
        IntentFilter filter = new IntentFilter();
        filter.addAction("new_message");
        filter.addAction("new_set_dismiss");
        filter.addAction("zennovia_play_broadcast_state_start");
        filter.addAction("zennovia_play_broadcast_state_play");
        filter.addAction("zennovia_play_broadcast_state_pause");
        filter.addAction("zennovia_play_broadcast_state_stop");
        filter.addAction("zennovia_play_broadcast_progress");
        filter.addAction("xiami_broadcast_state_start");
        filter.addAction("xiami_broadcast_state_play");
        filter.addAction("xiami_broadcast_state_pause");
        filter.addAction("xiami_broadcast_state_stop");
        filter.addAction("xiami_broadcast_progress");

        filter.addAction("zennovia_random_ting_broadcast_state_start");
        filter.addAction("zennovia_random_ting_broadcast_state_play");
        filter.addAction("zennovia_random_ting_broadcast_state_pause");
        filter.addAction("zennovia_random_ting_broadcast_state_next_auto");
        filter.addAction("zennovia_random_ting_broadcast_progress");
        filter.addAction("zennovia_random_ting_broadcast_state_stop");
        filter.addAction("zennovia_random_ting_broadcast_state_next");

        filter.addAction("random_music_broadcast_state_start");
        filter.addAction("random_music_broadcast_state_play");
        filter.addAction("random_music_broadcast_state_pause");
        filter.addAction("random_music_broadcast_state_next_auto");
        filter.addAction("random_music_broadcast_state_stop");
        filter.addAction("random_music_broadcast_progress");
        filter.addAction("random_music_broadcast_state_next");

        // Registered against the activity, so it only receives broadcasts between progressLogic
        // and onDestroy.
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters only when progressLogic has created the receiver, which is also when
        // registerBroadcast ran.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        EventBus.getDefault().unregister(this);

    }


    /**
     * Each selection first hides every header piece and collapses the other-channel panel, then
     * reveals the pieces for the chosen tab. Clearing the animation and isAniming here keeps a
     * half-finished slide from leaving the panel open or blocking the next show.
     */
    private MyRadioGroup.OnCheckedChangeListener onCheckedChangeListener = new MyRadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(MyRadioGroup group, int checkedId) {
            tabLayout.setVisibility(View.GONE);
            livingTabLayout.setVisibility(View.GONE);
            homeTabLayout.setVisibility(View.GONE);
            nameView.setVisibility(View.GONE);
            isAniming = false;
            otherChannelView.clearAnimation();
            otherChannelView.setVisibility(View.GONE);
            setView.setVisibility(View.GONE);
            searchImageView.setVisibility(View.GONE);
            switch (checkedId) {
                case R.id.main_home_rb:
                    // Home uses tab index 0 (HomePageFragment) and is the only tab that keeps the
                    // walkman icon visible.
                    mTabHost.setCurrentTab(0);
                    homeTabLayout.setVisibility(View.VISIBLE);
                    searchImageView.setVisibility(View.VISIBLE);
                    walkManImageView.setVisibility(View.VISIBLE);
                    break;
                case R.id.main_my_rb:
                     // Me uses index 3, which initTabHost gives to FeedFragment; the header
                     // switches from tab strips to the two-line title with the settings entry.
                     mTabHost.setCurrentTab(3);
                    nameView.setVisibility(View.VISIBLE);
                    chNameTextView.setText("我");
                    enNameTextView.setText("PROFILE");
                    setView.setVisibility(View.VISIBLE);
                    walkManImageView.setVisibility(View.GONE);
                    // Opening Me clears the saved unread flag and the cover, so the dot does not
                    // come back after a restart.
                    if (PreferenceUtils.getBooleanOrDefault(
                            "com.zennovia.client.new.message", false)) {
                        PreferenceUtils
                                .putBoolean("com.zennovia.client.new.message", false);
                        newMessageCover.setVisibility(View.GONE);
                    }
                    break;
                case R.id.main_community_rb:
                     // Community uses index 1 and shows the general tab strip together with
                     // search.
                     mTabHost.setCurrentTab(1);
                    tabLayout.setVisibility(View.VISIBLE);
                    searchImageView.setVisibility(View.VISIBLE);
                    walkManImageView.setVisibility(View.GONE);
                    break;
                case R.id.main_living_rb:
                     // Living uses index 2 (LivingHomeFragment); search and settings become
                     // INVISIBLE rather than GONE, so they keep their space in the header.
                     mTabHost.setCurrentTab(2);
                    livingTabLayout.setVisibility(View.VISIBLE);
                    searchImageView.setVisibility(View.INVISIBLE);
                    setView.setVisibility(View.INVISIBLE);
                    walkManImageView.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }

        }

    };

    /**
     * Updates the AM/PM label only when the value changes: 0 gives the AM text and any other value
     * gives the PM text.
     */
    private DigitalClock.OnTimeChangeListener onTimeChangeListener = new DigitalClock.OnTimeChangeListener() {

        @Override
        public void onAPM(int apm) {
            if (apm != CurrentApm) {
                if (apm == 0) {
                    apmTextView.setText("AM.");
                } else {
                    apmTextView.setText("PM.");
                }
                CurrentApm = apm;
            }
        }
    };

    /**
     * Starts at -1, which matches no value, so the first onAPM callback always sets the label.
     */
    private int CurrentApm = -1;
    private int CurrentDayNight = -1;

    /**
     * The host inflates tab fragments into main_real_tab_content, using the support fragment
     * manager.
     */
    private void initTabHost() {
        mTabHost.setup(this, getSupportFragmentManager(),
                R.id.main_real_tab_content);
        final TabHost.TabSpec firstTabSpec = mTabHost.newTabSpec("Home")
                .setIndicator("Home");
        final TabHost.TabSpec secondTabSpec = mTabHost.newTabSpec("Living")
                .setIndicator("Living");
        final TabHost.TabSpec thirdTabSpec = mTabHost.newTabSpec("Community")
                .setIndicator("Community");
        final TabHost.TabSpec fouthTabSpec = mTabHost.newTabSpec("Feed")
                .setIndicator("Feed");

        // Indexes follow the order of the addTab calls, not the order the specs are declared: 0
        // Home, 1 Community, 2 Living, 3 Feed. The radio handlers, refreshBroadcast and
        // MyReceiver's new_message check all rely on these numbers.
        mTabHost.addTab(firstTabSpec, HomePageFragment.class, null);
        mTabHost.addTab(thirdTabSpec, CommunityFragment.class, null);
        mTabHost.addTab(secondTabSpec, LivingHomeFragment.class, null);
        mTabHost.addTab(fouthTabSpec, FeedFragment.class, null);
        mTabHost.setCurrentTab(0);
    }

    private void initYW() {
        // The messaging setup runs only when the network is up, the user is logged in and the kit
        // exists; otherwise it is skipped until the next progressLogic.
        if (NetworkUtils.isNetworkAvailable((Context)this)
                && GlobalApp.mApp.isLogin()
                && GlobalApp.mApp.getIMKit() != null) {
            // The profile callback opens MyCafeActivity for the tapped id; the head-click callback
            // returns null, so that path gets no Intent from here.
            GlobalApp.mApp.getIMKit().getIMCore().getContactService().setContactHeadClickCallback(
                    new IYWContactHeadClickCallback() {

                        @Override
                        public Intent onDisposeProfileHeadClick(Context context,
                                                                String s, String s1) {
                            return null;
                        }

                        @Override
                        public Intent onShowProfileActivity(String zennoViaId,
                                                            String s1) {
                            Intent intent = new Intent(MainActivity.this,
                                    MyCafeActivity.class);
                            intent.putExtra("extra_id", zennoViaId);
                            return intent;
                        }
                    });
            // A login is attempted unless the kit already reports success; its callbacks are
            // empty, so success and failure both pass silently.
            if(GlobalApp.mApp.getIMKit().getIMCore().getLoginState() != YWLoginState.success){
                String userId = GlobalApp.mApp.getUserInfo().getUid();
                String password = GlobalApp.mApp.getUserInfo().getUid();
                GlobalApp.mApp.getIMKit().getLoginService()
                        .login(YWLoginParam.createLoginParam(userId, password),
                                new IWxCallback() {

                                    @Override
                                    public void onSuccess(Object... arg0) {
                                    }

                                    @Override
                                    public void onError(int arg0, String arg1) {
                                    }

                                    @Override
                                    public void onProgress(int arg0) {
                                    }

                                });
            }
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        getIntentData(intent);
    }


    private void getIntentData(Intent intent) {
        LogUtil.debug(TAG, "getIntentData");
        // A null intent stops routing right away, so neither the notification handling nor the
        // push handling runs.
        if (intent == null) {
            LogUtil.debug(TAG, "intent is  null");
            return;
        }
        if (!TextUtils.isEmpty(intent.getStringExtra(EXTRA_NOTIFICATION))) {
            // Checking the Me button triggers onCheckedChangeListener, which moves the host to tab
            // 3 and clears the unread flag.
            myRadioGroup.check(R.id.main_my_rb);
            //取消通知栏
            final NotificationManager manager = (NotificationManager) GlobalApp.mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            // Clears the notification posted under id 24 and resets the saved message count to 0.
            manager.cancel(24);
            PreferenceUtils.putInt("com.zennovia.client.new.message.count", 0);
        }

        if (!TextUtils.isEmpty(intent.getStringExtra(EXTRA_URL))) {
            // A URL extra goes straight to SchemeRouter, and the push payload branch below is
            // skipped.
            new SchemeRouter(this).route(intent.getStringExtra(EXTRA_URL));
        }else {
            // Without extras or a non-empty push string there is nothing to route, so the method
            // returns after logging.
            if (intent.getExtras() == null) {
                LogUtil.debug(TAG, "getExtras is  null");
                return;
            }
            Object extra = intent.getExtras().get(EXTRA);
            String pushStr = (String) extra;
            if (TextUtils.isEmpty(pushStr)) {
                LogUtil.debug(TAG, "EXTRA is  null");
                return;
            }
            // fastjson maps the string onto PushInfo; a null result ends routing, and a parse
            // failure is not caught here.
            PushInfo pushInfo = JSON.parseObject(pushStr, PushInfo.class);
            if (pushInfo == null)
                return;

            Intent intentInfo = new Intent();
            // Types 1 and 3 both open the article detail screen, 2 fetches the ting entry and
            // plays it, 4 opens EssaysActivity, and 100 treats the id as a scheme URL; any other
            // type does nothing.
            switch (pushInfo.getType()) {
                case 1:
                    intentInfo.setClass(this, FeedDetailActivity.class);
                    intentInfo.putExtra("extra_id", pushInfo.getId());
                    intentInfo.putExtra("extra_type", "article");
                    startActivity(intentInfo);
                    break;
                case 2:
                    getTingInfo(pushInfo.getId());
                    break;
                case 3:
                    intentInfo.setClass(this, FeedDetailActivity.class);
                    intentInfo.putExtra("extra_id", pushInfo.getId());
                    intentInfo.putExtra("extra_type", "article");
                    startActivity(intentInfo);
                    break;
                case 4:
                    intentInfo.setClass(this, EssaysActivity.class);
                    intentInfo.putExtra("extra_id", pushInfo.getId());
                    startActivity(intentInfo);
                    break;
                case 100:
                    new SchemeRouter(this).route(pushInfo.getId());
                    break;
                default:
            }
        }
    }




    private void getTingInfo(final String id) {
        // Sends the id as the tingid parameter; on success it builds a one-item playlist, starts
        // PlayerService and opens the ting detail screen.
        RequestParams params = new RequestParams();
        params.put("tingid", id);
        ApiClient.request("https://api5.service.example/version5.0/ting/info.php", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                try {
                    ResultInfo info = JSON.parseObject(s, ResultInfo.class);
                    // A reply that is not marked successful shows its error message as a toast; a
                    // parse exception is printed and dropped.
                    if (info.isSuccess()) {
                        TingInfo tingInfo = JSON.parseObject(info.getData(), TingInfo.class);
                        final List<TingInfo> tingList = new ArrayList<TingInfo>();
                        tingList.add(tingInfo);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The playlist is set and its index 0 selected before the start
                                // action reaches PlayerService, so the service begins with this
                                // single item.
                                PlayList.getInstance().setList(tingList);
                                PlayList.getInstance().playAt(0);

                                Intent intent = new Intent(MainActivity.this,
                                        PlayerService.class);
                                intent.setAction("com.zennovia.player.start");
                                startService(intent);

                                // The detail screen gets the ting id and the ting type, so it
                                // shows the item that was just queued.
                                Intent intentinfo = new Intent(MainActivity.this, FeedDetailActivity.class);
                                intentinfo.putExtra("extra_id", id);
                                intentinfo.putExtra("extra_type", "ting");
                                startActivity(intentinfo);

                            }
                        }).start();
                    } else {
                        ToastUtils.showToast(MainActivity.this, info.getErrorMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }


    private void playToggle() {
    }

    private void getSong(Long songId) {
    }

    private void showUserInfo() {
    }

    /**
     * 按两次退出应用程序
     */
    private void exitApp() {
        // Two back presses within 2000 ms exit. For example, with mExitTime 0, a press at 10,000
        // ms gives a gap of 10,000, shows the toast and stores 10,000; a press at 11,500 gives a
        // gap of 1,500 and takes the exit branch.
        if ((System.currentTimeMillis() - mExitTime) > 2000) {
            ToastUtils.showToast(this, "再按一次，暂别片刻");
            mExitTime = System.currentTimeMillis();
        } else {
            // While any of these three services is alive, the activity is not finished; the home
            // screen is brought forward instead, so the service keeps playing. The random-player
            // services are not part of this check.
            if (GlobalApp.mApp.getXiamiPlayerService() != null
                    || GlobalApp.mApp.getPlayerService() != null
                    || GlobalApp.mApp.getLivingService()!=null) {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                startActivity(intent);
                return;
            }
            // Clears the show-ad flag before finishing the activity.
            PreferenceUtils.putBoolean("com.zennovia.client.show.ad", false);
            finish();
        }
    }

    private void checkVideo() {
        // Runs only on Wi-Fi. A successful reply yields two URLs: day_night is saved under the day
        // key and night_day under the night key.
        if (!NetworkUtils.isWifi(GlobalApp.mContext))
            return;
        RequestParams params = new RequestParams();
        ApiClient.request("https://api5.service.example/version5.0/pub/getVideo.php", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                try {
                    ResultInfo info = JSON.parseObject(s, ResultInfo.class);
                    if(info.isSuccess()){
                        DayNightInfo desc = JSON.parseObject(info.getData(), DayNightInfo.class);
                        // Each getVideo call runs inside this try, so an exception from either one
                        // is printed and the rest of the handler is skipped.
                        getVideo(desc.getDay_night(), true);
                        getVideo(desc.getNight_day(), false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void getVideo(String url, final boolean isDay) {
        String desc = "";
        // The file name is whatever follows the last slash. For example, "a/b/clip.mp4" gives
        // "clip.mp4" under FILE_DIR. A URL with no slash, or one ending in a slash, gives an empty
        // name and nothing is stored.
        int index = url.lastIndexOf('/');
        if (index != -1) {
            desc = url.substring(index + 1);
        }
        if (!TextUtils.isEmpty(desc)) {
            final File file = new File(AppConstants.FILE_DIR + desc);
            // A file already on disk is reused and its path saved at once; otherwise it is
            // downloaded first and its path saved only when the download succeeds.
            if (!file.exists()) {
                AsyncHttpClient client = new AsyncHttpClient();
                // FileAsyncHttpResponseHandler writes the response body into the given file, so
                // the saved path points at the finished download.
                client.get(this, url, new FileAsyncHttpResponseHandler(file) {
                    @Override
                    public void onFailure(int i, Header[] headers, Throwable throwable, File file) {

                    }

                    @Override
                    public void onSuccess(int i, Header[] headers, File file) {
                        if (isDay) {
                            PreferenceUtils.putString(
                                    "com.zennovia.client.day.video",
                                    file.getAbsolutePath());
                        } else {
                            PreferenceUtils.putString(
                                    "com.zennovia.client.night.video",
                                    file.getAbsolutePath());
                        }
                    }
                });
            } else {
                if (isDay) {
                    PreferenceUtils.putString("com.zennovia.client.day.video",
                            file.getAbsolutePath());
                } else {
                    PreferenceUtils.putString("com.zennovia.client.night.video",
                            file.getAbsolutePath());
                }
            }
        }
    }

    private void checkSplashImage() {
        // Runs only on Wi-Fi; a successful reply with a non-null ScreenImageInfo is handed to
        // getSplashImage.
        if (!NetworkUtils.isWifi(GlobalApp.mContext))
            return;
        RequestParams params = new RequestParams();
        NetworkUtils.prepareRequest();
        ApiClient.request("https://api5.service.example/version5.0/pub/splash.php", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                try {
                    ResultInfo info = JSON.parseObject(s, ResultInfo.class);
                    if (info.isSuccess()) {
                        ScreenImageInfo desc = JSON.parseObject(info.getData(), ScreenImageInfo.class);
                        if (desc == null)
                            return;
                        getSplashImage(desc);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void getSplashImage(final ScreenImageInfo desc) {
        // Universal Image Loader's MD5 name generator turns the image URL into a stable file name,
        // so the same URL always maps to the same cached file under PIC_DIR.
        String filename = new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator().generate(desc.getImg());
        final File file = new File(AppConstants.PIC_DIR + filename);
        LogUtil.debug(TAG, AppConstants.PIC_DIR + filename);
        // With the file already cached, the image URL and its description are saved at once. The
        // link is saved only if it contains a slash, and splash.id is left unchanged here.
        if (file.exists()) {
            PreferenceUtils.putString("com.zennovia.client.splash", desc.getImg());
            PreferenceUtils.putString("com.zennovia.client.splash_desc", desc.getDesc());
            if (desc.getUrl().lastIndexOf('/') != -1) {
                PreferenceUtils.putString("com.zennovia.client.splash.url", desc.getUrl());
            }
        } else {
            // Otherwise the bitmap is loaded and written to the cached path first, and the
            // preferences are written only after loading completes.
            ImageLoader.getInstance().loadImage(desc.getImg(),
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri,
                                View view, Bitmap loadedImage) {
                            super.onLoadingComplete(imageUri, view, loadedImage);
                            NetworkUtils.saveBitmap(loadedImage,
                                    file.getAbsolutePath());
                            PreferenceUtils.putString("com.zennovia.client.splash",
                                    desc.getImg());
                            PreferenceUtils.putString(
                                    "com.zennovia.client.splash_desc",
                                    desc.getDesc());
                            // An empty link clears both the link and the id. A link with a slash
                            // stores the part after the last slash as the id; for example,
                            // "x/item/42" gives "42". A link without a slash clears only the link.
                            if (TextUtils.isEmpty(desc.getUrl())) {
                                PreferenceUtils.putString("com.zennovia.client.splash.url", "");
                                PreferenceUtils.putString("com.zennovia.client.splash.id", "");
                            } else {
                                int index = desc.getUrl().lastIndexOf('/');
                                if (index != -1) {
                                    PreferenceUtils.putString(
                                            "com.zennovia.client.splash.id",
                                            desc.getUrl().substring(index + 1));
                                    PreferenceUtils.putString(
                                            "com.zennovia.client.splash.url",
                                            desc.getUrl());
                                } else {
                                    PreferenceUtils.putString(
                                            "com.zennovia.client.splash.url",
                                            "");
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Attached to the tile zoom-in animation; the flag is set on start and cleared on end, which
     * blocks another show or hide while the tiles grow.
     */
    private Animation.AnimationListener enterAnimationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
            isAniming = true;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            isAniming = false;
        }
    };

    /**
     * Attached to the panel slide-out; when it ends, the panel is hidden and its animation
     * cleared, which is why hideOtherChannel leaves it visible while it slides.
     */
    private Animation.AnimationListener exitAnimationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
            isAniming = true;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            isAniming = false;
            otherChannelView.setVisibility(View.GONE);
            otherChannelView.clearAnimation();
        }
    };

    /**
     * Opens the panel only when it is GONE and no animation is running. All four tiles share one
     * Animation through setAnimation, and the single start call makes them zoom together while the
     * panel slides in.
     */
    public void showOtherChannel() {
        if (isAniming)
            return;
        if (otherChannelView.getVisibility() == View.GONE) {
            otherChannelView.setVisibility(View.VISIBLE);
            otherChannelView.startAnimation(enterAnimation);
            radioView.setAnimation(imageEnterAnimation);
            readView.setAnimation(imageEnterAnimation);
            musicView.setAnimation(imageEnterAnimation);
            essayView.setAnimation(imageEnterAnimation);
            imageEnterAnimation.start();
        }
    }

    /**
     * Closes the panel only when it is VISIBLE and idle; the panel stays visible during the slide,
     * and exitAnimationListener hides it at the end.
     */
    public void hideOtherChannel() {
        if (isAniming)
            return;
        if (otherChannelView.getVisibility() == View.VISIBLE) {
            otherChannelView.setVisibility(View.VISIBLE);
            otherChannelView.startAnimation(exitAnimation);
            radioView.setAnimation(imageExitAnimation);
            readView.setAnimation(imageExitAnimation);
            musicView.setAnimation(imageExitAnimation);
            essayView.setAnimation(imageExitAnimation);
            imageExitAnimation.start();
        }
    }

    /**
     * Inner receiver with access to the activity's views. Each action is tested in its own if
     * rather than an else-if chain, and the action names are distinct, so at most one branch
     * matches.
     */
    private class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Every action that registerBroadcast adds is compared here as a string; an action
            // with no branch below, or not in the filter, changes nothing.
            String action = intent.getAction();
            if (action.equals("new_message")) {
                // hasNew=true shows the unread cover unless the Me tab (index 3) is already open,
                // where it is hidden instead; hasNew=false hides it.
                if (intent.getBooleanExtra("hasNew", false)) {
                    if (mTabHost.getCurrentTab() == 3) {
                        newMessageCover.setVisibility(View.GONE);
                        return;
                    }
                    newMessageCover.setVisibility(View.VISIBLE);
                } else {
                    newMessageCover.setVisibility(View.GONE);
                }
            }
            if (action.equals("new_set_dismiss")) {
                setDotImageView.setVisibility(View.GONE);
            }
            // The start event only shows the icon; the play event that follows is what starts the
            // rotation.
            if (action.equals("zennovia_play_broadcast_state_start")) {
                globalMusicImageView.setVisibility(View.VISIBLE);
            }
            if (action.equals("zennovia_play_broadcast_state_play")) {
                globalMusicImageView.setAnimation(myRotateAnimation);
                myRotateAnimation.start();
            }
            if (action.equals("zennovia_play_broadcast_progress")) {
                // A progress event brings back the spinning icon only while it is GONE, so the
                // icon returns after a hide even if no start or play event is received.
                if (globalMusicImageView.getVisibility() == View.GONE) {
                    globalMusicImageView.setVisibility(View.VISIBLE);
                    globalMusicImageView.setAnimation(myRotateAnimation);
                    myRotateAnimation.start();
                }
            }
            if (action.equals("zennovia_play_broadcast_state_pause")) {
                // Pause and stop both clear the rotation and hide the icon.
                globalMusicImageView.clearAnimation();
                globalMusicImageView.setVisibility(View.GONE);
            }
            if (action.equals("zennovia_play_broadcast_state_stop")) {
                globalMusicImageView.clearAnimation();
                globalMusicImageView.setVisibility(View.GONE);
            }


            if (action.equals("xiami_broadcast_state_start")) {
                globalMusicImageView.setVisibility(View.VISIBLE);
            }
            if (action.equals("xiami_broadcast_state_play")) {
                globalMusicImageView.setAnimation(myRotateAnimation);
                myRotateAnimation.start();
            }
            if (action.equals("xiami_broadcast_progress")) {
                if (globalMusicImageView.getVisibility() == View.GONE) {
                    globalMusicImageView.setVisibility(View.VISIBLE);
                    globalMusicImageView.setAnimation(myRotateAnimation);
                    myRotateAnimation.start();
                }
            }
            if (action.equals("xiami_broadcast_state_pause")) {
                globalMusicImageView.clearAnimation();
                globalMusicImageView.setVisibility(View.GONE);
            }
            if (action.equals("xiami_broadcast_state_stop")) {
                globalMusicImageView.clearAnimation();
                globalMusicImageView.setVisibility(View.GONE);
            }



            if (action.equals("random_music_broadcast_state_start")) {
                globalMusicImageView.setVisibility(View.VISIBLE);
            }
            if (action.equals("random_music_broadcast_state_play")) {
                globalMusicImageView.setAnimation(myRotateAnimation);
                myRotateAnimation.start();
            }
            if (action.equals("random_music_broadcast_progress")) {
                if (globalMusicImageView.getVisibility() == View.GONE) {
                    globalMusicImageView.setVisibility(View.VISIBLE);
                    globalMusicImageView.setAnimation(myRotateAnimation);
                    myRotateAnimation.start();
                }
            }
            if (action.equals("random_music_broadcast_state_stop")) {
                globalMusicImageView.clearAnimation();
                globalMusicImageView.setVisibility(View.GONE);
            }
            if (action.equals("random_music_broadcast_state_pause")) {
                globalMusicImageView.clearAnimation();
                globalMusicImageView.setVisibility(View.GONE);
            }
            // Every player family (zennovia, xiami, random music and random ting) maps its events
            // onto the same icon states: start shows the icon, play spins it, and pause or stop
            // hides it. The next events also ask the presenter for another item, but only while
            // the random player is in the background.
            if (action.equals("random_music_broadcast_state_next")) {
                globalMusicImageView.clearAnimation();
                globalMusicImageView.setVisibility(View.GONE);

                if (GlobalApp.mApp.getIsRandomPlayerBackground()) {
                    // A manual next passes "del" and an automatic next passes "add", each with the
                    // saved channel id; the presenter's reply arrives in getPlayerInfo.
                    playerPresent.getPlayerInfo("del", PreferenceUtils.getString("com.zennovia.client.channel.id"));
                }
            }
            if (action.equals("random_music_broadcast_state_next_auto")) {
                globalMusicImageView.clearAnimation();
                globalMusicImageView.setVisibility(View.GONE);
                if (GlobalApp.mApp.getIsRandomPlayerBackground()) {
                    playerPresent.getPlayerInfo("add", PreferenceUtils.getString("com.zennovia.client.channel.id"));
                }
            }


            //随便听部分
            if (action.equals("zennovia_random_ting_broadcast_state_start")) {
                globalMusicImageView.setVisibility(View.VISIBLE);
            }
            if (action.equals("zennovia_random_ting_broadcast_state_next_auto")) {
                globalMusicImageView.clearAnimation();
                globalMusicImageView.setVisibility(View.GONE);
                if (GlobalApp.mApp.getIsRandomPlayerBackground()) {
                    playerPresent.getPlayerInfo("add", PreferenceUtils.getString("com.zennovia.client.channel.id"));
                }
            }
            if (action.equals("zennovia_random_ting_broadcast_state_stop")) {
                globalMusicImageView.clearAnimation();
                globalMusicImageView.setVisibility(View.GONE);
            }
            if (action.equals("zennovia_random_ting_broadcast_state_play")) {
                globalMusicImageView.setAnimation(myRotateAnimation);
                myRotateAnimation.start();
            }
            if (action.equals("zennovia_random_ting_broadcast_progress")) {
                if (globalMusicImageView.getVisibility() == View.GONE) {
                    globalMusicImageView.setVisibility(View.VISIBLE);
                    globalMusicImageView.setAnimation(myRotateAnimation);
                    myRotateAnimation.start();
                }
            }
            if (action.equals("zennovia_random_ting_broadcast_state_pause")) {
                globalMusicImageView.clearAnimation();
                globalMusicImageView.setVisibility(View.GONE);
            }
            if (action.equals("zennovia_random_ting_broadcast_state_next")) {
                globalMusicImageView.clearAnimation();
                globalMusicImageView.setVisibility(View.GONE);
                if (GlobalApp.mApp.getIsRandomPlayerBackground()) {
                    playerPresent.getPlayerInfo("del", PreferenceUtils.getString("com.zennovia.client.channel.id"));
                }
            }

        }
    }


    /**
     * Integer events posted on EventBus use a short code: 0 shows the icon, 1 starts the rotation
     * and 2 stops it and hides the icon; any other value is ignored.
     */
    public void onEvent(Integer event) {
        switch (event) {
            case 0:
                globalMusicImageView.setVisibility(View.VISIBLE);
                break;
            case 1:
                globalMusicImageView.setAnimation(myRotateAnimation);
                myRotateAnimation.start();
                break;
            case 2:
                globalMusicImageView.clearAnimation();
                globalMusicImageView.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void getPlayerInfo(final NewFeedItemInfo info) {
        // Nothing happens when info or its content is null. A detail URL containing "ting" plays
        // the item through the random ting service; any other URL is loaded as a song for the
        // random music service.
        if(info!=null){
            if(info.getContent()!=null){
                if(info.getContent().getDetailUrl().contains("ting")){
                    TingInfo tingDto = info.getContent().getTingInfo();
                    final List<TingInfo> tingList = new ArrayList<TingInfo>();
                    tingList.add(tingDto);
                    // The one-item list is set and its index 0 selected on a worker thread, before
                    // the start action reaches RandomPlayerTingService.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            RandomTingList.getInstance().setPlayList(tingList);
                            RandomTingList.getInstance().playAt(0);

                            Intent intent = new Intent(MainActivity.this,
                                    RandomPlayerTingService.class);
                            intent.setAction("com.zennovia.random.ting.player.start");
                            startService(intent);

                        }
                    }).start();
                }else{
                    // The song is fetched asynchronously by its song id; a null result is dropped,
                    // so the music service is not started.
                    AsyncSongLoader.getInstance().loadSong(info.getContent().getSongid(), new AsyncSongLoader.SongCallback() {

                        @Override
                        public void songLoaded(OnlineSong song) {
                            if (song != null) {
                                song.setContentId(info.getContent().getContentId());
                                // The like state is true only for a positive count; for example, 1
                                // gives true and 0 gives false.
                                song.setLike(info.getStatistics().getIsLike()>0);
                                // The song is appended to the shared SongPlaylist rather than
                                // replacing it, and the start action is sent each time a song is
                                // added.
                                SongPlaylist.getInstance().addSong(song);
                                Intent intent = new Intent(MainActivity.this,
                                        RandomPlayerMusicService.class);
                                intent.setAction("com.zennovia.random.music.player.start");
                                startService(intent);
                            }
                        }
                    });
                }

            }
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // A long press on the public view dismisses the write guide for good by saving its key, so
        // showGuide will not show it again.
        if (view.getId() == R.id.main_public_view) {
            writeGuideImageView.setVisibility(View.GONE);
            PreferenceUtils.putBoolean("com.zennovia.client.guide.main.write", true);
            if (!GlobalApp.mApp.isLogin()) {
                DialogUtil.showNotLoginDialog(this);
            } else {
                // The write dialog is created on first use and then reused for later long presses.
                if (writeDialog == null) {
                    writeDialog = new WriteDialog(this);
                }
                writeDialog.show();
            }
            // Returning true consumes the long press, so the plain click handler for the same view
            // does not also run.
            return true;
        }
        return false;
    }

}
