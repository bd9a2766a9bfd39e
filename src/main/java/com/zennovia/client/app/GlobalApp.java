package com.zennovia.client.app;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.mobileim.FeedbackAPI;
import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.aop.AdviceBinder;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.selvanix.sdk.MusicPlayer;
import com.selvanix.sdk.XiamiSDK;
import com.selvanix.sdk.entities.OnlineSong;
import com.zennovia.client.common.AppConstants;
import com.zennovia.client.db.DownLoadDbManager;
import com.zennovia.client.download.DownloadManager;
import com.zennovia.client.download.DownloadManagerImpl;
import com.zennovia.client.model.TingInfo;
import com.zennovia.client.model.UserInfo;
import com.zennovia.client.player.LivingService;
import com.zennovia.client.player.PlayerController;
import com.zennovia.client.player.PlayerService;
import com.zennovia.client.player.RandomPlayerMusicService;
import com.zennovia.client.player.RandomPlayerTingService;
import com.zennovia.client.player.XiamiPlayerService;
import com.zennovia.client.ui.activity.MyChatting;
import com.zennovia.client.ui.activity.MyConversation;
import com.zennovia.client.utils.IMClientManager;
import com.zennovia.client.utils.PreferenceUtils;

import java.io.File;

import cn.jpush.android.api.JPushInterface;

/**
 * The application: holds the app context, the login state (read from the user info preference),
 * the SDK handles and the running player services.
 */
public class GlobalApp extends Application {

    // SDK keys are not part of the source; placeholders in the style of the Flurry key
    public static final String APP_KEY = "YOUR_YW_APP_KEY";
    private static final String LEANCLOUD_APP_ID = "YOUR_LEANCLOUD_APP_ID";
    private static final String LEANCLOUD_APP_KEY = "YOUR_LEANCLOUD_APP_KEY";
    private static final String XIAMI_APP_KEY = "YOUR_XIAMI_APP_KEY";
    private static final String XIAMI_APP_SECRET = "YOUR_XIAMI_APP_SECRET";

    private static final String USER_INFO_KEY = "com.zennovia.client.userinfo";

    public static GlobalApp mApp;
    public static Context mContext;
    public static DownloadManager mDownloadManager;
    public static IMClientManager leanCloudKit;
    public static XiamiSDK mXiamiSDK;

    private YWIMKit mIMKit;
    private String mIMKitUid;
    private PlayerService playerService;
    private XiamiPlayerService xiamiPlayerService;
    private RandomPlayerTingService randomPlayerTingService;
    private RandomPlayerMusicService randomPlayerMusicService;
    private LivingService livingService;
    private boolean isRandomPlayerBackground;

    @Override
    public void onCreate() {
        super.onCreate();
        mApp = this;
        mContext = getApplicationContext();

        // Disk-cached images are named like the splash file that SplashActivity looks up in PIC_DIR
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .diskCache(new UnlimitedDiskCache(new File(AppConstants.PIC_DIR), null, new Md5FileNameGenerator()))
                .build();
        ImageLoader.getInstance().init(config);

        JPushInterface.init(this);
        FeedbackAPI.init(this, APP_KEY);
        // The app's chat title bar and conversation list settings, in the IM kit's screens
        AdviceBinder.bindAdvice(PointCutEnum.CHATTING_FRAGMENT_UI_POINTCUT, MyChatting.class);
        AdviceBinder.bindAdvice(PointCutEnum.CONVERSATION_FRAGMENT_UI_POINTCUT, MyConversation.class);
        mDownloadManager = new DownloadManagerImpl(this);
        leanCloudKit = IMClientManager.init(this, LEANCLOUD_APP_ID, LEANCLOUD_APP_KEY);
        mXiamiSDK = new XiamiSDK(this, XIAMI_APP_KEY, XIAMI_APP_SECRET);
    }

    // Logged in while the preference holds the user's JSON; logout writes ""
    public boolean isLogin() {
        return !TextUtils.isEmpty(PreferenceUtils.getString(USER_INFO_KEY));
    }

    // A guest gets a user with an empty uid: callers compare it with other uids (and it matches none)
    public UserInfo getUserInfo() {
        UserInfo userInfo = JSON.parseObject(PreferenceUtils.getString(USER_INFO_KEY), UserInfo.class);
        if (userInfo == null) {
            userInfo = new UserInfo();
            userInfo.setUid("");
        }
        return userInfo;
    }

    // Created for the logged-in user and kept after logout, so that logout can reach it
    public YWIMKit getIMKit() {
        if (isLogin()) {
            String uid = getUserInfo().getUid();
            if (mIMKit == null || !TextUtils.equals(uid, mIMKitUid)) {
                mIMKit = YWAPI.getIMKitInstance(uid, APP_KEY);
                mIMKitUid = uid;
            }
        }
        return mIMKit;
    }

    // Already downloaded (or offline-cached) completely
    public static boolean checkCache(TingInfo tingInfo) {
        return DownLoadDbManager.getInstance(mContext).hasDownloads(tingInfo.getTingid());
    }

    public PlayerService getPlayerService() {
        return playerService;
    }

    public void setPlayerService(PlayerService playerService) {
        this.playerService = playerService;
    }

    public XiamiPlayerService getXiamiPlayerService() {
        return xiamiPlayerService;
    }

    public void setXiamiPlayerService(XiamiPlayerService xiamiPlayerService) {
        this.xiamiPlayerService = xiamiPlayerService;
    }

    // Songs are playing through the Xiami player while its service runs
    public boolean isXiamiPlay() {
        return xiamiPlayerService != null;
    }

    public RandomPlayerTingService getRandomPlayerTingService() {
        return randomPlayerTingService;
    }

    public void setRandomPlayerTingService(RandomPlayerTingService randomPlayerTingService) {
        this.randomPlayerTingService = randomPlayerTingService;
    }

    public RandomPlayerMusicService getRandomPlayerMusicService() {
        return randomPlayerMusicService;
    }

    public void setRandomPlayerMusicService(RandomPlayerMusicService randomPlayerMusicService) {
        this.randomPlayerMusicService = randomPlayerMusicService;
    }

    public LivingService getLivingService() {
        return livingService;
    }

    public void setLivingService(LivingService livingService) {
        this.livingService = livingService;
    }

    public boolean getIsRandomPlayerBackground() {
        return isRandomPlayerBackground;
    }

    public void setIsRandomPlayerBackground(boolean isRandomPlayerBackground) {
        this.isRandomPlayerBackground = isRandomPlayerBackground;
    }

    // The old player chain (service/ZennoviaPlayerService and its screens): its controller over the
    // current player, and the music SDK's player with the song it last played
    public static MusicPlayer musicPlayer;
    private static OnlineSong onlineSong;

    public static PlayerController getPlayerController() {
        return PlayerController.getInstance(mContext);
    }

    public static MusicPlayer getMusicPlayer() {
        return musicPlayer;
    }

    public static void setMusicPlayer(MusicPlayer player) {
        musicPlayer = player;
    }

    public static OnlineSong getOnlineSong() {
        return onlineSong;
    }

    public static void setOnlineSong(OnlineSong song) {
        onlineSong = song;
    }
}
