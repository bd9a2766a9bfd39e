/*
 * Runs the full-screen player screen for the current item of the PlayList singleton, showing its
 * title, author and a blurred cover, and sending play, pause, previous and next to the app's
 * player service. A three-page ViewPager of article, player and about fragments opens on the
 * middle page, and a row of three dots marks the visible page. A broadcast receiver registered in
 * progressLogic keeps the screen in step with playback state and is unregistered in onDestroy. At
 * start, a user-info request sets isRecommend for reviewers, which adds a recommend entry to the
 * more dialog; confirming it posts the current item as a recommendation.
 */
package com.zennovia.client.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zennovia.client.R;
import com.zennovia.client.adapter.PlayFragmentPagerAdapter;
import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.model.ShareInfo;
import com.zennovia.client.model.UserInfo;
import com.zennovia.client.player.PlayList;
import com.zennovia.client.ui.dialog.ConfirmDialog;
import com.zennovia.client.ui.dialog.PlayerMoreDialog;
import com.zennovia.client.ui.fragment.PlayAboutFragment;
import com.zennovia.client.ui.fragment.PlayArticleFragment;
import com.zennovia.client.ui.fragment.PlayFragment;
import com.zennovia.client.ui.popupwindow.SharePopupWindow;
import com.zennovia.client.utils.AnalyticsUtil;
import com.zennovia.client.utils.LogUtil;
import com.zennovia.client.utils.ToastUtils;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class PlayerActivity extends BaseActivity implements ViewPager.OnPageChangeListener, ViewSwitcher.ViewFactory {

    private static final String TAG = PlayerActivity.class.getSimpleName();


    private LinearLayout dotLayout;
    private ViewPager mViewPager;
    private ImageSwitcher imageSwitcher;
    private ImageView toggleImageView, prevImageView, nextImageView;
    private View backView, playListView;
    private TextView titleTextView, authorTextView;
    private ImageView shareImageView, moreImageView;
    private PlayerMoreDialog moreDialog;
    private ConfirmDialog confirmDialog;

    private PlayAboutFragment playAboutFragment;
    private PlayArticleFragment playArticleFragment;
    private PlayFragmentPagerAdapter pagerAdapter;
    private RelativeLayout titleBarLayout;
    private PlayFragment playFragment;
    /**
     * The first three children of dotLayout, cast to ImageView; only the one for the visible pager
     * page is enabled.
     */
    private ImageView points[];

    /**
     * 分享窗口
     */
    private SharePopupWindow mSharePopupWindow;

    /**
     * Null until registerBroadcast runs, which is why onDestroy checks it before unregistering.
     */
    private MyBroadcastReceiver myBroadcastReceiver;

    /**
     * Set to true only when getUserInfo finds the logged-in user is a reviewer; nothing in this
     * class sets it back to false.
     */
    private boolean isRecommend;

    @Override
    protected int getLayoutResource() {

        openFullScreen();
        return R.layout.activity_play_layout;
    }

    @Override
    protected void initView() {

        AnalyticsUtil.trackEvent("pk4_ting_open");

        titleBarLayout = (RelativeLayout) findViewById(R.id.play_title_bar);
        dotLayout = (LinearLayout) findViewById(R.id.play_dot_layout);
        mViewPager = (ViewPager) findViewById(R.id.play_viewpager);
        imageSwitcher = (ImageSwitcher) findViewById(R.id.play_image_switcher);
        toggleImageView = (ImageView) findViewById(R.id.play_toggle_img);
        prevImageView = (ImageView) findViewById(R.id.play_prev_img);
        nextImageView = (ImageView) findViewById(R.id.play_next_img);
        backView = findViewById(R.id.play_back_view);
        playListView = findViewById(R.id.play_list_view);
        titleTextView = (TextView) findViewById(R.id.play_title_tx);
        authorTextView = (TextView) findViewById(R.id.play_title_author_tx);
        shareImageView = (ImageView) findViewById(R.id.play_share_img);
        moreImageView = (ImageView) findViewById(R.id.play_more_img);

    }

    @Override
    protected void setListener() {

        // The switcher builds its child views through makeView, so the factory has to be set
        // before loadImage hands it a drawable.
        imageSwitcher.setFactory(this);

        mViewPager.addOnPageChangeListener(this);

        // All seven views share this activity as click listener; onClickEvent tells them apart by
        // view id.
        toggleImageView.setOnClickListener(this);
        nextImageView.setOnClickListener(this);
        prevImageView.setOnClickListener(this);
        playListView.setOnClickListener(this);
        backView.setOnClickListener(this);
        shareImageView.setOnClickListener(this);
        moreImageView.setOnClickListener(this);

    }

    /**
     * Depends on the views found in initView. The dots and fragments are built before the
     * broadcast receiver is registered, so a start broadcast never reaches fragments that don't
     * exist yet.
     */
    @Override
    protected void progressLogic() {

        setTitle();
        initPoint();
        initFragment();
        loadImage();

        // The layout's own toggle icon is used unless the service is already playing, in which
        // case it becomes a pause icon; later changes arrive through the play and pause
        // broadcasts.
        if (GlobalApp.mApp.getPlayerService() != null && GlobalApp.mApp.getPlayerService().isPlaying()) {
            toggleImageView.setImageResource(R.drawable.ic_pause);
        }

        getUserInfo();

        registerBroadcast();

    }

    /**
     * Previous, toggle and next only forward to the player service; the icons and titles change
     * later, when the service's broadcasts reach MyBroadcastReceiver.
     */
    @Override
    protected void onClickEvent(View v) {

        switch (v.getId()) {

            case R.id.play_list_view:
                startActivity(new Intent(this, PlayListActivity.class));
                AnalyticsUtil.trackEvent("pk4_ting_player_list");
                break;

            case R.id.play_back_view:
                finish();
                break;

            case R.id.play_share_img:
                showShare();
                break;

            // The more dialog is created once and reused. The recommend entry is switched on at
            // each opening while isRecommend holds, so a reviewer result that arrives after the
            // first opening still shows on the next one.
            case R.id.play_more_img: {
                if (moreDialog == null) {
                    moreDialog = new PlayerMoreDialog(this);
                    moreDialog.setRecommendListener(recommendListener);
                }

                if (isRecommend) {
                    moreDialog.showRecommend(true);
                }

                moreDialog.show();
            }
                break;

            case R.id.play_prev_img:
                prev();
                break;

            case R.id.play_toggle_img:
                toggle();
                break;

            case R.id.play_next_img:
                next();
                break;

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (myBroadcastReceiver != null) {
            unregisterReceiver(myBroadcastReceiver);
        }
    }

    /**
     * Updates only when the current item and its user info are both present; otherwise the old
     * texts stay on screen.
     */
    private void setTitle() {
        if(PlayList.getInstance().getCurrent() != null && PlayList.getInstance().getCurrent().getUserinfo() != null) {
            titleTextView.setText(PlayList.getInstance().getCurrent().getTitle());
            authorTextView.setText(PlayList.getInstance().getCurrent().getUserinfo().getUname());
            LogUtil.d(TAG, "setTitle");
        }
    }

    /**
     * Does nothing without a current item or its share info. Otherwise it logs an analytics event
     * with the item's id and title, then opens the share window anchored under the share icon.
     */
    private void showShare() {
        if (PlayList.getInstance().getCurrent() == null || PlayList.getInstance().getCurrent().getShareinfo() == null) {
            return;
        }
        ShareInfo shareinfo = PlayList.getInstance().getCurrent().getShareinfo();
        HashMap<String, String> map = new HashMap<>();
        map.put("id", PlayList.getInstance().getCurrent().getContentid());
        map.put("title", PlayList.getInstance().getCurrent().getTitle());
        AnalyticsUtil.trackEvent("pk4_ting_player_follow", map);

        // A new popup is created at each tap and replaces the reference to the last one; the
        // current item's music URL is passed along with the share fields.
        mSharePopupWindow = new SharePopupWindow(this, shareinfo.getText(), shareinfo.getUrl(), shareinfo.getPic(),
                shareinfo.getTitle(), PlayList.getInstance().getCurrent().getMusicUrl(), null,
                shareinfo.getShareId());
        mSharePopupWindow.show(shareImageView);
    }

    /**
     * Each action is checked on its own, so an intent matches at most one branch. Only the four
     * actions added in registerBroadcast reach it.
     */
    private class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            // A new track has started: refresh the title, the blurred cover and both side
            // fragments, then let the player fragment switch to it.
            if (action.equals("zennovia_play_broadcast_state_start")) {

                setTitle();
                loadImage();

                playArticleFragment.setData();
                playAboutFragment.setData();
                playFragment.switchTing();
            }
            // Play and pause only swap the toggle icon and resume or pause the player fragment's
            // animation.
            if (action.equals("zennovia_play_broadcast_state_play")) {
                toggleImageView.setImageResource(R.drawable.ic_pause);

                if (playFragment != null) {
                    playFragment.resumeAnim();
                }

            }
            if (action.equals("zennovia_play_broadcast_state_pause")) {
                toggleImageView.setImageResource(R.drawable.ic_play);

                if (playFragment != null) {
                    playFragment.pauseAnim();
                }

            }
            // When playback stops the screen closes itself.
            if (action.equals("zennovia_play_broadcast_state_stop")) {
                toggleImageView.setImageResource(R.drawable.ic_play);
                finish();
            }
        }
    }

    private void registerBroadcast() {
        IntentFilter filter = new IntentFilter();

        filter.addAction("zennovia_play_broadcast_state_start");
        filter.addAction("zennovia_play_broadcast_state_play");
        filter.addAction("zennovia_play_broadcast_state_pause");
        filter.addAction("zennovia_play_broadcast_state_stop");

        myBroadcastReceiver = new MyBroadcastReceiver();
        registerReceiver(myBroadcastReceiver, filter);
    }

    private void initFragment() {

        ArrayList<Fragment> fragmentList = new ArrayList<>();

        playFragment = new PlayFragment();
        playAboutFragment = new PlayAboutFragment();
        playArticleFragment = new PlayArticleFragment();

        // The list order sets the pager indices: 0 article, 1 player, 2 about. initViewPager,
        // initPoint and setCurrentItem all assume the player is at index 1.
        fragmentList.add(playArticleFragment);
        fragmentList.add(playFragment);
        fragmentList.add(playAboutFragment);

        initViewPager(fragmentList);

    }

    private void initViewPager(ArrayList<Fragment> fragmentList) {

        pagerAdapter = new PlayFragmentPagerAdapter(getSupportFragmentManager(), fragmentList);

        mViewPager.setAdapter(pagerAdapter);
        // Opens on the player page, which matches the dot that initPoint enables.
        mViewPager.setCurrentItem(1);
    }

    /**
     * Expects dotLayout to hold at least three ImageView children. It disables all three, then
     * enables the middle one.
     */
    private void initPoint() {

        points = new ImageView[3];
        for (int i = 0; i < 3; i++) {
            points[i] = (ImageView) dotLayout.getChildAt(i);
            points[i].setEnabled(false);
        }
        setCurDot(1);
    }

    /**
     * Enables the dot at the given index and disables the rest; for example, position 2 enables
     * points[2] and disables points[0] and points[1]. It returns early if called before initPoint
     * has filled the array.
     */
    private void setCurDot(int position) {

        if (points == null || position < 0 || position > 3) {
            return;
        }
        points[position].setEnabled(true);

        for (int i = 0; i < points.length; i++) {
            if (i != position) {
                points[i].setEnabled(false);
            }
        }
    }

    /**
     * Public so other code can bring the pager back to the player page at index 1 with a smooth
     * scroll.
     */
    public void setCurrentItem() {

        mViewPager.setCurrentItem(1, true);
    }

    /**
     * Loads the current item's image, blurs it with BlurTransformation using radius 25 and
     * sampling 2, and puts it in the image switcher. It is skipped when there is no current item
     * or no image URL.
     */
    private void loadImage() {

        if (PlayList.getInstance().getCurrent() != null && PlayList.getInstance().getCurrent().getImgUrl() != null) {

            try {
                Glide.with(this).load(PlayList.getInstance().getCurrent().getImgUrl())
                        .bitmapTransform(new Transformation[]{new BlurTransformation(this, 25, 2)})
                        .into(new SimpleTarget<GlideDrawable>() {

                            @Override
                            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> anim) {
                                showResource(resource, anim);
                            }

                            public void showResource(GlideDrawable resource, GlideAnimation<? super GlideDrawable> anim) {
                                imageSwitcher.setImageDrawable(resource);
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * These three only send commands to the player service; the screen updates when the service
     * broadcasts its new state.
     */
    private void toggle() {
        GlobalApp.mApp.getPlayerService().playerToggle();
    }

    private void next() {
        GlobalApp.mApp.getPlayerService().playNext();
    }

    private void prev() {
        GlobalApp.mApp.getPlayerService().playPrev();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

        // Keeps the dot row in step with the page the user swiped to.
        setCurDot(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Called by the ImageSwitcher for its child views. Each one fills the switcher, which is a
     * FrameLayout, and uses center-crop, so the blurred cover covers the background without
     * distortion.
     */
    @Override
    public View makeView() {
        ImageView iView = new ImageView(this);
        iView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        iView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        return iView;
    }

    /**
     * Confirming sends the recommendation; cancelling does nothing.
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
     * Picking recommend in the more dialog does not post right away; it first asks for
     * confirmation through initConfirmDialog.
     */
    private PlayerMoreDialog.RecommendListener recommendListener = new PlayerMoreDialog.RecommendListener() {

        @Override
        public void recommend() {
            initConfirmDialog();
        }
    };

    /**
     * The confirm dialog is built and filled once, with the recommend logo, title, message and
     * callback, and then reused on each later request.
     */
    private void initConfirmDialog() {

        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog(this);
            confirmDialog.setLogoImage(R.drawable.ic_recommend_logo);
            confirmDialog.showTitleTextView(true);
            confirmDialog.setTitle("送它上首页");
            confirmDialog.setContent("行使瞻用户特权，可以将优质的内容推荐到首页，确认将该条内容推荐到首页吗");
            confirmDialog.setCallBack(confirmCallBack);
        }
        confirmDialog.show();
    }

    /**
     * Runs only for a logged-in user. It posts the user's uid with isDetail=1, and the reply
     * decides whether the recommend entry is offered. Network failures are ignored, so isRecommend
     * stays false.
     */
    private void getUserInfo() {
        if (!GlobalApp.mApp.isLogin()) {
            return;
        }

        RequestParams params = new RequestParams();
        params.put("uid", GlobalApp.mApp.getUserInfo().getUid());
        params.put("isDetail", 1);

        ApiClient.post("https://api5.service.example/version5.0/user/info.php", params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                try {
                    ResultInfo resultInfo = JSON.parseObject(responseString, ResultInfo.class);

                    // The reply is read in two steps: first a ResultInfo envelope, then its data
                    // string parsed into a UserInfo. A parse error lands in the catch below and
                    // changes nothing.
                    if (resultInfo.isSuccess()) {
                        UserInfo userinfo = JSON.parseObject(resultInfo.getData(), UserInfo.class);

                        if (userinfo.isReviewer()) {
                            isRecommend = true;
                        }
                    } else {
                        // When the envelope reports failure, the user sees a generic error toast.
                        ToastUtils.showToast(PlayerActivity.this, "系统异常");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Posts the current item's content id under type "ting", with the logged-in user's uid as
     * recommendby. It returns silently if nothing is current.
     */
    private void recommend() {

        if (PlayList.getInstance().getCurrent() == null) {
            return;
        }
        RequestParams params = new RequestParams();
        params.put("type", "ting");
        params.put("contentid", PlayList.getInstance().getCurrent().getContentid());
        params.put("recommendby", GlobalApp.mApp.getUserInfo().getUid());
        ApiClient.post("https://api5.service.example/version5.0/userRecommend/add.php", params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {

                try {
                    ResultInfo resultInfo = JSON.parseObject(response, ResultInfo.class);
                    // Success gives no feedback; a failed result shows the server's error message
                    // as a toast, and network failures are ignored.
                    if (!resultInfo.isSuccess()) {
                        ToastUtils.showToast(PlayerActivity.this, resultInfo.getErrorMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }
}
