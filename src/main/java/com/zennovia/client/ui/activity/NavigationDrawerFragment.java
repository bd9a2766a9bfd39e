/*
 * Runs the left navigation drawer of MainActivity: the user header, the badges for messages and
 * downloads, the tab buttons and a small player area. Tab clicks pass a tab index to
 * NavigationListener, which is the host activity, and log a "menu_item" analytics event. The
 * player area starts from a play list saved in preferences and is then updated by PlayerReceiver
 * broadcasts. Along the way, hasLastPlay and useLastList are set, and together they decide what
 * togglePlay and a click on the play view do. The view is inflated and wired once and cached in
 * rootView, and the receiver is registered in onActivityCreated and removed in onDestroy.
 */
package com.zennovia.client.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennovia.client.R;
import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.util.ActivityNavigator;
import com.zennovia.client.util.BroadcastActions;
import com.zennovia.client.model.PlayInfo;
import com.zennovia.client.player.PlayList;
import com.zennovia.client.service.ZennoviaPlayerService;
import com.zennovia.client.view.CircleImageView;
import com.zennovia.client.ui.dialog.WriteDialog;
import com.zennovia.client.utils.AnalyticsUtil;
import com.zennovia.client.utils.PreferenceUtils;
import com.selvanix.sdk.entities.OnlineSong;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * Fragment used for managing interactions for and presentation of a navigation
 * drawer.
 */
public class NavigationDrawerFragment extends Fragment implements View.OnClickListener {

    /**
     * Tab indexes passed to NavigationListener.onTabSelected. onClick passes the same values as
     * literals 0 to 6, and TAB_FM is used by name when the play view has nothing to resume.
     */
    public static final int TAB_HOME = 0;
    public static final int TAB_FM = 1;
    public static final int TAB_READ = 2;
    public static final int TAB_COMMUNITY = 3;
    public static final int TAB_FEELING = 4;
    public static final int TAB_SHOP = 5;
    public static final int TAB_SETTING = 6;
    private static final String TAG = NavigationDrawerFragment.class
            .getSimpleName();
    /**
     * Set to the host activity in initListeners; onClick calls it for every tab button and for the
     * play view fallback.
     */
    NavigationListener navigationListener;
    private View rootView;
    private RadioButton homeRadio, fmRadio, communityRadio, readRadio,
            settingRadio, feelingRadio, shopRadio;
    private LinearLayout msgLayout, likeLayout, downloadLayout;
    private ImageButton playButton;
    private TextView songText, authorText, userNameText;
    private ImageView editButton, tingImage, newMessageImage, newDownloadImage, backgroundImage;
    private View playView, userInfoView, actionView;
    private Button searchButton;
    /**
     * Registered in onActivityCreated() and unregistered in onDestroy(). The two must stay paired, or the receiver leaks
     * or unregisterReceiver throws.
     */
    private PlayerReceiver playerReceiver;
    private CircleImageView avatarImage;
    /**
     * Becomes true once a zennovia play item is known, either from the saved list or from an
     * "action_play_get" broadcast. An online song sets it back to false.
     */
    private boolean hasLastPlay;
    /**
     * Starts true and turns false once an "action_play_get" or online-song broadcast arrives.
     * While it is true and lastPlayList has items, togglePlay and the play view open PlayActivity
     * with the saved list rather than going through the service.
     */
    private boolean useLastList = true;
    /**
     * Parsed in initViews from the JSON stored under the last-list preference key; only its first
     * item is shown in the player area.
     */
    private List<PlayInfo> lastPlayList;
    /**
     * Kept so that changeCurrent can set the checked tab from a broadcast.
     */
    private RadioGroup radioGroup;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
        // rootView is inflated and wired only once per fragment instance. Later calls return the
        // cached view, so field references and listeners stay valid.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_navigation_drawer_left,
                    container, false);
            initViews(rootView);
            initListeners();
        }
        // 判断parent,防止报错
        ViewGroup parent = (ViewGroup) rootView.getParent();
        // A view can have only one parent, so the cached view is detached from its old container
        // before being returned. Returning it while still attached would make the framework throw
        // IllegalStateException when it adds the view again.
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void initListeners() {
        // Must run after initViews, because every view field used here is set there.
        homeRadio.setOnClickListener(this);
        communityRadio.setOnClickListener(this);
        settingRadio.setOnClickListener(this);
        readRadio.setOnClickListener(this);
        feelingRadio.setOnClickListener(this);
        fmRadio.setOnClickListener(this);
        shopRadio.setOnClickListener(this);
        msgLayout.setOnClickListener(this);
        likeLayout.setOnClickListener(this);
        downloadLayout.setOnClickListener(this);
        avatarImage.setOnClickListener(this);
        playButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        // The host is cast to MainActivity, so hosting this fragment in any other activity fails
        // here with a ClassCastException.
        setNavigationListener((NavigationListener) ((MainActivity) getActivity()));
        userNameText.setOnClickListener(this);
        playButton.setOnClickListener(this);
        playView.setOnClickListener(this);
    }

    private void initViews(View view) {

        radioGroup = (RadioGroup) view.findViewById(R.id.fragment_rg);
        homeRadio = (RadioButton) view.findViewById(R.id.fragment_rb_home);
        fmRadio = (RadioButton) view.findViewById(R.id.fragment_rb_fm);
        readRadio = (RadioButton) view.findViewById(R.id.fragment_rb_read);
        communityRadio = (RadioButton) view
                .findViewById(R.id.fragment_rb_community);
        feelingRadio = (RadioButton) view.findViewById(R.id.fragment_rb_feeling);
        settingRadio = (RadioButton) view.findViewById(R.id.fragment_rb_setting);
        shopRadio = (RadioButton) view.findViewById(R.id.drawer_shop_rb);
        avatarImage = (CircleImageView) view
                .findViewById(R.id.fragment_main_myphoto);
        backgroundImage = (ImageView) view.findViewById(R.id.fragment_main_my_background);
        downloadLayout = (LinearLayout) view
                .findViewById(R.id.fragment_main_mydownload);
        likeLayout = (LinearLayout) view.findViewById(R.id.fragment_ll_like);
        editButton = (ImageView) view.findViewById(R.id.fragment_iv_myedit);
        msgLayout = (LinearLayout) view.findViewById(R.id.fragment_ll_msg);
        playButton = (ImageButton) view.findViewById(R.id.fragment_btn_play);
        searchButton = (Button) view.findViewById(R.id.fragment_search_btn);
        songText = (TextView) view.findViewById(R.id.fragment_tv_song);
        authorText = (TextView) view.findViewById(R.id.fragment_tv_author);
        tingImage = (ImageView) view.findViewById(R.id.fragment_iv_ting);
        playView = view.findViewById(R.id.drawer_play_view);

        // The home tab starts checked, matching TAB_HOME.
        homeRadio.setChecked(true);
        userNameText = (TextView) view.findViewById(R.id.drawer_user_name_tx);
        actionView = view.findViewById(R.id.drawer_action_view);
        userInfoView = view.findViewById(R.id.drawer_userInfo_view);
        newDownloadImage = (ImageView) view.findViewById(R.id.drawer_new_download_img);
        newMessageImage = (ImageView) view.findViewById(R.id.drawer_new_message_img);
        //检查上次播放的信息
        try {
            // initViews runs once per instance, so useLastList still has its starting value of
            // true when this check is made.
            if (useLastList) {
                String lastList = PreferenceUtils.getStringOrDefault("com.zennovia.client.last.ting.list", "");
                if (!TextUtils.isEmpty(lastList)) {
                    // The JSON is parsed before hasLastPlay is set, so a malformed string ends in
                    // the catch with hasLastPlay still false and the player texts left unset.
                    lastPlayList = JSON.parseArray(lastList, PlayInfo.class);
                    hasLastPlay = true;
                    // Only the first saved item fills the title, author and image of the player
                    // area.
                    PlayInfo info = lastPlayList.get(0);
                    songText.setText(info.getTitle());
                    authorText.setText(info.getUserinfo().getUname());
                    ImageLoader.getInstance().displayImage(info.getImgUrl(), tingImage);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This registration pairs with the unregister in onDestroy().
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The null check stops a second registration if onActivityCreated runs again on this
        // instance. A second registration would leave the first receiver registered with no
        // reference left to unregister it.
        if (playerReceiver == null) {
            registerPlayerReceiver();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The header is rebuilt on every resume, so a login or logout made in another screen shows
        // when the drawer comes back.
        if (GlobalApp.mApp.isLogin()) {
            userNameText.setText(GlobalApp.mApp.getUserInfo().getUname());
            ImageLoader.getInstance().displayImage(GlobalApp.mApp.getUserInfo().getCoverimg(),backgroundImage);
            ImageLoader.getInstance().displayImage(GlobalApp.mApp.getUserInfo().getIcon(), avatarImage);
        } else {
            avatarImage.setImageResource(R.drawable.ic_default_head);
            userNameText.setText("登录/注册");
        }

        // The download badge follows the "hasNewDownLoad" preference, which the download click
        // below clears.
        if (PreferenceUtils.getBoolean("hasNewDownLoad", false)) {
            newDownloadImage.setVisibility(View.VISIBLE);
        } else {
            newDownloadImage.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(playerReceiver);
    }

    @Override
    public void onClick(View view) {
        // Filled and sent only by the tab cases; every other case leaves it unused.
        HashMap<String, String> analyData = new HashMap<>();
        switch (view.getId()) {
            case R.id.fragment_main_myphoto: // 我的头像点击
                if (!GlobalApp.mApp.isLogin()) {
                    Intent intent = new Intent(getActivity(),
                            LoginActivity.class);
                    ActivityNavigator.startActivity(getActivity(), intent);
                } else {
                    Intent intent = new Intent(getActivity(),
                            MyHomePageActivity.class);
                    // The current user's own uid is passed as the "uid" extra to
                    // MyHomePageActivity.
                    intent.putExtra("uid", GlobalApp
                            .mApp.getUserInfo().getUid());
                    ActivityNavigator.startActivity(getActivity(), intent);
                }
                break;
            // The name text reacts only for a guest, whose label is the login prompt; for a
            // logged-in user the click does nothing.
            case R.id.drawer_user_name_tx:
                if (!GlobalApp.mApp.isLogin()) {
                    Intent intent = new Intent(getActivity(),
                            LoginActivity.class);
                    ActivityNavigator.startActivity(getActivity(), intent);
                }
                break;
            case R.id.fragment_main_mydownload: // 下载
                // The badge and the preference are both cleared, so the badge stays hidden at the
                // next onResume.
                newDownloadImage.setVisibility(View.INVISIBLE);
                PreferenceUtils.putBoolean("hasNewDownLoad", false);
                Intent downLoadIntent = new Intent(getActivity(), MyDownloadActivity.class);
                ActivityNavigator.startActivity(getActivity(), downLoadIntent);
                break;
            case R.id.fragment_ll_like: // 我的收藏
                if (!GlobalApp.mApp.isLogin()) {
                    toLogin();
                } else {
                    Intent likeIntent = new Intent(getActivity(), MyLikeActivity.class);
                    ActivityNavigator.startActivity(getActivity(), likeIntent);
                }
                break;
            case R.id.fragment_ll_msg: // 消息箱
                if (!GlobalApp.mApp.isLogin()) {
                    toLogin();
                } else {
                    Intent messageIntent = new Intent(getActivity(), MessageActivity.class);
                    ActivityNavigator.startActivity(getActivity(), messageIntent);
                }
                break;
            case R.id.fragment_iv_myedit: // 我的编辑
                if (!GlobalApp.mApp.isLogin()) {
                    toLogin();
                } else {
                    new WriteDialog(getActivity()).show();
                }
                break;
            case R.id.fragment_search_btn: // 搜索
                Intent searchIntent = new Intent(getActivity(), SearchActivity.class);
                ActivityNavigator.startActivity(getActivity(), searchIntent);
                break;
            case R.id.drawer_play_view:
                // With no known zennovia play the click is ignored. Otherwise, if the play manager
                // has a current item, PlayActivity opens. If not, a usable saved list goes to
                // togglePlay, which opens PlayActivity with that list, and anything else switches
                // to the FM tab.
                if (hasLastPlay) {
                    if (PlayList.getInstance().getCurrent() != null) {
                        Intent playIntent = new Intent(getActivity(), PlayActivity.class);
                        ActivityNavigator.startActivity(getActivity(), playIntent);
                    } else {
                        if (useLastList && lastPlayList != null && lastPlayList.size() > 0) {
                            togglePlay();
                        } else {
                            navigationListener.onTabSelected(TAB_FM);
                        }
                    }
                }
                break;
            case R.id.fragment_btn_play: // 播放
                // Unlike the play view, the play button calls togglePlay without checking
                // hasLastPlay, so with nothing known it sends the online-song toggle.
                togglePlay();
                break;
            case R.id.fragment_rb_home: // 首页
                // Each tab passes its index to the host and logs a "menu_item" event with the
                // tab's display name.
                navigationListener.onTabSelected(0);
                analyData.put("name", "首页");
                AnalyticsUtil.trackEvent("menu_item", analyData);
                break;
            case R.id.fragment_rb_fm: // 电台
                navigationListener.onTabSelected(1);
                analyData.put("name", "电台");
                AnalyticsUtil.trackEvent("menu_item", analyData);
                break;
            case R.id.fragment_rb_read: // 阅读
                navigationListener.onTabSelected(2);
                analyData.put("name", "阅读");
                AnalyticsUtil.trackEvent("menu_item", analyData);
                break;
            case R.id.fragment_rb_community: // 社区
                navigationListener.onTabSelected(3);
                analyData.put("name", "社区");
                AnalyticsUtil.trackEvent("menu_item", analyData);
                break;
            case R.id.fragment_rb_feeling: // 碎片
                navigationListener.onTabSelected(4);
                analyData.put("name", "碎片");
                AnalyticsUtil.trackEvent("menu_item", analyData);
                break;
            case R.id.drawer_shop_rb:
                navigationListener.onTabSelected(5);
                analyData.put("name", "生活馆");
                AnalyticsUtil.trackEvent("menu_item", analyData);
                break;
            case R.id.fragment_rb_setting: // 设置
                navigationListener.onTabSelected(6);
                analyData.put("name", "设置");
                AnalyticsUtil.trackEvent("menu_item", analyData);
                break;
        }

    }

    private void registerPlayerReceiver() {
        IntentFilter filter = new IntentFilter();
        // Covers the zennovia play actions, the online-song actions from BroadcastActions, the
        // message box action and "changeCurrent"; PlayerReceiver.onReceive routes each of them.
        // The receiver is registered on the host activity, which is also where onDestroy
        // unregisters it.
        filter.addAction("action_play_get");
        filter.addAction("action_play_start");
        filter.addAction("action_play_pause");
        filter.addAction(BroadcastActions.SONG_GET_ACTION);
        filter.addAction(BroadcastActions.SONG_START_ACTION);
        filter.addAction(BroadcastActions.SONG_PAUSE_ACTION);
        filter.addAction("zennovia.messagebox.action.broadcast");
        filter.addAction("changeCurrent");
        playerReceiver = new PlayerReceiver();
        getActivity().registerReceiver(playerReceiver, filter);
    }

    private void toLogin() {
        // Shared by the like, message and edit cases, which need a logged-in user.
        Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
        ActivityNavigator.startActivity(getActivity(), loginIntent);
    }

    /**
     * There are three routes. A saved list still in use opens PlayActivity at its first item. A
     * known zennovia play toggles through the service, but only when the play manager holds a
     * non-empty list. Anything else sends the online-song toggle action.
     */
    private void togglePlay() {
        if (useLastList && lastPlayList != null && lastPlayList.size() > 0) {
            Intent intent = new Intent(getActivity(), PlayActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("play_list", (Serializable) lastPlayList);
            bundle.putInt("play_position", 0);
            intent.putExtras(bundle);
            ActivityNavigator.startActivity(getActivity(), intent);
        } else if (hasLastPlay) {
            if (PlayList.getInstance().getList() != null
                    && PlayList.getInstance().getList().size() > 0) {
                Intent playIntent = new Intent(getActivity(), ZennoviaPlayerService.class);
                playIntent.setAction("action_play_toggle");
                getActivity().startService(playIntent);
            }
        } else {
            Intent intent = new Intent(getActivity(), ZennoviaPlayerService.class);
            intent.setAction("action_xiami_play_toggle");
            getActivity().startService(intent);
        }
    }

    private void showPlayInfo(Intent intent) {
        // Any "action_play_get" marks a zennovia play as known, which enables the play view click.
        // The "play_info" extra is expected to hold a PlayInfo.
        hasLastPlay = true;
        PlayInfo info = (PlayInfo) intent.getExtras().get("play_info");
        songText.setText(info.getTitle());
        authorText.setText(info.getUserinfo().getUname());
        ImageLoader.getInstance().displayImage(info.getImgUrl(), tingImage);
    }

    /**
     * Clears both flags, so togglePlay sends the online-song toggle and the play view ignores
     * clicks until another zennovia item arrives.
     */
    private void showOnlineSong(Intent intent) {
        hasLastPlay = false;
        useLastList = false;
        OnlineSong song = (OnlineSong) intent.getExtras().getSerializable(BroadcastActions.SONG_KEY);
        songText.setText(song.getSongName());
        authorText.setText(song.getSingers());
        ImageLoader.getInstance().displayImage(song.getImageUrl(70), tingImage);
    }

    private void showMessageBadge(Intent intent) {
        // A missing "messagebox" extra counts as false and hides the badge.
        if (intent.getBooleanExtra("messagebox", false)) {
            newMessageImage.setVisibility(View.VISIBLE);
        } else {
            newMessageImage.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Of the values checked, only index 3 changes anything: it checks the community radio button.
     * check() changes only the checked state and does not fire the button's OnClickListener, so no
     * onTabSelected call or analytics event follows.
     */
    private void changeCurrent(Intent intent) {
        int index = intent.getIntExtra("current", 0);
        if (index == 4 && radioGroup != null) {
        }
        if (index == 3 && radioGroup != null) {
            radioGroup.check(R.id.fragment_rb_community);
        }
    }

    public void setNavigationListener(NavigationListener navigationListener) {
        // Set in initListeners, which runs before any click can arrive, and used by onClick.
        this.navigationListener = navigationListener;
    }

    public interface NavigationListener {
        /**
         * tabId is one of the TAB_ constants.
         */
        void onTabSelected(int tabId);
    }

    private class PlayerReceiver extends BroadcastReceiver {

        /**
         * The receiver is registered without a handler, so it runs on the main thread and can
         * update the cached views directly.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A zennovia item turns off the saved list before it is shown. From then on togglePlay
            // goes to the service instead of reopening the saved list.
            if (action.equals("action_play_get")) {
                useLastList = false;
                showPlayInfo(intent);
            } else if (action.equals("action_play_start")) {
                // Start and pause actions from both player families set the same pause or play
                // icon on playButton.
                playButton.setImageResource(R.drawable.ic_fragment_player_pause);
            } else if (action.equals("action_play_pause")) {
                playButton.setImageResource(R.drawable.ic_fragment_player_play);
            } else if (action.equals(BroadcastActions.SONG_GET_ACTION)) {
                showOnlineSong(intent);
            } else if (action.equals(BroadcastActions.SONG_PAUSE_ACTION)) {
                playButton.setImageResource(R.drawable.ic_fragment_player_play);
            } else if (action.equals(BroadcastActions.SONG_START_ACTION)) {
                playButton.setImageResource(R.drawable.ic_fragment_player_pause);
            } else if (action.equals("zennovia.messagebox.action.broadcast")) {
                showMessageBadge(intent);
            } else if (action.equals("changeCurrent")) {
                changeCurrent(intent);
            }
        }
    }
}
