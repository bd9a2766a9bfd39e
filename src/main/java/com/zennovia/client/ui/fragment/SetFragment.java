/*
 * Builds the settings screen. initView looks up the rows and switches once, restores the three
 * switch images from saved preferences and starts a background cache-size check, and setListener
 * sends every row click to onClickEvent. progressLogic refreshes the parts that depend on login:
 * the logout label, the user row, the timer switch and the hint dot. When the user is logged in it
 * also fetches the saved reply text into currentText, which later prefills the edit dialog. Disk
 * work runs on plain threads and reports back through FragmentHandler, while network calls go
 * through ApiClient and parse a ResultInfo envelope with fastjson.
 */
package com.zennovia.client.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alibaba.fastjson.JSON;
import com.alibaba.mobileim.FeedbackAPI;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.bumptech.glide.Glide;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zennovia.client.R;
import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.common.AppConstants;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.model.DownLoadBean;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.model.TodayInfo;
import com.zennovia.client.model.UserInfo;
import com.zennovia.client.player.TingInfoUtils;
import com.zennovia.client.ui.activity.LoginActivity;
import com.zennovia.client.ui.activity.MyWebViewActivity;
import com.zennovia.client.ui.activity.PushNoticeActivity;
import com.zennovia.client.ui.activity.TimingActivity;
import com.zennovia.client.ui.activity.UserBasicInfoActivity;
import com.zennovia.client.ui.dialog.EditDialog;
import com.zennovia.client.ui.popupwindow.SharePopupWindow;
import com.zennovia.client.utils.AnalyticsUtil;
import com.zennovia.client.utils.FileUtil;
import com.zennovia.client.utils.LogUtil;
import com.zennovia.client.utils.NetworkUtils;
import com.zennovia.client.utils.PreferenceUtils;
import com.zennovia.client.utils.ToastUtils;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * 设置界面
 */
public class SetFragment extends BaseFragment implements EditDialog.EditDialogInterface {

    private static final String TAG = SetFragment.class.getSimpleName();

    //缓存已清除
    private static final int MSG_HAS_CLEAR_CACHE = 1;
    /**
     * Handler message that carries the formatted size as a Bundle string under the key "size"; its
     * code differs from MSG_HAS_CLEAR_CACHE, which carries nothing, so handleMessage can tell the
     * two apart.
     */
    private static final int MSG_GET_CACHE_SIZE = 2;
    //根目录
    private View rootView;
    //我的界面
    private View mySetView;
    //退出登录布局
    private View logoutView;
    //分享给好友布局
    private View shareView;
    //QA布局
    private View QAView;
    //清除缓存布局
    private View clearCacheView;
    //feedback布局
    private View feedBackView;
    //定时器布局
    private View timingView;
    //设置弹幕布局
    private View setLikeHintView;
    //设置弹窗布局
    private EditDialog editDialog;
    //关于界面布局
    private View aboutView;
    //推送设置布局
    private View pushView;
    //给我们评分布局
    private View rateView;
    //Wifi播放布局
    private View wifiPlayView;
    //Wifi下载布局
    private View wifiDownloadView;


    //版本名称
    private TextView versionNameTextView;
    //退出当前账号文本
    private TextView logoutTextView;
    //缓存大小
    private TextView cacheSizeTextView;
    //我的界面的昵称
    private TextView userNameTextView;
    //wifi网络播放开关
    private ImageView wifiPlayImageView;
    //自动缓存开关
    private ImageView autoCacheImageView;
    //定时器开关
    private ImageView timingImageView;
    //红点提示图标
    private ImageView likeHintRedDotImageView;
    //wifi网络下载
    private ImageView wifiDownloadImageView;
    //用户头像
    private CircleImageView headCircleImageView;
    /**
     * 处理更新ui的handler
     */
    private FragmentHandler myHandler;
    /**
     * True while the auto-cache feed request is in flight. getDataFromServer sets it and its
     * onFinish clears it, so repeated switch taps don't start overlapping requests.
     */
    private boolean isLoading;
    /**
     * Set once the root view has been inflated and wired. progressLogic does nothing until then,
     * because it touches the views found in initView.
     */
    private boolean isPrepared;

    //弹窗的内容
    private String currentText;

    /**
     * 初始化视图
     *
     * @param view 根布局
     */
    @Override
    protected void initView(View view) {
        // Created before getCacheSize starts its thread, because that thread posts to myHandler.
        // The no-argument Handler binds to the Looper of the calling thread, the UI thread here,
        // so handleMessage may touch views.
        myHandler = new FragmentHandler(this);

        //分享给好友
        shareView = view.findViewById(R.id.fragment_set_share_view);
        //推送
        pushView = view.findViewById(R.id.fragment_set_push_view);
        //给我们评分
        rateView = view.findViewById(R.id.fragment_set_rate_view);
        //QA
        QAView = view.findViewById(R.id.fragment_set_qa_view);
        //关于
        aboutView = view.findViewById(R.id.fragment_set_about_view);
        //清除缓存
        clearCacheView = view.findViewById(R.id.fragment_set_clear_cache_view);
        //缓存大小
        cacheSizeTextView = (TextView) view.findViewById(R.id.fragment_set_cache_size_tx);
        //版本名称
        versionNameTextView = (TextView) view.findViewById(R.id.fragment_set_version_name_tx);
        //反馈
        feedBackView = view.findViewById(R.id.fragment_set_feed_back_view);
        //退出登录
        logoutView = view.findViewById(R.id.fragment_set_logout_view);
        // progressLogic and the logout click switch this label between the logout and login texts.
        logoutTextView = (TextView) view.findViewById(R.id.fragment_set_logout_tx);
        //定时器
        timingView = view.findViewById(R.id.fragment_set_timing_view);
        // Only shows the player timer state. Clicking the row opens TimingActivity, and
        // progressLogic refreshes the image.
        timingImageView = (ImageView) view.findViewById(R.id.fragment_set_timing_switch_img);
        //自动缓存
        autoCacheImageView = (ImageView) view.findViewById(R.id.fragment_set_auto_cache_switch_img);
        //wifi网络播放
        wifiPlayImageView = (ImageView) view.findViewById(R.id.fragment_set_wifi_play_switch_img);
        // For Wi-Fi play and Wi-Fi download the whole row takes the click. For auto cache the
        // switch image itself is the click target.
        wifiPlayView = view.findViewById(R.id.fragment_set_wifi_play_view);
        //wifi网络下载
        wifiDownloadImageView = (ImageView) view.findViewById(R.id.fragment_set_wifi_download_switch_img);
        wifiDownloadView = view.findViewById(R.id.fragment_set_wifi_download_view);
        //我的
        //我的界面根布局
        mySetView = view.findViewById(R.id.fragment_set_my_view);
        //用户头像
        headCircleImageView = (CircleImageView) view.findViewById(R.id.fragment_set_head_img);
        //昵称
        userNameTextView = (TextView) view.findViewById(R.id.fragment_set_user_name_tx);
        //弹幕
        setLikeHintView = view.findViewById(R.id.fragment_set_like_hint_view);
        // Made visible in progressLogic and hidden on the first click on the hint row.
        likeHintRedDotImageView = (ImageView) view.findViewById(R.id.fragment_set_like_hint_red_dot_imageView);


        // Runs on a worker thread, and the result arrives later as a handler message, so the size
        // label keeps its layout text until then. If the picture folder is above 500 MB, the
        // folder is emptied instead of measured.
        getCacheSize();

        //获取版本名称
        versionNameTextView.setText("当前版本: V " + NetworkUtils.getVersionName(getActivity()));

        // The default is false, so auto cache shows off until the user turns it on.
        // changeAutoCache reads the same key with the same default, so the image and the stored
        // value agree.
        if(PreferenceUtils.getBooleanOrDefault("com.zennovia.client.off.line", false)){
            autoCacheImageView.setImageResource(R.drawable.ic_on);
        }else{
            autoCacheImageView.setImageResource(R.drawable.ic_off);
        }

        //wifi播放开关
        if(PreferenceUtils.getBooleanOrDefault("com.zennovia.client.wifi", true)){
            // The Wi-Fi play key defaults to true, so with nothing stored this switch shows on.
            // changeWifiPlay uses the same default.
            wifiPlayImageView.setImageResource(R.drawable.ic_on);

        }else{
            wifiPlayImageView.setImageResource(R.drawable.ic_off);

        }

        //wifi下载开关
        if(PreferenceUtils.getBooleanOrDefault("com.zennovia.client.wifi.download", false)){
            // The Wi-Fi download key defaults to false, the same default changeWifiDownload reads.
            wifiDownloadImageView.setImageResource(R.drawable.ic_on);

        }else{
            wifiDownloadImageView.setImageResource(R.drawable.ic_off);

        }

    }

    /**
     * 设置监听器
     */
    @Override
    protected void setListener() {
        //推送
        pushView.setOnClickListener(this);
        //给我们评分
        rateView.setOnClickListener(this);
        //清除缓存
        clearCacheView.setOnClickListener(this);
        //反馈
        feedBackView.setOnClickListener(this);
        //退出登录
        logoutView.setOnClickListener(this);
        //定时器
        timingView.setOnClickListener(this);
        //自动缓存
        autoCacheImageView.setOnClickListener(this);
        //QA
        QAView.setOnClickListener(this);
        //关于
        aboutView.setOnClickListener(this);
        //分享给好友
        shareView.setOnClickListener(this);
        //Wifi播放
        wifiPlayView.setOnClickListener(this);
        //Wifi下载
        wifiDownloadView.setOnClickListener(this);
        //我的
        mySetView.setOnClickListener(this);
        //弹幕
        setLikeHintView.setOnClickListener(this);

    }

    /**
     * 初始化数据
     *
     * @param inflater           布局管理器
     * @param container          容器
     * @param savedInstanceState 缓存
     * @return 根布局
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate and initialise only on the first call. Later calls reuse rootView, so the
        // looked-up views, listeners and handler stay the same when the view is created again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_set, container, false);
            initView(rootView);
            setListener();
            LogUtil.debug(TAG, "onCreateView");
            // Set last, after views and listeners exist, so progressLogic never runs against rows
            // that were not looked up.
            isPrepared = true;
        }
        //缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootView已经有parent的错误
        ViewGroup parent = (ViewGroup) rootView.getParent();
        // A reused rootView may still be attached to the container from the previous creation.
        // Returning it while it has a parent would make the framework throw when it adds the view
        // again.
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    /**
     * 处理逻辑
     */
    @Override
    protected void progressLogic() {
        // Guards against calls that arrive before onCreateView has built the views.
        if (isPrepared) {
            //退出登录文本设置
            if (logoutTextView != null) {
                // Login state picks the label. Only a logged-in user also triggers the fetch of
                // the saved reply text into currentText.
                if (GlobalApp.mApp.isLogin()) {
                    logoutTextView.setText("退出当前账号");

                    //获取弹幕内容
                    getLikeLint();
                } else {
                    logoutTextView.setText("登  录");
                }
            }
            //创建我的界面
            showUserInfo();
            //定时器开关
            if (timingImageView != null) {
                // The timer counts as on only when the player service exists and reports a
                // positive timing. A missing service shows off.
                if (GlobalApp.mApp.getPlayerService() != null && GlobalApp.mApp.getPlayerService().getTiming() > 0) {
                    timingImageView.setImageResource(R.drawable.ic_on);
                } else {
                    timingImageView.setImageResource(R.drawable.ic_off);
                }
            }

            // The dot is shown while the stored flag reads false. The first click on the hint row
            // stores true, and this method never hides the dot itself.
            if (!PreferenceUtils.getBoolean("com.zennovia.client.setlike.hint")) {
                likeHintRedDotImageView.setVisibility(View.VISIBLE);
            }


        }
    }

    /**
     * 点击事件
     *
     * @param view 点击的控件
     */
    @Override
    protected void onClickEvent(View view) {
        // Dispatches on the clicked view's id. Each id here belongs to a view registered in
        // setListener.
        switch (view.getId()) {
            case R.id.fragment_set_my_view: //我的
                // The user row opens the profile screen when logged in and the login screen
                // otherwise.
                if (GlobalApp.mApp.isLogin()) {
                    startActivity(new Intent(getActivity(), UserBasicInfoActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
            case R.id.fragment_set_like_hint_view://弹幕
                // The first click records the flag, broadcasts "new_set_dismiss" and hides the
                // dot. This happens before the login check, so it runs even for users who are not
                // logged in.
                if (!PreferenceUtils.getBoolean("com.zennovia.client.setlike.hint")) {
                    PreferenceUtils.putBoolean("com.zennovia.client.setlike.hint", true);
                    Intent i = new Intent();
                    i.setAction("new_set_dismiss");
                    getContext().sendBroadcast(i);
                    likeHintRedDotImageView.setVisibility(View.GONE);
                }
                if (!GlobalApp.mApp.isLogin()) {
                    ToastUtils.showToast(getContext(), "请先登录");
                } else {
                    // A fresh dialog is built on each click. Its tag is the hint row's id, which
                    // getText later compares to route the entered text back to this row.
                    editDialog = new EditDialog(getContext(), R.style.Dialog_Style, 8);
                    editDialog.setEditDialogListener(this);
                    editDialog.setTag(setLikeHintView.getId());
                    //设置默认文字
                    if (!TextUtils.isEmpty(currentText)) {
                        // currentText holds the last text fetched by getLikeLint or saved by
                        // updateLikeHint. When it is empty, the dialog opens without prefilled
                        // text.
                        editDialog.setEditText(currentText);
                    }
                    editDialog.show();
                }
                break;
            case R.id.fragment_set_timing_view: //定时器
                // Records an analytics event before the timer screen opens.
                AnalyticsUtil.trackEvent("pk4_setting_tingtimer");
                startActivity(new Intent(getActivity(), TimingActivity.class));
                break;
            case R.id.fragment_set_wifi_download_view://wifi下载
                changeWifiDownload();
                break;
            case R.id.fragment_set_wifi_play_view://wifi播放
                changeWifiPlay();
                break;
            case R.id.fragment_set_auto_cache_switch_img://自动缓存
                changeAutoCache();
                break;
            case R.id.fragment_set_push_view: //推送
                //跳转到通知设置界面
                startActivity(new Intent(getActivity(), PushNoticeActivity.class));
                break;
            case R.id.fragment_set_share_view: //分享给好友
                // Share popup with fixed text, page and image addresses and a title, shown
                // anchored to the share row. The remaining arguments are passed as null or empty.
                SharePopupWindow fragmentMyFlowSharePopWindow = new SharePopupWindow(
                        getActivity(),
                        "#片刻# 世界很美，而你正好有空，约吗？",
                        "http://www.radio-app.example/pages/mobile/mobile.html",
                        "http://img.radio-app.example/upload/20141111/001555cbd49163ce7d66fe7d824e8410.PNG",
                        "推荐片刻", null, null, "");
                fragmentMyFlowSharePopWindow.show(shareView);
                break;
            case R.id.fragment_set_rate_view: //给我们评分
                rateAPP();
                break;
            case R.id.fragment_set_clear_cache_view://清除缓存
                clearCache();
                break;
            case R.id.fragment_set_about_view: //关于片刻
                // About and QA open the same web activity and differ only in extra_type: 2 here
                // and 1 for QA.
                Intent intent2 = new Intent(getActivity(), MyWebViewActivity.class);
                intent2.putExtra("extra_type", 2);
                startActivity(intent2);
                break;
            case R.id.fragment_set_feed_back_view://反馈意见
                // The feedback intent can be null, so it is started only when present.
                final Intent intent = FeedbackAPI.getFeedbackActivityIntent();
                if (intent != null) {
                    startActivity(intent);
                }
                break;
            case R.id.fragment_set_qa_view:
                Intent intent1 = new Intent(getActivity(), MyWebViewActivity.class);
                intent1.putExtra("extra_type", 1);
                startActivity(intent1);
                break;
            case R.id.fragment_set_logout_view://登出界面
                // Logout clears the stored user-info string, resets the label, broadcasts
                // "user_logout", logs out of the IM service and clears the push alias. When the
                // user is not logged in, the same row opens the login screen.
                if (GlobalApp.mApp.isLogin()) {
                    // Overwrites the saved user info with an empty string instead of removing the
                    // key.
                    PreferenceUtils.putString("com.zennovia.client.userinfo", "");
                    ToastUtils.showToast(getActivity(), "已经成功退出");
                    logoutTextView.setText("登  录");
                    Intent intent3 = new Intent();
                    intent3.setAction("user_logout");
                    getActivity().sendBroadcast(intent3);
                    logoutYW();

                    // Setting an empty alias clears this device's push alias. In the callback,
                    // result 0 is logged as success and any other code as failure.
                    JPushInterface.setAlias(getActivity(), "", new TagAliasCallback() {
                        @Override
                        public void gotResult(int i, String s, Set<String> set) {
                            if (i == 0) {
                                LogUtil.debug(TAG, "取消别名成功");
                            } else {
                                LogUtil.debug(TAG, "取消别名失败");
                            }
                        }
                    });
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
            default:
                break;
        }
    }

    /**
     * 显示用户信息
     */
    private void showUserInfo() {
        // Only when logged in is the user row made visible and filled with the avatar and name
        // from GlobalApp's user info.
        if (GlobalApp.mApp.isLogin()) {
            final UserInfo userInfo = GlobalApp.mApp.getUserInfo();
            mySetView.setVisibility(View.VISIBLE);
            // Any exception while Glide loads the avatar is printed, and the name is still set
            // afterwards.
            try {
                Glide.with(this).load(userInfo.getIcon()).into(headCircleImageView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            userNameTextView.setText(userInfo.getUname());
        }

    }

    /**
     * 设置缓存的开关
     */
    private void changeAutoCache() {
        // Reads the flag with the same default as initView, then flips both the image and the
        // stored flag. Turning it on also starts the feed fetch unless one is already running.
        if (PreferenceUtils.getBooleanOrDefault("com.zennovia.client.off.line", false)) {
            autoCacheImageView.setImageResource(R.drawable.ic_off);
            PreferenceUtils.putBoolean("com.zennovia.client.off.line", false);
        } else {
            autoCacheImageView.setImageResource(R.drawable.ic_on);
            PreferenceUtils.putBoolean("com.zennovia.client.off.line", true);
            if (!isLoading) {
                getDataFromServer();
            }

        }
    }

    /**
     * 设置WiFi下播放的开关
     */
    private void changeWifiPlay() {
        // Flips the Wi-Fi play flag. With nothing stored it reads true, so the first tap turns it
        // off.
        if (PreferenceUtils.getBooleanOrDefault("com.zennovia.client.wifi", true)) {
            wifiPlayImageView.setImageResource(R.drawable.ic_off);
            PreferenceUtils.putBoolean("com.zennovia.client.wifi", false);
        } else {
            wifiPlayImageView.setImageResource(R.drawable.ic_on);
            PreferenceUtils.putBoolean("com.zennovia.client.wifi", true);
        }
    }

    /**
     * 设置WiFi下下载的开关
     */
    private void changeWifiDownload() {
        // Flips the Wi-Fi download flag. With nothing stored it reads false, so the first tap
        // turns it on.
        if (PreferenceUtils.getBooleanOrDefault("com.zennovia.client.wifi.download", false)) {
            wifiDownloadImageView.setImageResource(R.drawable.ic_off);
            PreferenceUtils.putBoolean("com.zennovia.client.wifi.download", false);
        } else {
            wifiDownloadImageView.setImageResource(R.drawable.ic_on);
            PreferenceUtils.putBoolean("com.zennovia.client.wifi.download", true);
        }
    }

    /**
     * 给我们评分
     */
    private void rateAPP() {
        // Skipped while detached from an activity. Opens this package's store page through the
        // market scheme, and any exception, such as no app handling that scheme, is printed
        // instead of crashing.
        if (getActivity() != null) {
            try {
                Uri uri = Uri.parse("market://details?id=com.zennovia.client");
                Intent gotoMarket = new Intent(Intent.ACTION_VIEW, uri);
                gotoMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(gotoMarket);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取缓存的大小
     */
    private void getCacheSize() {
        // Directory scanning runs on a plain thread to stay off the UI thread, and its results go
        // to myHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    long size = FileUtil.getDirectorySize(new File(AppConstants.PIC_DIR));
                    // 500 * 1024 * 1024 = 524,288,000 bytes, which fits in an int. Above that
                    // limit the folder is emptied on the spot and the clear message is sent.
                    // Otherwise the formatted size is sent.
                    if (size > 500 * 1024 * 1024) {
                        FileUtil.deleteDirectoryContents(AppConstants.PIC_DIR);
                        myHandler.sendEmptyMessage(MSG_HAS_CLEAR_CACHE);
                    } else {
                        String sizeStr = FileUtil.formatSize(size);
                        Bundle bundle = new Bundle();
                        bundle.putString("size", sizeStr);
                        Message msg = new Message();
                        msg.what = MSG_GET_CACHE_SIZE;
                        msg.setData(bundle);
                        myHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    // Failures are only printed, so the size label keeps its previous text.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 开启子线程，清除缓存
     */
    private void clearCache() {
        // Shown at once. The handler replaces it with 0.0KB after the worker thread finishes
        // deleting.
        cacheSizeTextView.setText("正在清理缓存...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileUtil.deleteDirectoryContents(AppConstants.PIC_DIR);
                myHandler.sendEmptyMessage(MSG_HAS_CLEAR_CACHE);
            }
        }).start();
    }

    /**
     * 从后台获取数据
     */
    private void getDataFromServer() {
        // Marked before sending, and onFinish clears it.
        isLoading = true;
        final RequestParams params = new RequestParams();
        // Always asks for the first page only.
        params.put("pageNum", 1);
        NetworkUtils.checkNetwork();
        ApiClient.post("https://api5.radio-app.example/version5.0/pub/today.php",
                params, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        // Network or HTTP failures only show a generic toast.
                        ToastUtils.showToast(getActivity(), "系统异常");
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        try {
                            // isSuccess on the envelope decides between parsing getData as a
                            // TodayInfo array and showing getErrorMsg. Parse errors are caught and
                            // printed.
                            ResultInfo resultInfo = JSON.parseObject(responseString, ResultInfo.class);
                            if (resultInfo.isSuccess()) {
                                List<TodayInfo> todayInfos = JSON.parseArray(resultInfo.getData(), TodayInfo.class);
                                // A null or empty list queues nothing.
                                if (todayInfos != null && todayInfos.size() > 0) {
                                    getCacheData(todayInfos);
                                }
                            } else {
                                ToastUtils.showToast(getActivity(), resultInfo.getErrorMsg());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // onFinish runs after either callback, so isLoading is reset after a
                        // failure too.
                        isLoading = false;
                    }
                });
    }

    //获取likeHint 的内容
    private void getLikeLint() {

        // GET with no parameters. On success, the keys of the data object are copied into a map,
        // and its "msg" entry becomes currentText when it is not empty.
        ApiClient.get("https://api5.radio-app.example/version5.0/user/getOldLikeReply.php",
                new RequestParams(), new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                        ToastUtils.showToast(getActivity(), "系统异常");
                    }

                    @Override
                    public void onSuccess(int i, Header[] headers, String s) {
                        try {
                            ResultInfo resultInfo = JSON.parseObject(s, ResultInfo.class);
                            if (resultInfo.isSuccess()) {
                                try {
                                    // data is parsed as a JSON object with org.json, and any JSON
                                    // error is caught by the inner block.
                                    JSONObject datajson = new JSONObject(resultInfo.getData());
                                    Iterator<String> keys = datajson.keys();
                                    Map<String, Object> map = new HashMap<>();
                                    while (keys.hasNext()) {
                                        String key = keys.next();
                                        map.put(key, datajson.get(key));
                                    }
                                    // An empty msg leaves currentText unchanged, so the dialog
                                    // keeps any earlier text.
                                    if (!TextUtils.isEmpty(map.get("msg").toString())) {
                                        currentText = map.get("msg").toString();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                ToastUtils.showToast(getActivity(), resultInfo.getErrorMsg());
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

    private void getCacheData(List<TodayInfo> todayInfos) {

        // The flag and Wi-Fi are checked again because the response arrives some time after the
        // switch tap. If auto cache was turned off in the meantime, or Wi-Fi is not connected,
        // nothing is downloaded.
        if (PreferenceUtils.getBooleanOrDefault("com.zennovia.client.off.line", false) && NetworkUtils.isWifiConnected(GlobalApp.mContext)) {
            for (TodayInfo todayInfo : todayInfos) {
                // Only items whose type is 2, 28 or 30 are considered, and all others are skipped.
                if (todayInfo.getType() == 2 || todayInfo.getType() == 28
                        || todayInfo.getType() == 30) {
                    // Items that GlobalApp.checkCache reports as present are skipped, so toggling
                    // again doesn't queue them a second time.
                    if (!GlobalApp.checkCache(todayInfo.getTingInfo())) {
                        final DownLoadBean downloadBean = TingInfoUtils.toDownLoadBean(todayInfo.getTingInfo());
                        //来自离线缓存
                        downloadBean.setIsCache(1);
                        // Each qualifying item is queued on its own, in the order of the server
                        // list.
                        GlobalApp.mDownloadManager.download(downloadBean);
                    }
                }
            }

        }
    }

    /**
     * 退出阿里百川
     */
    private void logoutYW() {

        // Logs out of the IM service only when the kit exists. The outcome is only logged, so the
        // local logout goes ahead even if this call fails.
        if (GlobalApp.mApp.getIMKit() != null)
            GlobalApp.mApp.getIMKit().getLoginService().logout(new IWxCallback() {
                @Override
                public void onSuccess(Object... arg0) {
                    LogUtil.debug(TAG, "退出聊天服务器成功");
                }

                @Override
                public void onProgress(int arg0) {

                }

                @Override
                public void onError(int arg0, String info) {
                    LogUtil.debug(TAG, "退出聊天服务器失败=====>" + info);

                }
            });
    }

    @Override
    public void getText(String text, int viewId) {
        // viewId is the tag set when the dialog opened, so only text from the hint row's dialog is
        // sent to the server.
        if (viewId == setLikeHintView.getId()) {  //修改弹幕内容
            updateLikeHint(text);

        }
    }

    //更新likehint  的内容
    private void updateLikeHint(final String text) {
        // Posts the new text as msg. currentText changes only after the server reports success, so
        // a failed save keeps the old prefill.
        RequestParams params = new RequestParams();
        params.put("msg", text);
        ApiClient.post("https://api5.radio-app.example/version5.0/user/setLikeReply.php",
                params, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                        ToastUtils.showToast(getActivity(), "系统异常");
                    }

                    @Override
                    public void onSuccess(int i, Header[] headers, String s) {
                        try {
                            ResultInfo resultInfo = JSON.parseObject(s, ResultInfo.class);
                            if (resultInfo.isSuccess()) {
                                ToastUtils.showToast(getActivity(), "设置成功");
                                currentText = text;
                            } else {
                                ToastUtils.showToast(getActivity(), resultInfo.getErrorMsg());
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

    /**
     * 消息的处理者
     */
    static class FragmentHandler extends Handler {
        /**
         * Weak reference, so a message still pending from a cache thread does not keep a destroyed
         * fragment in memory. When the fragment has been collected, the message is dropped.
         */
        private final WeakReference<SetFragment> fragmentRef;

        public FragmentHandler(SetFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SetFragment fragment = fragmentRef.get();
            if (fragment != null) {
                switch (msg.what) {
                    case MSG_HAS_CLEAR_CACHE:
                        ToastUtils.showToast(fragment.getActivity(), "缓存已经清除");
                        // Sets a fixed 0.0KB instead of measuring the folder again.
                        fragment.cacheSizeTextView.setText("0.0KB");
                        break;
                    case MSG_GET_CACHE_SIZE:
                        // Shows the string that getCacheSize formatted on its worker thread.
                        fragment.cacheSizeTextView.setText(msg.getData().getString("size"));
                        break;
                }
            }
        }
    }
}
