/*
 * Shows one music post that is identified by a content id: the Activity reads the id from its
 * launching intent, fetches the post, then loads its song and fills the header, text, author, tag
 * and collection views. Once the song has loaded it builds the share/more popup, registers a
 * receiver for player-service broadcasts and, unless the shared queue's current song is already
 * this one, starts playback. Play/pause icons, the rotating cover and the time label follow the
 * isStart and isPlaying flags, which both the click handlers and the broadcast receiver update.
 * Like, follow, recommend, report and delete each post one request and, on the server's reply,
 * update icons, show a toast or close the screen.
 */
package com.zennovia.client.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zennovia.client.R;
import com.zennovia.client.animation.PausableRotateAnimation;
import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.model.ContentInfo;
import com.zennovia.client.model.OnlineSong;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.model.ShareSongInfo;
import com.zennovia.client.model.UserInfo;
import com.zennovia.client.player.SongQueue;
import com.zennovia.client.player.XiamiPlayerService;
import com.zennovia.client.ui.dialog.ConfirmDialog;
import com.zennovia.client.ui.dialog.ProgressDialogUtil;
import com.zennovia.client.ui.popupwindow.MorePopupWindow;
import com.zennovia.client.utils.AnalyticsUtil;
import com.zennovia.client.utils.AsyncSongLoader;
import com.zennovia.client.utils.DateUtil;
import com.zennovia.client.utils.DialogUtil;
import com.zennovia.client.utils.LogUtil;
import com.zennovia.client.utils.NetworkUtils;
import com.zennovia.client.utils.NumberFormatUtil;
import com.zennovia.client.utils.ToastUtils;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 音乐前端
 */
public class MusicActivity extends BaseActivity implements ViewTreeObserver.OnScrollChangedListener {

    /**
     * Intent extra key for the content id. getIntentData and onNewIntent read it, and a missing or
     * empty value makes the screen toast an error and finish.
     */
    public static final String EXTRA_ID = "extra_id";

    private final static String TAG = MusicActivity.class.getSimpleName();

    /**
     * Id of the post on screen. It is sent with the info, like, report, delete and recommend
     * requests, and it is replaced by a new intent or by the start broadcast of a different song.
     */
    private String contentId;

    private ImageSwitcher mImageSwitcher;
    /**
     * Song that AsyncSongLoader resolved for the current post. It is null until getMusic succeeds,
     * and while it is null the broadcast receiver ignores every broadcast and toggleSong cannot
     * start anything.
     */
    private OnlineSong onlineSong;
    private View titleBar, songStateView, songBarStateView, backView, titleCommentView, moreView, titleLikeView,
            tagView, favView, songBarView, rotateView;
    private ImageView followImageView, coverImageView, titleLikeImageView, songStateImageView, songBarStateImageView,
            authorHeadImageView,titleRecommendImageView;
    private TextView titleTextView, titleCommentCountTextView, titleLikeCountTextView, titleTimeTextView,
            songNameTextView, songAuthorNameTextView, contentTextView, nameTextView, authorTopNameTextView,
            tagNameTextView, favNameTextView, songBarAuthorTextView, songBarNameTextView, timeTextView;
    private CircleImageView headCircleImageView;
    /**
     * Parsed post from the info request. Most click branches check it for null, so taps made
     * before the response arrives do nothing.
     */
    private ContentInfo contentInfo;
    private Handler mHandler;
    /**
     * Relation with the author as a number from 0 to 3. In follow(), 1 and 2 count as already
     * following and send an unfollow. A successful request toggles 0 and 1, or 2 and 3. It starts
     * at 0, so a tap before getIsFollow answers sends a follow.
     */
    private int followState;
    private PausableRotateAnimation myRotateAnimation;
    private MyBroadcastReceiver myBroadcastReceiver;
    private ScrollView scrollView;
    /**
     * isStart means this post's song has been handed to the player; isPlaying means it is
     * currently playing. toggleSong picks pause, resume or a fresh start from this pair, so both
     * must go back to false whenever the shown song changes.
     */
    private boolean isStart, isPlaying;
    private ConfirmDialog confirmDialog;
    private View titleRecommendView;
    /**
     * Built in getMusic only after the song loads, because its share link embeds song data. Until
     * then the more button does nothing.
     */
    private MorePopupWindow morePopupWindow;
    /**
     * Handles the popup's menu items. font, download and edit have empty bodies, and getMusic
     * hides those three items.
     */
    private MorePopupWindow.ActionListener actionListener = new MorePopupWindow.ActionListener() {
        @Override
        public void font() {

        }

        @Override
        public void download() {

        }

        @Override
        public void link() {
            // Copies the post's share URL to the clipboard and confirms with a toast. Nothing
            // happens if contentInfo has not loaded.
            if (contentInfo != null) {
                morePopupWindow.close();
                NetworkUtils.copyToClipboard(contentInfo.getShareInfo().getUrl());
                ToastUtils.showToast(MusicActivity.this, "链接已复制到粘贴板");
            }
        }

        @Override
        public void fav() {
            // Opens AddCollInfoActivity with the content id and the share title so the post can be
            // added to a collection.
            if (!TextUtils.isEmpty(contentId)) {
                morePopupWindow.dismiss();
                Intent intent = new Intent(MusicActivity.this, AddCollInfoActivity.class);
                intent.putExtra("extra_id", contentId);
                intent.putExtra("extra_title", contentInfo.getShareInfo().getTitle());
                startActivity(intent);
            }
        }

        @Override
        public void report() {
            morePopupWindow.dismiss();
            // The report request is sent only after the user confirms; cancelling does nothing.
            DialogUtil.showConfirmDialog(MusicActivity.this, "你确定要举报么?", new DialogUtil.ConfirmListener() {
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

        }

        @Override
        public void del() {
            morePopupWindow.close();
            // Deletion also waits for confirmation. On success, delMusic closes this screen.
            DialogUtil.showConfirmDialog(MusicActivity.this, "你确定要删除么?", new DialogUtil.ConfirmListener() {
                @Override
                public void sure() {
                    delMusic();
                }

                @Override
                public void cancel() {

                }
            });
        }
    };
    /**
     * Callback for the recommend dialog built in initConfirmDialog: confirming posts the
     * recommendation, and cancelling only closes the dialog.
     */
    private ConfirmDialog.ConfirmCallBack confirmCallBack = new ConfirmDialog.ConfirmCallBack() {
        @Override
        public void cancel() {

        }

        @Override
        public void sure() {
            recommend();
        }
    };

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_music;
    }

    @Override
    protected void initView() {
        mHandler = new Handler();
        titleRecommendView = findViewById(R.id.title_bar_recommend_view);
        titleRecommendImageView = (ImageView) findViewById(R.id.title_bar_recommend_img);
        mImageSwitcher = (ImageSwitcher) findViewById(R.id.music_image_switcher);
        titleBar = findViewById(R.id.title_bar_layout);
        followImageView = (ImageView) findViewById(R.id.music_follow_img);
        backView = findViewById(R.id.activity_music_back_view);
        titleCommentCountTextView = (TextView) findViewById(R.id.activity_music_comment_count_tx);
        titleLikeCountTextView = (TextView) findViewById(R.id.activity_music_like_count_tx);
        titleCommentView = findViewById(R.id.activity_music_comment_view);
        titleLikeImageView = (ImageView) findViewById(R.id.activity_music_like_img);
        moreView = findViewById(R.id.activity_music_more_view);
        coverImageView = (ImageView) findViewById(R.id.music_cover_img);
        titleLikeView = findViewById(R.id.activity_music_like_view);
        songNameTextView = (TextView) findViewById(R.id.music_song_name_tx);
        songAuthorNameTextView = (TextView) findViewById(R.id.music_song_author_tx);
        contentTextView = (TextView) findViewById(R.id.music_content_tx);
        tagNameTextView = (TextView) findViewById(R.id.music_tag_name);
        headCircleImageView = (CircleImageView) findViewById(R.id.music_head_img);
        nameTextView = (TextView) findViewById(R.id.music_name_tx);
        favView = findViewById(R.id.music_fav_view);
        favNameTextView = (TextView) findViewById(R.id.music_fav_name_tx);
        tagView = findViewById(R.id.music_tag_view);
        titleTextView = (TextView) findViewById(R.id.music_title_tx);
        scrollView = (ScrollView) findViewById(R.id.music_scroll_view);
        songBarView = findViewById(R.id.music_song_bar);
        songBarAuthorTextView = (TextView) findViewById(R.id.music_song_bar_song_author_tx);
        songBarNameTextView = (TextView) findViewById(R.id.music_song_bar_name_tx);
        songStateImageView = (ImageView) findViewById(R.id.music_song_state_img);
        songStateView = findViewById(R.id.music_song_state_view);
        rotateView = findViewById(R.id.music_rotate_view);
        timeTextView = (TextView) findViewById(R.id.music_time_tx);
        songBarStateView = findViewById(R.id.music_song_bar_state_view);
        songBarStateImageView = (ImageView) findViewById(R.id.music_song_bar_state_img);
        authorTopNameTextView = (TextView) findViewById(R.id.activity_music_author_textView);
        authorHeadImageView = (ImageView) findViewById(R.id.activity_music_author_imageView);
        titleTimeTextView = (TextView) findViewById(R.id.activity_music_time_textView);
        // Created here, before any click or broadcast can arrive, so toggleSong and the receiver
        // always find the animation non-null when they start, pause or resume it.
        initAnim();
        mImageSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                ImageView myView = new ImageView(MusicActivity.this);
                myView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // MATCH_PARENT in both directions with CENTER_CROP, so each switched image fills
                // the switcher and is cropped rather than letterboxed.
                myView.setLayoutParams(new ImageSwitcher.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                return myView;
            }
        });
    }

    @Override
    protected void setListener() {
        authorTopNameTextView.setOnClickListener(this);
        authorHeadImageView.setOnClickListener(this);
        // Registering on the scroll view's tree observer makes onScrollChanged run on every scroll
        // step.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(this);
        songStateView.setOnClickListener(this);
        songBarStateView.setOnClickListener(this);
        backView.setOnClickListener(this);
        titleCommentView.setOnClickListener(this);
        moreView.setOnClickListener(this);
        headCircleImageView.setOnClickListener(this);
        nameTextView.setOnClickListener(this);
        titleLikeView.setOnClickListener(this);
        tagView.setOnClickListener(this);
        favNameTextView.setOnClickListener(this);
        titleRecommendImageView.setOnClickListener(this);
        followImageView.setOnClickListener(this);
    }

    @Override
    protected void progressLogic() {
        getIntentData();
    }

    @Override
    protected void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.title_bar_recommend_img:
                initConfirmDialog();
                break;
            case R.id.activity_music_back_view:
                finish();
                break;
            case R.id.music_follow_img:
                // Following needs the author's user info, because follow() sends the author's uid.
                if (contentInfo != null && contentInfo.getUserinfo() != null) {
                    follow();
                }
                break;
            // All four author views, the top-bar avatar and name and the body avatar and name,
            // open the author's page with the author's uid.
            case R.id.activity_music_author_imageView:
            case R.id.activity_music_author_textView:
            case R.id.music_head_img:
            case R.id.music_name_tx:
                if (contentInfo != null && contentInfo.getUserinfo() != null) {
                    Intent intent = new Intent(this, MyCafeActivity.class);
                    intent.putExtra("extra_id", contentInfo.getUserinfo().getUid());
                    startActivity(intent);
                }
                break;
            // The large play button and the compact bar's button both toggle playback, and only
            // when the post has a song id.
            case R.id.music_song_state_view:
                if (contentInfo != null && !TextUtils.isEmpty(contentInfo.getSongid())) {
                    toggleSong();
                }
                break;
            case R.id.music_tag_view:
                if (contentInfo != null) {
                    Intent intent = new Intent(this, TagDetailActivity.class);
                    // Opens the tag page with type 3 and the post's tag.
                    intent.putExtra("extra_type", 3);
                    intent.putExtra("extra_tag", contentInfo.getTag());
                    startActivity(intent);
                }
                break;
            case R.id.music_fav_name_tx:
                // Opens the collection page only when the post's collection has a name.
                if (contentInfo != null && !TextUtils.isEmpty(contentInfo.getCollInfo().getName())) {
                    Intent intent = new Intent(this, EssaysActivity.class);
                    intent.putExtra("extra_id", contentInfo.getCollInfo().getId());
                    startActivity(intent);
                }
                break;
            case R.id.music_song_bar_state_view:
                if (contentInfo != null && !TextUtils.isEmpty(contentInfo.getSongid())) {
                    toggleSong();
                }
                break;
            case R.id.activity_music_comment_view:
                // The comment screen receives both the content id and the author's uid.
                if (!TextUtils.isEmpty(contentId) && contentInfo != null) {
                    Intent intent = new Intent(this, CommentActivity.class);
                    intent.putExtra("extra_id", contentId);
                    intent.putExtra("extra_author_id", contentInfo.getUserinfo().getUid());
                    startActivity(intent);
                }
                break;
            case R.id.activity_music_like_view:
                if (contentInfo != null) {
                    doLike();
                }
                break;
            case R.id.activity_music_more_view:
                // Null until getMusic has built the popup.
                if (morePopupWindow != null) {
                    morePopupWindow.show(v);
                }
                break;
        }
    }

    /**
     * 判断是否关注
     */
    private void getIsFollow() {
        RequestParams params = new RequestParams();
        params.put("uid", contentInfo.getUserinfo().getUid());
        ApiClient.post("https://api5.service.example/version5.0/attention/isFollowed.php", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultInfo resultInfo = JSON.parseObject(responseString, ResultInfo.class);
                    if (resultInfo.isSuccess()) {
                        //关注对象
                        Map<String, Integer> followed = JSON.parseObject(resultInfo.getData()
                                , new TypeReference<Map<String, Integer>>() {
                                });
                        int state = followed.get(contentInfo.getUserinfo().getUid());
                        followState = state;
                        LogUtil.d(TAG, "followState:" + state);
                        LogUtil.d(TAG, JSON.toJSONString(followed));
                        // States 0 and 3 share the plain follow icon, 1 shows the followed icon
                        // and 2 the mutual one. Any other value leaves the icon unchanged.
                        if (state == 0) {
                            followImageView.setImageResource(R.drawable.ic_follow);
                        } else if (state == 1) {
                            followImageView.setImageResource(R.drawable.ic_followed);
                        } else if (state == 2) {
                            followImageView.setImageResource(R.drawable.ic_follow_each_other);
                        } else if (state == 3) {
                            followImageView.setImageResource(R.drawable.ic_follow);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 关注作者
     */
    private void follow() {
        if (!GlobalApp.mApp.isLogin()) {
            DialogUtil.showNotLoginDialog(this);
        } else {
            RequestParams params = new RequestParams();
            NetworkUtils.checkNetwork();
            String requestUrl = "https://api5.service.example/version5.0/attention/follow.php";
            params.put("uid", contentInfo.getUserinfo().getUid());
            if (followState == 1 || followState == 2) {
                requestUrl = "https://api5.service.example/version5.0/attention/unfollow.php";
            } else {
                HashMap<String, String> event = new HashMap<>();
                event.put("uid", contentInfo.getUserinfo().getUid());
                event.put("author", contentInfo.getUserinfo().getAuth());
                AnalyticsUtil.trackEvent("pk4_read_info_follow", event);
            }
            ApiClient.post(requestUrl, params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    ResultInfo resultInfo = JSON.parseObject(responseString, ResultInfo.class);
                    // The new state is derived locally from the old one, not read back from the
                    // server: 0→1, 1→0, 2→3, 3→2. For example, unfollowing from mutual state 2
                    // lands on 3, and following again from 3 returns to 2 with the mutual icon.
                    if (resultInfo.isSuccess()) {
                        //请求成功，切换关注状态
                        switch (followState) {
                            case 0:
                                //未关注-->已关注
                                followState = 1;
                                break;
                            case 1:
                                //已关注-->未关注
                                followState = 0;
                                break;
                            case 2:
                                followState = 3;
                                break;
                            case 3:
                                followState = 2;
                                break;
                        }
                        // Same icon mapping as getIsFollow, applied to the toggled state.
                        if (followState == 0) {
                            followImageView.setImageResource(R.drawable.ic_follow);
                        } else if (followState == 1) {
                            followImageView.setImageResource(R.drawable.ic_followed);
                        } else if (followState == 2) {
                            followImageView.setImageResource(R.drawable.ic_follow_each_other);
                        } else if (followState == 3) {
                            followImageView.setImageResource(R.drawable.ic_follow);
                        }
                    } else {
                        //请求失败
                        ToastUtils.showToast(MusicActivity.this, resultInfo.getErrorMsg());
                    }
                }
            });
        }
    }


    @Override
    public void onScrollChanged() {
        int scrollY = scrollView.getScrollY();
        if (scrollY >= 830) {
            if (songBarView.getVisibility() == View.GONE) {
                songBarView.setVisibility(View.VISIBLE);
            }
        } else {
            if (songBarView.getVisibility() == View.VISIBLE) {
                songBarView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 广播消息获取实时进度
     */
    private class MyBroadcastReceiver extends BroadcastReceiver {

        /**
         * Reflects player-service broadcasts on this screen's controls. Pause and play apply only
         * when the queue's current song is this post's song. Stop resets both flags and the
         * rotation for any song. A start of a different song switches the screen to that song's
         * post. Progress for this song updates the time label and, on its first tick, marks the
         * song started.
         */
        @Override
        public void onReceive(Context context, final Intent intent) {
            String action = intent.getAction();
            // Every broadcast is skipped until this post's song has loaded.
            if (onlineSong != null){
                if (action.equals("xiami_broadcast_state_pause") && onlineSong != null && onlineSong.getSongId() == SongQueue.getInstance().getCurrentSong().getSongId()) {
                    songStateImageView.setImageResource(R.drawable.ic_song_play_white);
                    songBarStateImageView.setImageResource(R.drawable.ic_song_play_white);
                    isPlaying = false;
                    myRotateAnimation.pause();
                }
                if (action.equals("xiami_broadcast_state_play") && onlineSong != null && onlineSong.getSongId() == SongQueue.getInstance().getCurrentSong().getSongId()) {
                    songBarStateImageView.setImageResource(R.drawable.ic_song_pause_white);
                    songStateImageView.setImageResource(R.drawable.ic_song_pause_white);
                    isPlaying = true;
                    myRotateAnimation.resume();
                }
                // Stop is not filtered by song id, so any stop returns the controls to the play
                // state and removes the rotation.
                if (action.equals("xiami_broadcast_state_stop")) {
                    songStateImageView.setImageResource(R.drawable.ic_song_play_white);
                    songBarStateImageView.setImageResource(R.drawable.ic_song_play_white);
                    isPlaying = false;
                    isStart = false;
                    myRotateAnimation.pause();
                    rotateView.clearAnimation();
                }
                if (action.equals("xiami_broadcast_state_start")) {
                    // Only a start of some other song matters here; a start of this post's own
                    // song is picked up by the progress branch.
                    if (SongQueue.getInstance().getCurrentSong().getSongId() != onlineSong.getSongId()) {
                        songStateImageView.setImageResource(R.drawable.ic_song_play_white);
                        songBarStateImageView.setImageResource(R.drawable.ic_song_play_white);
                        isPlaying = false;
                        isStart = false;
                        myRotateAnimation.pause();
                        rotateView.clearAnimation();
                        // Follows the player to the new song: the content id comes from the
                        // queue's current song, which toggleSong tagged when it was queued, and
                        // the whole post is reloaded, which rebuilds onlineSong and the popup.
                        contentId = SongQueue.getInstance().getCurrentSong().getContentId();
                        getDataFromServer();
                    }
                }
                if (action.equals("xiami_broadcast_progress")) {
                    // Progress broadcasts carry the song id, and ticks for any other song are
                    // ignored.
                    long songId = intent.getExtras().getLong("xiami_extra_song_id");
                    if (onlineSong.getSongId() == songId) {
                        String currentTime = intent.getExtras().getString("xiami_extra_song_current_time");
                        String totalTime = intent.getExtras().getString("xiami_extra_song_total_time");
                        // Both times arrive as ready-made strings and are joined as current/total.
                        timeTextView.setText(currentTime + "/" + totalTime);
                        // Covers playback of this song that this screen's toggleSong did not
                        // start, so isStart is still false: the first matching tick switches both
                        // icons to pause, sets the flags and starts the rotation once.
                        if (!isStart) {
                            songStateImageView.setImageResource(R.drawable.ic_song_pause_white);
                            songBarStateImageView.setImageResource(R.drawable.ic_song_pause_white);
                            isStart = true;
                            isPlaying = true;
                            rotateView.startAnimation(myRotateAnimation);
                        }
                    }
                }
            }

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
     * One full turn every 30000 ms at constant speed around the view's own centre (0.5, 0.5
     * relative to itself), repeating without end. The receiver and toggleSong start, pause and
     * resume it.
     */
    private void initAnim() {
        myRotateAnimation = new PausableRotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator lin = new LinearInterpolator();
        myRotateAnimation.setInterpolator(lin);
        myRotateAnimation.setDuration(30000);//设置动画持续时间
        myRotateAnimation.setRepeatCount(Animation.INFINITE);//设置重复次数
    }

    /**
     * Loads the post and, as a separate request, the logged-in user's profile for the recommend
     * button. A missing id toasts an error and closes the screen.
     */
    private void getIntentData() {
        contentId = getIntent().getStringExtra(EXTRA_ID);
        if (!TextUtils.isEmpty(contentId)) {
            getDataFromServer();
            getUserInfo();
        } else {
            ToastUtils.showToast(this, "系统异常");
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String id = intent.getStringExtra(EXTRA_ID);
        if (!TextUtils.equals(contentId,id)){
            isPlaying = false;
            isStart = false;
            contentId = id;
        }
        if (!TextUtils.isEmpty(id)) {
            getDataFromServer();
        } else {
            ToastUtils.showToast(this, "系统异常");
            finish();
        }
    }

    /**
     * Fetches the post for contentId and parses it into contentInfo. A server-side error toasts
     * and finishes the screen. Network failures and parse exceptions are ignored, leaving the
     * screen as it was.
     */
    private void getDataFromServer() {
        RequestParams params = new RequestParams();
        params.put("contentid", contentId);
        ApiClient.post("https://api5.service.example/version5.0/music/info.php", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultInfo resultInfo = JSON.parseObject(responseString, ResultInfo.class);
                    if (resultInfo.isSuccess()) {
                        contentInfo = JSON.parseObject(resultInfo.getData(), ContentInfo.class);
                        // A post without a song id is stored but not shown.
                        if (contentInfo != null && !TextUtils.isEmpty(contentInfo.getSongid())) {
                            setData();
                        }
                    } else {
                        ToastUtils.showToast(MusicActivity.this, resultInfo.getErrorMsg());
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 设置数据
     */
    private void setData() {
        // The song id arrives as a string and is parsed to a Long. A non-numeric id throws
        // NumberFormatException, which the catch in getDataFromServer absorbs, so the remaining
        // views stay unfilled.
        getMusic(Long.valueOf(contentInfo.getSongid()));
        if (GlobalApp.mApp.isLogin()) {
            getIsFollow();
        }
        titleTextView.setText(contentInfo.getTitle());
        contentTextView.setText(contentInfo.getText());
        nameTextView.setText(contentInfo.getUserinfo().getUname());
        try {
            Glide.with(MusicActivity.this)
                    .load(contentInfo.getUserinfo().getIcon())
                    .into(headCircleImageView);
            Glide.with(MusicActivity.this)
                    .load(contentInfo.getUserinfo().getIcon())
                    .into(authorHeadImageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        authorTopNameTextView.setText(contentInfo.getUserinfo().getUname());
        if (contentInfo.getLikes() > 0) {
            titleLikeCountTextView.setVisibility(View.VISIBLE);
            titleLikeCountTextView.setText(NumberFormatUtil.formatCount(contentInfo.getLikes()));
        } else {
            titleLikeCountTextView.setVisibility(View.GONE);
        }
        if (contentInfo.getComments() > 0) {
            titleCommentCountTextView.setVisibility(View.VISIBLE);
            titleCommentCountTextView.setText(NumberFormatUtil.formatCount(contentInfo.getComments()));
        } else {
            titleCommentCountTextView.setVisibility(View.GONE);
        }
        // addtime is in seconds. Multiplying by 1000L gives milliseconds in long arithmetic; for
        // example, 1,000,000,000 s becomes 1,000,000,000,000 ms, which is too large for an int.
        titleTimeTextView.setText(DateUtil.formatRelative(contentInfo.getAddtime() * 1000L));
        // Any positive isLike counts as liked and shows the red heart; doLike relies on the same
        // test.
        if (contentInfo.getIsLike() > 0) {
            titleLikeImageView.setImageResource(R.drawable.ic_heart_red);
        } else {
            titleLikeImageView.setImageResource(R.drawable.ic_heart_white);
        }
        if (TextUtils.isEmpty(contentInfo.getTag())) {
            tagView.setVisibility(View.INVISIBLE);
        } else {
            tagView.setVisibility(View.VISIBLE);
            tagNameTextView.setText(contentInfo.getTag());
        }
        if (contentInfo.getCollInfo() != null && !TextUtils.isEmpty(contentInfo.getCollInfo().getName())) {
            favView.setVisibility(View.VISIBLE);
            favNameTextView.setText(contentInfo.getCollInfo().getName());
            LogUtil.d(TAG, "集子名称:" + contentInfo.getCollInfo().getName());
        } else {
            favView.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * 注册广播
     */
    private void registerBroadcast() {
        // Registers at most once. showMusic runs on every song load, including reloads after a
        // start broadcast, and the null check stops each reload from adding another receiver.
        if (myBroadcastReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("xiami_broadcast_progress");
            filter.addAction("xiami_broadcast_state_stop");
            filter.addAction("xiami_broadcast_state_pause");
            filter.addAction("xiami_broadcast_state_play");
            filter.addAction("xiami_broadcast_state_start");
            myBroadcastReceiver = new MyBroadcastReceiver();
            registerReceiver(myBroadcastReceiver, filter);
        }
    }

    /**
     * 播放歌曲
     */
    private void toggleSong() {
        if (isPlaying) {
            Intent intent = new Intent(this, XiamiPlayerService.class);
            intent.setAction("com.zennovia.player.pause");
            startService(intent);
        } else {
            if (isStart) {
                Intent intent = new Intent(this, XiamiPlayerService.class);
                intent.setAction("com.zennovia.player.play");
                startService(intent);
            } else {
                // Nothing happens if the song has not loaded yet.
                if (onlineSong != null) {
                    onlineSong.setContentId(contentId);
                    SongQueue.getInstance().addSong(onlineSong);
                    Intent songIntent = new Intent(this, XiamiPlayerService.class);
                    songIntent.setAction("com.zennovia.player.start");
                    startService(songIntent);
                    songStateImageView.setImageResource(R.drawable.ic_song_pause_white);
                    songBarStateImageView.setImageResource(R.drawable.ic_song_pause_white);
                    isStart = true;
                    isPlaying = true;
                    rotateView.startAnimation(myRotateAnimation);
                }
            }
        }
    }


    /**
     * 获取音乐信息，准备播放
     *
     * @param id 歌曲id
     */
    private void getMusic(Long id) {
        AsyncSongLoader.getInstance().loadSong(id, new AsyncSongLoader.SongCallback() {
            @Override
            public void songLoaded(OnlineSong song) {
                if (song != null) {
                    try {
                        // The share link is the post's share URL plus a song query parameter
                        // holding this singer/title/cover object as JSON, URL-encoded in UTF-8.
                        ShareSongInfo shareSongInfo = new ShareSongInfo();
                        shareSongInfo.setSinger(song.getSingers());
                        shareSongInfo.setTitle(song.getSongName());
                        shareSongInfo.setCover(song.getAlbumLogo());
                        morePopupWindow = new MorePopupWindow(MusicActivity.this, contentInfo.getShareInfo().getText()
                                , contentInfo.getShareInfo().getUrl() + "?song=" +
                                URLEncoder.encode(JSON.toJSONString(shareSongInfo), "utf-8")
                                , song.getAlbumLogo()
                                , contentInfo.getShareInfo().getTitle()
                                , song.getListenFile()
                                , null
                                , contentInfo.getShareInfo().getShareId());
                        LogUtil.d(TAG, contentInfo.getShareInfo().getUrl() + "?song=" +
                                URLEncoder.encode(JSON.toJSONString(shareSongInfo), "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    morePopupWindow.isShowDown(false);
                    morePopupWindow.isSHowFont(false);
                    morePopupWindow.isShowEdit(false);
                    // The post's author sees delete but not report; everyone else sees report but
                    // not delete. The check compares the app's current user uid with the author's
                    // uid.
                    if (GlobalApp.mApp.getUserInfo().getUid().equals(contentInfo.getUserinfo().getUid())) {
                        morePopupWindow.isShowDelete(true);
                        morePopupWindow.isShowReport(false);
                    } else {
                        morePopupWindow.isShowDelete(false);
                        morePopupWindow.isShowReport(true);
                    }
                    morePopupWindow.setActionListener(actionListener);
                    // onlineSong is assigned before showMusic, which reads it throughout.
                    onlineSong = song;
                    showMusic();
                }
            }
        });

    }

    /**
     * 展示Music
     */
    private void showMusic() {
        registerBroadcast();
        songNameTextView.setText(onlineSong.getSongName());
        songAuthorNameTextView.setText(onlineSong.getSingers());
        songBarNameTextView.setText(onlineSong.getSongName());
        songBarAuthorTextView.setText(onlineSong.getSingers());
        showImage();
        if (SongQueue.getInstance().getCurrentSong() == null || SongQueue.getInstance().getCurrentSong().getSongId() != onlineSong.getSongId()) {
            toggleSong();
        }
    }

    /**
     * 展示图片
     */
    private void showImage() {
        try {
            Glide.with(MusicActivity.this)
                    .load(onlineSong.getAlbumLogo())
                    .into(coverImageView);
            Glide.with(MusicActivity.this)
                    .load(onlineSong.getAlbumLogo())
                    .bitmapTransform(new Transformation[]{new jp.wasabeef.glide.transformations.BlurTransformation(MusicActivity.this, 25, 2)})
                    .into(new com.bumptech.glide.request.target.SimpleTarget<com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                        @Override
                        public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> glideAnimation) {
                            mImageSwitcher.setImageDrawable(resource);
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 点赞内容
     */
    private void doLike() {
        RequestParams params = new RequestParams();
        NetworkUtils.checkNetwork();
        params.put("contentid", contentId);
        String requestUrl = "https://api5.service.example/version5.0/like/add.php";
        if (contentInfo.getIsLike() > 0) requestUrl = "https://api5.service.example/version5.0/like/del.php";
        ApiClient.post(requestUrl, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultInfo resultInfo = JSON.parseObject(responseString, ResultInfo.class);
                    if (resultInfo.isSuccess()) {
                        if (contentInfo.getIsLike() > 0) {
                            titleLikeImageView.setImageResource(R.drawable.ic_heart_white);
                            contentInfo.setIsLike(0);
                        } else {
                            titleLikeImageView.setImageResource(R.drawable.ic_heart_red);
                            contentInfo.setIsLike(1);
                        }
                    } else {
                        ToastUtils.showToast(MusicActivity.this, resultInfo.getErrorMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 初始化弹出框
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
     * 获取用户信息
     */
    private void getUserInfo() {
        if (GlobalApp.mApp.isLogin()) {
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
                        if (resultInfo.isSuccess()) {
                            UserInfo userInfo = JSON.parseObject(resultInfo.getData(), UserInfo.class);
                            if (userInfo.isReviewer()) {
                                titleRecommendView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            ToastUtils.showToast(MusicActivity.this, "系统异常");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * 推荐内容
     */
    private void recommend() {
        RequestParams params = new RequestParams();
        params.put("type", "music");
        params.put("contentid", contentId);
        params.put("recommendby", GlobalApp.mApp.getUserInfo().getUid());
        ApiClient.post("https://api5.service.example/version5.0/userRecommend/add.php", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultInfo resultInfo = JSON.parseObject(responseString, ResultInfo.class);
                    if (!resultInfo.isSuccess()) {
                        ToastUtils.showToast(MusicActivity.this, resultInfo.getErrorMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 删除音乐
     */
    private void delMusic() {
        // The progress dialog shown here is dismissed in onFinish.
        ProgressDialogUtil.show(this);
        RequestParams params = new RequestParams();
        params.put("id", contentId);
        NetworkUtils.checkNetwork();
        ApiClient.post("https://api5.service.example/version5.0/music/del.php", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                ResultInfo resultInfo = JSON.parseObject(responseString, ResultInfo.class);
                if (resultInfo.isSuccess()) {
                    ToastUtils.showToast(MusicActivity.this, "操作成功");
                    // A successful delete toasts and closes the screen, since the post no longer
                    // exists.
                    finish();
                } else {
                    ToastUtils.showToast(MusicActivity.this, resultInfo.getErrorMsg());
                }
            }

            // onFinish runs after success and failure alike, so the progress dialog is dismissed
            // either way.
            @Override
            public void onFinish() {
                super.onFinish();
                ProgressDialogUtil.dismiss();
            }
        });
    }

    /**
     * 举报内容
     */
    private void doReport() {
        RequestParams params = new RequestParams();
        params.put("contentid", contentId);
        params.put("type", 0);
        NetworkUtils.checkNetwork();
        ApiClient.post("https://api5.service.example/version5.0/pub/report.php", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultInfo resultInfo = JSON.parseObject(responseString, ResultInfo.class);
                    if (resultInfo.isSuccess()) {
                        ToastUtils.showToast(MusicActivity.this, "举报成功");
                    } else {
                        ToastUtils.showToast(MusicActivity.this, resultInfo.getErrorMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
