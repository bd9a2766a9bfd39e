/*
 * Shows a full-screen launch screen that picks a splash image, runs a short countdown and then
 * forwards to either the guide screen or the main screen. onCreate creates the views and mHandler,
 * then progressLogic asks for the storage permission and loads either a cached splash file or a
 * bundled drawable. When that load completes, fails or is cancelled, goToActivity schedules
 * toActivity three seconds later. mHandler carries both the countdown and the delayed navigation,
 * and onDestroy clears it and sets isFinish. A tap on the image does not navigate; it only sets
 * isClick, which changes the extras that toActivity sends.
 */
package com.zennovia.client.ui.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatDelegate;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.InstrumentedActivity;
import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zennovia.client.R;
import com.zennovia.client.common.AppConstants;
import com.zennovia.client.utils.LogUtil;
import com.zennovia.client.utils.NetworkUtils;
import com.zennovia.client.utils.PreferenceUtils;
import com.tbruyelle.rxpermissions.Permission;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import rx.functions.Action1;

/**
 * Extends the push library's InstrumentedActivity, so the layout, listeners and startup steps are
 * all wired directly in onCreate.
 */
public class SplashActivity extends InstrumentedActivity implements View.OnClickListener {

    private static final String TAG = SplashActivity.class.getSimpleName();

    private static final int CODE_FOR_EXTERNAL_STORAGE_PERMISSION = 1;

    private ImageView imageView;
    private TextView timeTextView;
    private ImageView logoImageView;
    /**
     * Push payload string read from the launching intent and forwarded to MainActivity as
     * "pushInfo"; it stays null when the launch intent has no extras.
     */
    private String extras;

    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    /**
     * Set only when the splash image is tapped while a splash URL is stored; toActivity then sends
     * the stored splash id and URL instead of clearing the back stack.
     */
    private boolean isClick;
    /**
     * Set in onDestroy so that a toActivity call arriving after the activity is gone starts
     * nothing.
     */
    private boolean isFinish;

    /**
     * Countdown shown on the skip label; timerRunnable moves it from 3 to 2 to 1, one second
     * apart, and then stops.
     */
    private int secondsLeft = 3;
    private Handler mHandler;
    /**
     * Trace: the first run, posted one second after the zoom starts, sets 2 and shows it; the
     * second sets 1 and shows it; the third drops to 0, is clamped back to 1 and does not repost,
     * so the label never shows 0.
     */
    private Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            secondsLeft--;
            if (secondsLeft < 1) {
                secondsLeft = 1;
                mHandler.removeCallbacks(timerRunnable);
            } else {
                timeTextView.setText("跳过 " + secondsLeft);
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        openFullScreen();
        setContentView(R.layout.activity_splash);
        // initView must run first because it creates mHandler and finds the views that
        // setListener, progressLogic and the image callbacks use.
        initView();
        setListener();
        progressLogic();
        // The push extras are read after the image load has started; this order works because they
        // are only used in toActivity, which runs later from a delayed post or a skip tap.
        getIntentData();
        // Each of these two calls writes the current code to preferences when it is higher than
        // the stored one.
        checkIsNewVersion();
        isShowGuide();
    }

    protected void initView() {
        mHandler = new Handler();
        imageView = (ImageView) findViewById(R.id.splash_img);
        timeTextView = (TextView) findViewById(R.id.splash_time_tx);
        logoImageView = (ImageView) findViewById(R.id.splash_logo_img);
    }

    protected void setListener() {
        imageView.setOnClickListener(this);
        timeTextView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A tap on the image only records the tap, and only when a splash URL is stored. A tap on
        // the skip label stops the countdown and navigates at once.
        switch (v.getId()) {
            case R.id.splash_img:
                if (!TextUtils.isEmpty(PreferenceUtils.getString("com.zennovia.client.splash.url"))) {
                    isClick = true;
                }
                break;

            case R.id.splash_time_tx:
                if (mHandler != null) {
                    mHandler.removeCallbacks(timerRunnable);
                }
                toActivity();
                break;
        }
    }

    private void toActivity() {
        if (!isFinish) {
            Intent intent = new Intent();
            // On first launch the flag is absent and defaults to true, so the guide opens and the
            // flag is cleared; every later launch goes to MainActivity.
            if (PreferenceUtils.getBooleanOrDefault("com.zennovia.client.new.version", true)) {
                PreferenceUtils.putBoolean("com.zennovia.client.new.version", false);
                //跳转引导页
                intent.setClass(SplashActivity.this, PicGuideActivity.class);
                LogUtil.info(TAG, "未放置数据");
            } else {
                //跳转首页
                intent.setClass(SplashActivity.this, MainActivity.class);

                // The payload is attached whenever extras is non-null, including an empty string.
                if (extras != null || !TextUtils.isEmpty(extras)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("pushInfo", extras);
                    intent.putExtras(bundle);
                    LogUtil.info(TAG, "放入数据");
                }
            }
            // Without a splash tap, the target is started with FLAG_ACTIVITY_CLEAR_TOP. After a
            // tap, the target instead receives extra_id and extra_url from the stored splash
            // preferences.
            if (!isClick) {
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else {
                intent.putExtra("extra_id", PreferenceUtils.getString("com.zennovia.client.splash.id"));
                intent.putExtra("extra_url", PreferenceUtils.getString("com.zennovia.client.splash.url"));
            }
            startActivity(intent);
            // finish() ends the splash so that Back from the target does not return here;
            // onDestroy then drops any pending handler callbacks.
            finish();
        }
    }

    private void getIntentData() {
        if(getIntent() != null){
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
            }
        }
    }

    protected void progressLogic() {
        // When a splash URL is stored, the logo overlay is hidden so the full image shows;
        // otherwise the logo stays visible.
        if (!TextUtils.isEmpty(PreferenceUtils.getString("com.zennovia.client.splash.url"))) {
            logoImageView.setVisibility(View.GONE);
        } else {
            logoImageView.setVisibility(View.VISIBLE);
        }
        // initImageLoader must run before getImageURL because loadImage uses the options it
        // builds.
        initImageLoader();
        getImageURL();
        initDayNight();
    }

    /**
     * 初始化加载图片框架
     */
    private void initImageLoader() {
        imageLoader = ImageLoader.getInstance();
        // Memory and disk caching are both off, so every display decodes the image again. RGB_565
        // uses two bytes per pixel with no alpha, and an empty URI or a failed load shows the
        // default screen drawable.
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_screen_default).showImageOnFail(R.drawable.ic_screen_default).cacheOnDisk
                (false).cacheInMemory(false).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    private void getImageURL() {
        // The image load waits for the permission result; requestEach emits one Permission for the
        // single permission requested.
        new com.tbruyelle.rxpermissions.RxPermissions(this)
                .requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Action1<Permission>() {
                    @Override
                    public void call(Permission permissionResult) {
                        handlePermissionResult(permissionResult);
                    }

                    public void handlePermissionResult(Permission permissionResult) {
                        if (permissionResult.granted) {
                            // The stored URL is never fetched here. It only names the cached file,
                            // whose name is the MD5-based name that Md5FileNameGenerator derives
                            // from the URL, placed under AppConstants.PIC_DIR.
                            String url = PreferenceUtils.getString("com.zennovia.client.splash");
                            Md5FileNameGenerator fileNameGenerator = new Md5FileNameGenerator();
                            // A denied permission, an empty stored URL and a missing cached file
                            // all fall back to the same bundled drawable URI.
                            if (!url.equals("")) {
                                File file = new File(AppConstants.PIC_DIR + fileNameGenerator.generate(url));
                                if (file.exists()) {
                                    String localPath = "file://" + AppConstants.PIC_DIR + fileNameGenerator.generate(url);
                                    loadImage(localPath);
                                } else {
                                    loadImage("drawable://2130838591");
                                }
                            } else {
                                loadImage("drawable://2130838591");
                            }
                        } else {
                            loadImage("drawable://2130838591");
                        }
                    }
                });
    }

    private void loadImage(String path) {
        imageLoader = ImageLoader.getInstance();
        // Every outcome except start ends in goToActivity, so navigation is scheduled whether or
        // not the image shows.
        imageLoader.displayImage(path, imageView, options, new com.nostra13.universalimageloader.core
                .listener.ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                goToActivity();
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                // On success the image zooms from 1.0 to 1.05 on both axes over 6000 ms, which is
                // longer than the 3000 ms navigation delay, so the zoom is still running when the
                // next screen starts.
                PropertyValuesHolder pyScale = PropertyValuesHolder.ofFloat("scaleY", 1.0f,
                        1.05f);
                PropertyValuesHolder pxScale = PropertyValuesHolder.ofFloat("scaleX", 1.0f,
                        1.05f);
                final ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(imageView,
                        pyScale, pxScale);
                animator.setDuration(3000 * 2);
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        // The countdown starts one second after the zoom, which gives ticks at 1 s
                        // and 2 s and a stop at 3 s, about when the delayed navigation fires.
                        mHandler.postDelayed(timerRunnable, 1000);
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                animator.start();
                // goToActivity is called right after start() rather than from onAnimationEnd, so
                // the screen leaves after three seconds whatever state the animation is in.
                goToActivity();
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                goToActivity();
            }
        });
    }

    /**
     * 检查版本是否是新版本
     */
    private boolean checkIsNewVersion() {
        // Returns true only when the stored code is lower than the installed code, and stores the
        // installed code at the same time. For example, stored 41 and installed 42 gives true and
        // stores 42, so the next launch gives false.
        boolean isNewVersion = false;
        int oldVersionCode = PreferenceUtils.getInt("com.zennovia.client.version.code");
        int newVersionCode = NetworkUtils.getVersionCode(SplashActivity.this);
        if (oldVersionCode < newVersionCode) {
            isNewVersion = true;
            PreferenceUtils.putInt("com.zennovia.client.version.code", newVersionCode);

        }
        return isNewVersion;
    }

    /**
     * 是否显示引导页
     */
    private boolean isShowGuide() {
        boolean isNewVersion = false;
        // Same check against the start_up_guide integer resource, kept under its own key, so
        // raising that resource makes the check true once even when the app version does not
        // change.
        int oldVersionCode = PreferenceUtils.getInt("com.zennovia.client.startup.version.code");
        int newVersionCode = getResources().getInteger(R.integer.start_up_guide);
        if (oldVersionCode < newVersionCode) {
            isNewVersion = true;
            PreferenceUtils.putInt("com.zennovia.client.startup.version.code", newVersionCode);
        }

        return isNewVersion;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isFinish = true;
        // Removes every pending runnable, including timerRunnable and any delayed navigation
        // posted by goToActivity.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void goToActivity() {
        // Each call posts a new runnable; the 3000 ms delay is how long the splash stays on screen
        // before toActivity.
        mHandler.postDelayed(new Runnable() {
            public void run() {
                toActivity();
            }
        }, 3000);
    }

    public void openFullScreen() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // On API 14 and later, the flags read here are replaced rather than combined. Each higher
        // level rewrites the whole set, so on API 21, for example, hide-navigation, fullscreen and
        // immersive-sticky are all set.
        int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
        int newUiOptions = uiOptions;
        if (Build.VERSION.SDK_INT >= 14) {
            newUiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        if (Build.VERSION.SDK_INT >= 16) {
            newUiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if (Build.VERSION.SDK_INT >= 18) {
            newUiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
    }

    /**
     * 初始化白天模式或夜间模式
     */
    private void initDayNight() {
        // "HH" gives an hour from 0 to 23 in the default time zone. Hours 6 through 18 inclusive
        // count as day, so 18:59 is day and 19:00 through 5:59 is night; the night flag is also
        // saved to preferences.
        SimpleDateFormat sdf = new SimpleDateFormat("HH");
        Date curDate = new Date();
        int hour = Integer.valueOf(sdf.format(curDate));
        if (hour >= 6 && hour <= 18) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            PreferenceUtils.putBoolean("com.zennovia.client.day.night.mode", false);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            PreferenceUtils.putBoolean("com.zennovia.client.day.night.mode", true);
        }
    }
}
