/*
 * Base for screens that supply a layout and four hooks. onCreate sets the layout, then calls
 * initView, setListener and progressLogic in that order, and finally creates the social service
 * used for sign-in results. Every click is forwarded to onClickEvent. Analytics sessions follow
 * the lifecycle: start and stop for one library, resume and pause for the other. Shared helpers
 * cover the camera photoUri across recreation, the sig query string, a loading overlay and
 * full-screen flags.
 */
package com.zennovia.client.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.zennovia.client.R;
import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.model.UserInfo;
import com.zennovia.client.utils.LogUtil;
import com.zennovia.client.utils.Md5Util;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    private final String TAG = BaseActivity.class.getSimpleName();
    /**
     * Where a screen's camera capture writes its picture. Kept across recreation while the camera
     * is open, so the result can still be read.
     */
    protected Uri photoUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResource());
        initLayoutAndView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key that onRestoreInstanceState reads back.
        outState.putParcelable("photo_uri", photoUri);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        photoUri = savedInstanceState.getParcelable("photo_uri");
    }

    /** 自定义的布局文件资源ID，必须实现 */
    protected abstract int getLayoutResource();

    /**
     * initView must come first because setListener attaches listeners to the views it finds, and
     * progressLogic runs last. mController is created only after all three, so it is still null
     * inside those hooks.
     */
    private void initLayoutAndView() {
        initView();
        setListener();
        progressLogic();
        mController = UMServiceFactory.getUMSocialService("com.umeng.share");
    }

    /**
     * 实现相关初始化变量方法
     */
    protected abstract void initView();

    /**
     * 实现相关监听事件方法
     */
    protected abstract void setListener();

    /**
     * 实现相关逻辑代码方法
     */
    protected abstract void progressLogic();

    @Override
    public void onClick(View v) {
        // A single listener serves every view; subclasses tell clicks apart by view id.
        onClickEvent(v);
    }

    /**
     * 实现相关点击事件方法
     */
    protected abstract void onClickEvent(View v);

    private UMSocialService mController;

    @Override
    protected void onStart() {
        super.onStart();
        // Each session opened here is closed in onStop.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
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
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs after any subclass handling, for every request and result code; the handler is
        // looked up by request code, and any exception from the lookup or callback is only
        // printed.
        super.onActivityResult(requestCode, resultCode, data);
        /**
         * SSO授权回调
         */
        try {
            UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
            if (ssoHandler != null) {
                ssoHandler.authorizeCallBack(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /********************************
     * public methods start
     ***********************************/

    /**
     * 获取sig参数
     */
    public String getSigString(String string) {
        // Logged out, sig stays "0", so getSigString("x") returns "?sig=" + md5("0x"). Logged in,
        // the uid and password come first, then the argument.
        String sig = "0";
        if (GlobalApp.mApp.isLogin()) {
            UserInfo userInfo = GlobalApp.mApp.getUserInfo();
            sig = userInfo.getUid() + userInfo.getPassword();
            LogUtil.log(TAG, GlobalApp.mApp.getUserInfo().getUid());
        }
        return "?sig=" + Md5Util.md5(sig + string);
    }

    /**
     * 基本页面加载动画相关控件
     *
     **/
    public View loadingView;
    public ImageView loadingImageView;
    private TextView loadFailText;
    private ProgressBar progressBar;
    private ImageView reloadImageView;

    /**
     * Must be called before the loading helpers; until then loadingView is null and they do
     * nothing.
     */
    public void initLoading() {
        loadingView = findViewById(R.id.loading_view);
        loadingImageView = (ImageView) findViewById(R.id.loading_img);
        loadFailText = (TextView) findViewById(R.id.loading_text);
        progressBar = (ProgressBar) findViewById(R.id.loading_progressBar);
        reloadImageView = (ImageView) findViewById(R.id.loading_reload_imageView);
    }

    /**
     * 加载开始
     */
    public void loadingStart() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 加载成功
     */
    public void loadSuccess() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * 隐藏
     */
    public void loadHide() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * 加载失败
     */
    public void loadFail() {
        // Only loadingView is checked; the other three views are found by the same initLoading
        // call.
        if (loadingView != null) {
            loadFailText.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            reloadImageView.setVisibility(View.VISIBLE);
        }
    }

    public void openFullScreen(){
        getWindow ().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        int flag;
        flag = getWindow().getDecorView().getSystemUiVisibility();
        // Each newer API level overwrites flag, so the highest check wins; on API 18 and later it
        // becomes hide navigation | fullscreen | immersive sticky. The value read first is kept
        // only below API 14.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
            flag = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            flag = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
            flag = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        getWindow().getDecorView().setSystemUiVisibility(flag);
    }


    /**
     * Follows the same pattern without the fullscreen flag: on API 14–17 it only hides navigation,
     * and from API 18 it also adds immersive sticky.
     */
    public void hideNavigation() {
        int flag;
        flag = getWindow().getDecorView().getSystemUiVisibility();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
            flag = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            flag = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
            flag = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        getWindow().getDecorView().setSystemUiVisibility(flag);
    }
    /********************************
     * public methods end
     ***********************************/
}
