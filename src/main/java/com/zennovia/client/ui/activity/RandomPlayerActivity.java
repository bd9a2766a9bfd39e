/*
 * Runs a player screen that plays one random item at a time from a channel, either a ting item or
 * a song, and overlays chat messages for that item as scrolling danmaku with the sender's round
 * avatar. Items come from the presenter: the screen calls getPlayerInfo with the current channel,
 * and the presenter answers through the getPlayerInfo override, which decides ting or music from
 * the item's detail URL, joins the item's chat and hands the item to the matching background
 * service through setData. The services report back through broadcasts handled by
 * MyBroadcastReceiver and, for ting timing, through the PlayCallBack methods. Shared state ties
 * these paths together: isTing picks which service and list the controls act on, isLoading lets
 * only one skip or channel request run at a time, and channel is kept both in a field and in
 * preferences. Objects created in initView, such as the presenter, handler, sound pool and danmaku
 * context, are used by every later step.
 */
package com.zennovia.client.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMConversationQuery;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zennovia.client.R;
import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.living.model.ConversationMessage;
import com.zennovia.client.model.NewFeedItemInfo;
import com.zennovia.client.model.OnlineSong;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.model.TingInfo;
import com.zennovia.client.model.UserInfo;
import com.zennovia.client.player.PlayCallBack;
import com.zennovia.client.player.RandomPlayerMusicService;
import com.zennovia.client.player.RandomPlayerTingService;
import com.zennovia.client.player.RandomTingList;
import com.zennovia.client.player.SongPlaylist;
import com.zennovia.client.randomPlayer.present.IRandomPlayerPresent;
import com.zennovia.client.randomPlayer.present.RandomPlayerPresenter;
import com.zennovia.client.randomPlayer.view.IRandomPlayerView;
import com.zennovia.client.utils.AsyncSongLoader;
import com.zennovia.client.utils.DensityUtil;
import com.zennovia.client.utils.DialogUtil;
import com.zennovia.client.utils.IMClientManager;
import com.zennovia.client.utils.LogUtil;
import com.zennovia.client.utils.NetworkUtils;
import com.zennovia.client.utils.PreferenceUtils;
import com.zennovia.client.utils.ToastUtils;
import com.zennovia.client.utils.VerticalCenterImageSpan;
import com.zennovia.client.view.ResizeRelativeLayout;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.model.android.SpannedCacheStuffer;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

/**
 * The three interfaces carry the three incoming paths: PlayCallBack for the ting service's timing,
 * IRandomPlayerView for the presenter's answers, and OnResizeListener for layout height changes
 * that reveal the soft keyboard.
 */
public class RandomPlayerActivity extends BaseActivity implements PlayCallBack, IRandomPlayerView, ResizeRelativeLayout.OnResizeListener {

    /**
     * Bound views are assigned by ButterKnife.bind; every one is required, so each id must exist
     * in the layout.
     */
    @BindView(R.id.activity_random_player_close_imageView)
    ImageView mCloseImageView;

    @BindView(R.id.activity_random_player_time_textView)
    TextView mTimeTextView;

    @BindView(R.id.activity_random_player_pause_or_play_imageView)
    ImageView mPauseImageView;

    /**
     * Holds an ImageView; the like state is shown only by swapping between the red and plain like
     * images.
     */
    @BindView(R.id.activity_random_player_like_textView)
    ImageView mLikeTextView;

    @BindView(R.id.activity_random_player_lamp_imageView)
    ImageView mLampImageView;

    @BindView(R.id.activity_random_player_next_imageView)
    ImageView mNextImageView;

    @BindView(R.id.activity_random_player_text_textView)
    TextView mNameTextView;

    @BindView(R.id.activity_random_player_author_textView)
    TextView mAuthorTextView;

    /**
     * Hidden while the keyboard is open and shown again when it closes, together with mActionView;
     * mCommentView does the opposite.
     */
    @BindView(R.id.activity_random_player_send_action_view)
    View mSendActionView;

    @BindView(R.id.activity_random_player_text_view)
    View mNameView;

    /**
     * Its background image shows the current channel: the music, favorite or ting icon.
     */
    @BindView(R.id.activity_random_player_channel_view)
    View mChannelView;

    @BindView(R.id.activity_random_player_channel_favorite_view)
    View mFavoriteChannelView;

    @BindView(R.id.activity_random_player_channel_ting_view)
    View mTingChannelView;

    @BindView(R.id.activity_random_player_channel_music_view)
    View mMusicChannelView;

    @BindView(R.id.activity_random_player_open_send_imageView)
    ImageView mOpenSendImageView;

    @BindView(R.id.activity_random_player_send_tag_textView)
    TextView mSendTagTextView;

    /**
     * Comment input bar, made visible by the send tag button and by OnResize when the layout
     * shrinks.
     */
    @BindView(R.id.activity_random_player_comment_view)
    View mCommentView;

    @BindView(R.id.activity_random_player_comment_editText)
    EditText mCommentEditView;

    @BindView(R.id.activity_random_player_send_textView)
    TextView mCommentSendTextView;

    @BindView(R.id.activity_random_player_circle_imageView)
    ImageView mCircleBackgroundImageView;

    @BindView(R.id.activity_random_player_view)
    ResizeRelativeLayout mRandomPlayView;

    @BindView(R.id.activity_random_player_action_view)
    View mActionView;

    /**
     * Receives chat items from addDanmaKuShowTextAndImage and is shown or hidden by the open-send
     * button.
     */
    @BindView(R.id.activity_random_player_danmakuView)
    IDanmakuView mDanmakuView;

    /**
     * Channel ids are persisted under "com.zennovia.client.channel.id". The third channel is
     * walkManId, and any stored id other than these two tags gets the ting icon.
     */
    private static final String MUSIC_CHANNEL_TAG = "music_default";
    /**
     * Switching to this channel needs a logged-in user; the other two channels do not.
     */
    private static final String FAVORITE_CHANNEL_TAG = "favorite_default";

    /**
     * Its getPlayerInfo(action, channel) request is answered through this activity's
     * getPlayerInfo(NewFeedItemInfo). The action is an empty string on first load, "del" when the
     * user or the service skips, and "add" when playback ended on its own.
     */
    private IRandomPlayerPresent playerPresent;
    /**
     * Lamp animation, running while either service plays and stopped otherwise by setPlayState.
     */
    private AnimationDrawable mLightDrawable;
    /**
     * Last item delivered by the presenter; null until the first answer, and read by setData,
     * getSong, toggleSong and the like handler.
     */
    private NewFeedItemInfo newFeedItemInfo;
    private MyBroadcastReceiver myBroadcastReceiver;

    /**
     * Selects which service and which list, RandomTingList or SongPlaylist, the play, like and
     * quit controls act on.
     */
    private boolean isTing;
    /**
     * Channel id sent with every presenter request; each change is also written to preferences so
     * the next screen restores it.
     */
    private String channel;
    /**
     * Chat id of the current item, used for joining; the send tag button does nothing while it is
     * empty or null.
     */
    private String talkId;
    private String walkManId;
    /**
     * Set by OnResize; hideKeyboard acts only when it is true.
     */
    private boolean isKeyboardShow;
    private InputMethodManager mInputManager;
    /**
     * Song handed to the music service; every music broadcast except stop is ignored while it is
     * null.
     */
    private OnlineSong mOnlineSong;
    private Handler mHandler;
    /**
     * Height of the layout at its first resize, treated as the height with the keyboard closed; 0
     * means not yet measured.
     */
    private int screenHeight;
    /**
     * True from a skip or channel request until the presenter answers, so repeated taps send no
     * second request. The next_auto broadcasts request without checking or setting it.
     */
    private boolean isLoading;

    private DanmakuContext danmuContext;
    private BaseDanmakuParser parser;
    /**
     * Conversation for talkId, replaced by createConversation on every join; onEvent compares
     * incoming messages against its id.
     */
    private AVIMConversation conversation;
    /**
     * Local list of text messages, appended by sendMessage and refilled by getChatHistory.
     */
    private List<AVIMMessage> data;
    /**
     * Set only after the membership query succeeds while logged in, and reset in onDestroy and
     * whenever getPlayerInfo receives a new item.
     * getPlayerInfo and the send tag join only when it is false.
     */
    private boolean isJoin;

    private SoundPool soundPool;
    /**
     * Sample id returned by SoundPool.load for the click sound played by most controls.
     */
    private int musicId;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_random_player;
    }

    /**
     * Runs setup in an order the later steps depend on: views are bound first because the input
     * manager, the length filter and the danmaku setup all read bound fields.
     */
    @Override
    protected void initView() {
        ButterKnife.bind(this);
        playerPresent = new RandomPlayerPresenter(this);
        // The drawable is cast to AnimationDrawable, so the resource must be an animation list;
        // start and stop are called on it in setPlayState.
        mLightDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.anim_living_lamp);
        mInputManager = (InputMethodManager) mCommentEditView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Caps typed comments at 40 characters; longer input is cut off by the filter.
        mCommentEditView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(40)});
        data = new ArrayList<>();
        mHandler = new Handler();
        // The receiver and the EventBus registration are both undone in onDestroy.
        registerBroadcast();
        EventBus.getDefault().register(this);
        // Cleared while this screen exists and set back to true in onDestroy.
        GlobalApp.mApp.setIsRandomPlayerBackground(false);
        initDanmu();
        initClickVoice();
    }

    /**
     * Builds a pool of up to 10 concurrent streams on the system audio stream, using
     * SoundPool.Builder from API 21 and the older constructor below it, then loads the click
     * sample.
     */
    private void initClickVoice() {
        if (Build.VERSION.SDK_INT >= 21) {
            SoundPool.Builder builder = new SoundPool.Builder();
            builder.setMaxStreams(10);
            AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
            attrBuilder.setLegacyStreamType(AudioManager.STREAM_SYSTEM);
            builder.setAudioAttributes(attrBuilder.build());
            soundPool = builder.build();
        } else {
            soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 0);
        }
        // Loading is asynchronous, so a play call made before it finishes produces no sound.
        musicId = soundPool.load(this, R.raw.next_click, 1);
    }

    /**
     * Configures one DanmakuContext with spanned text drawing, the rounded background style and
     * per-type line and overlap limits, then prepares the view with an empty parser so items are
     * only ever added at runtime.
     */
    private void initDanmu() {
        // Key 1 is the same type value passed to danmuContext.mDanmakuFactory.createDanmaku(1) in
        // addDanmaKuShowTextAndImage, so these limits apply to the chat danmaku.
        HashMap<Integer, Integer> maxLinesPair = new HashMap<>();
        maxLinesPair.put(1, 1);
        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<>();
        overlappingEnablePair.put(1, true);
        overlappingEnablePair.put(5, true);
        danmuContext = DanmakuContext.create();
        // Speed and text size are both scaled by 1.2, duplicate merging is off and items keep a
        // margin of 40; the cache stuffer set last is RoundRectDanmakuStyle, with
        // mCacheStufferAdapter as its proxy.
        danmuContext.setDanmakuStyle(2, new float[]{3})
                .setDuplicateMergingEnabled(false).setScrollSpeedFactor(1.2f).setScaleTextSize(1.2f)
                .setCacheStuffer(new SpannedCacheStuffer(), mCacheStufferAdapter)
                .setCacheStuffer(new RoundRectDanmakuStyle(), mCacheStufferAdapter)
                .setMaximumLines(maxLinesPair)
                .preventOverlapping(overlappingEnablePair).setDanmakuMargin(40);
        if (mDanmakuView != null) {
            // The parser yields an empty Danmakus collection, so nothing is preloaded and every
            // item comes from addDanmaku.
            parser = new BaseDanmakuParser() {
                @Override
                protected IDanmakus parse() {
                    return new Danmakus();
                }
            };
            mDanmakuView.setCallback(new DrawHandler.Callback() {
                @Override
                public void updateTimer(DanmakuTimer timer) {
                }

                @Override
                public void drawingFinished() {

                }

                @Override
                public void danmakuShown(BaseDanmaku danmaku) {
                }

                @Override
                public void prepared() {
                    // Drawing starts only once prepare below has finished; this is the one
                    // callback with a body.
                    mDanmakuView.start();
                }
            });

            mDanmakuView.setOnDanmakuClickListener(new IDanmakuView.OnDanmakuClickListener() {

                @Override
                public boolean onDanmakuClick(IDanmakus danmakus) {
                    // Only the last item under the touch is used. Its tag holds the sender uid set
                    // in addDanmaKuShowTextAndImage, and that uid is sent as "extra_id".
                    BaseDanmaku latestDanmaku = danmakus.last();
                    boolean result = false;
                    if (latestDanmaku != null) {
                        Intent intent = new Intent(RandomPlayerActivity.this, MyCafeActivity.class);
                        intent.putExtra("extra_id", latestDanmaku.tag.toString());
                        startActivity(intent);
                        // Returning true marks the click as handled; an empty selection returns
                        // false.
                        result = true;
                    }
                    return result;
                }

                @Override
                public boolean onDanmakuLongClick(IDanmakus danmakus) {
                    return false;
                }

                @Override
                public boolean onViewClick(IDanmakuView view) {
                    // A tap on the view outside any item closes the keyboard if it is open, and
                    // returning false leaves the event unconsumed.
                    hideKeyboard();
                    return false;
                }
            });

            // The callback and click listener are set before prepare so prepared() reaches the
            // callback.
            mDanmakuView.prepare(parser, danmuContext);
            mDanmakuView.showFPS(false);
            mDanmakuView.enableDanmakuDrawingCache(true);
        }

    }

    /**
     * Proxy handed to the cache stuffers; both hooks leave the danmaku unchanged.
     */
    private BaseCacheStuffer.Proxy mCacheStufferAdapter = new BaseCacheStuffer.Proxy() {
        @Override
        public void prepareDrawing(BaseDanmaku danmaku, boolean fromWorkerThread) {
            if (danmaku.text instanceof Spanned) {

            }
        }

        @Override
        public void releaseResource(BaseDanmaku danmaku) {

        }
    };

    /**
     * Shows a chat message as a danmaku only after its sender's avatar has loaded, because the
     * item is built inside onResourceReady; a message whose icon fails to load is never shown. The
     * uid and icon attributes and the text are read from the message first.
     */
    private void addDanmaKuShowTextAndImage(final AVIMTextMessage message) {
        Map<String, Object> attrs = message.getAttrs();
        final String uid = (String) attrs.get("uid");
        String icon = (String) attrs.get("icon");
        final String text = message.getText();

        Glide.with(this)
                .load(icon)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        // Glide delivers onResourceReady on the main thread, so the danmaku view
                        // is updated from there.
                        showDanmaku(resource, glideAnimation);
                    }

                    public void showDanmaku(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        // The avatar is drawn circular and 20dp square, and placed inline through
                        // createSpannable.
                        RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), resource);
                        roundedBitmapDrawable.setCircular(true);
                        BaseDanmaku danmaku = danmuContext.mDanmakuFactory.createDanmaku(1);
                        int width = DensityUtil.dip2px(RandomPlayerActivity.this, 20);
                        roundedBitmapDrawable.setBounds(0, 0, width, width);
                        danmaku.text = createSpannable(roundedBitmapDrawable, text);
                        danmaku.tag = uid;
                        danmaku.padding = (DensityUtil.dip2px(RandomPlayerActivity.this, 5));
                        danmaku.priority = 1;
                        danmaku.isLive = false;
                        // Timed 2500 ms after the view's current time, so the item enters about
                        // 2.5 seconds after it is added rather than at once.
                        danmaku.setTime(mDanmakuView.getCurrentTime() + 2500);
                        // Text size follows display density minus 0.6: at density 3.0 it is 14 ×
                        // 2.4 = 33.6, at density 2.0 it is 14 × 1.4 = 19.6.
                        danmaku.textSize = 14 * (parser.getDisplayer().getDensity() - 0.6f);
                        danmaku.textColor = ResourcesCompat.getColor(getResources(), R.color.color_333_9b9, null);
                        // A shadow color of 0 is fully transparent, so no visible shadow is drawn.
                        danmaku.textShadowColor = 0;
                        mDanmakuView.addDanmaku(danmaku);
                    }
                });
    }

    /**
     * EventBus handler for incoming IM messages. A message is shown only when it belongs to the
     * conversation held in the field, is an AVIMTextMessage and has a status attribute of 1, the
     * value sendMessage attaches; anything else is dropped.
     */
    public void onEvent(ConversationMessage model) {
        if (model != null && model.conversation != null && model.message != null) {
            if (conversation != null && TextUtils.equals(model.conversation.getConversationId(), conversation.getConversationId())) {
                if (model.message instanceof AVIMTextMessage) {
                    // The attribute is unboxed from Integer, so it must be present on every text
                    // message in this conversation.
                    int status = (Integer) ((AVIMTextMessage) model.message).getAttrs().get("status");
                    if (status == 1) {
                        addDanmaKuShowTextAndImage((AVIMTextMessage) model.message);
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    // The first copy of the text is covered by the avatar image, the appended copy is what is read.
    private SpannableStringBuilder createSpannable(Drawable drawable, String string) {
        StringBuilder stringBuilder = new StringBuilder(string);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(stringBuilder);
        // The avatar span covers the first copy of the text: for "hi" it spans 0 to 2, the
        // finished text is "hihi" of length 4, and the transparent background span covers 0 to 4.
        VerticalCenterImageSpan span = new VerticalCenterImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
        int start = 0;
        int end = stringBuilder.length();
        // The exclusive end keeps the copy appended below outside the image span, so only the
        // first copy is replaced by the avatar.
        int flag = Spannable.SPAN_INCLUSIVE_EXCLUSIVE;
        spannableStringBuilder.setSpan(span, start, end, flag);
        spannableStringBuilder.append(string);
        spannableStringBuilder.setSpan(new BackgroundColorSpan(Color.TRANSPARENT), 0, spannableStringBuilder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return spannableStringBuilder;
    }


    /**
     * Subscribes to layout resizes and, when the ting service already exists, to its timing
     * callbacks; the music service reports only through broadcasts.
     */
    @Override
    protected void setListener() {
        mRandomPlayView.setOnResizeListener(this);
        if (GlobalApp.mApp.getRandomPlayerTingService() != null) {
            GlobalApp.mApp.getRandomPlayerTingService().setPlayCallBack(this);
        }
    }

    /**
     * Restores the screen from whichever service is already running, ting first, then music; if
     * neither runs, it switches to the walkManId channel and asks the presenter for a first item.
     */
    @Override
    protected void progressLogic() {
        walkManId = "102379_default";
        if (GlobalApp.mApp.getRandomPlayerTingService() != null) {
            isTing = true;
            mNameTextView.setText(RandomTingList.getInstance().getCurrentTing().getTitle());
            mAuthorTextView.setText(RandomTingList.getInstance().getCurrentTing().getUserinfo().getUname());
            // The elapsed part reads 00:00 until the first onProgress call from the service.
            mTimeTextView.setText("00:00" + "/" + GlobalApp.mApp.getRandomPlayerTingService().getTotalTime());
            mLampImageView.setImageDrawable(mLightDrawable);
            mLightDrawable.start();
            channel = PreferenceUtils.getString("com.zennovia.client.channel.id");
            mChannelView.setBackgroundResource(channel.equals(MUSIC_CHANNEL_TAG) ?
                    R.drawable.ic_random_music : channel.equals(FAVORITE_CHANNEL_TAG) ? R.drawable.ic_random_favorite_radio :
                    R.drawable.ic_random_ting);
            // The talk id of the playing item selects the chat to join.
            talkId = RandomTingList.getInstance().getCurrentTing().getTalkId();
            joinChat(talkId);
        } else if (GlobalApp.mApp.getRandomPlayerMusicService() != null) {
            isTing = false;
            mNameTextView.setText(SongPlaylist.getInstance().getCurrentSong().getSongName());
            mAuthorTextView.setText(SongPlaylist.getInstance().getCurrentSong().getSingers());
            mLampImageView.setImageDrawable(mLightDrawable);
            mLightDrawable.start();
            mOnlineSong = SongPlaylist.getInstance().getCurrentSong();
            channel = PreferenceUtils.getString("com.zennovia.client.channel.id");
            mChannelView.setBackgroundResource(channel.equals(MUSIC_CHANNEL_TAG) ?
                    R.drawable.ic_random_music : channel.equals(FAVORITE_CHANNEL_TAG) ? R.drawable.ic_random_favorite_radio :
                    R.drawable.ic_random_ting);
            talkId = mOnlineSong.getTalkId();
            joinChat(talkId);
        } else {
            // isLoading and the stored channel are set before the request, so taps made while it
            // is pending do nothing and a later screen starts on the same channel.
            isLoading = true;
            channel = walkManId;
            PreferenceUtils.putString("com.zennovia.client.channel.id", walkManId);
            // The empty first argument marks a first load, unlike the del and add requests sent
            // later.
            playerPresent.getPlayerInfo("", walkManId);
        }
        // On a first load nothing is playing yet, so isTing is false and the icon changes only if
        // SongPlaylist already has a current song.
        setIsLike();
    }

    /**
     * Starts playback of newFeedItemInfo. Music goes through getSong, which loads the song
     * asynchronously; a ting item becomes a one-item play list and the ting service is started.
     * setPlayState runs straight away and shows the state of whichever service is already running;
     * the service broadcasts update it later.
     */
    private void setData() {
        if (!isTing) {
            getSong();
        } else {
            TingInfo tingInfo = newFeedItemInfo.getContent().getTingInfo();
            final List tingList = new ArrayList<>();
            // The talk id is copied onto the TingInfo so later reads of
            // getCurrentTing().getTalkId() find it.
            tingInfo.setTalkId(newFeedItemInfo.getContent().getTalkId());
            tingList.add(tingInfo);
            // The list change, playAt and startService run on a new thread rather than the main
            // thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    RandomTingList.getInstance().setPlayList(tingList);
                    RandomTingList.getInstance().playAt(0);
                    Intent intent = new Intent(RandomPlayerActivity.this, RandomPlayerTingService.class);
                    // The action string is the start command the service receives in its intent.
                    intent.setAction("com.zennovia.random.ting.player.start");
                    startService(intent);
                }
            }).start();
        }
        setPlayState();
    }

    /**
     * Song likes are a boolean while ting likes are an int counted as liked when above 0; nothing
     * changes if the list has no current entry.
     */
    private void setIsLike() {
        if (!isTing) {
            if (SongPlaylist.getInstance().getCurrentSong() != null) {
                mLikeTextView.setImageResource(SongPlaylist.getInstance().getCurrentSong().isLike() ? R.drawable.ic_like_red_random_player : R.drawable.ic_like_random_player);
            }
        } else {
            if (RandomTingList.getInstance().getCurrentTing() != null) {
                mLikeTextView.setImageResource(RandomTingList.getInstance().getCurrentTing().getIsLike() > 0 ? R.drawable.ic_like_red_random_player : R.drawable.ic_like_random_player);
            }
        }
    }

    private void getSong() {
        // A null result leaves the screen and playback unchanged; otherwise the title and singer
        // are shown before the service is started.
        AsyncSongLoader.getInstance().loadSong(newFeedItemInfo.getContent().getSongid(), new AsyncSongLoader.SongCallback() {
            @Override
            public void songLoaded(OnlineSong song) {
                if (song != null) {
                    mNameTextView.setText(song.getSongName());
                    mAuthorTextView.setText(song.getSingers());
                    mOnlineSong = song;
                    toggleSong();
                }
            }
        });
    }

    /**
     * Copies content id, like state and talk id from the delivered item onto the loaded song
     * before adding it to SongPlaylist, because the like button and progressLogic read those
     * values from the playlist's current song. The service is started even when newFeedItemInfo is
     * null, in which case the song is not added.
     */
    private void toggleSong() {
        if (newFeedItemInfo != null) {
            mOnlineSong.setContentId(newFeedItemInfo.getContent().getContentId());
            mOnlineSong.setLike(newFeedItemInfo.getStatistics().getIsLike() > 0);
            mOnlineSong.setTalkId(newFeedItemInfo.getContent().getTalkId());
            SongPlaylist.getInstance().addSong(mOnlineSong);
        }
        Intent intent = new Intent(RandomPlayerActivity.this, RandomPlayerMusicService.class);
        intent.setAction("com.zennovia.random.music.player.start");
        startService(intent);
    }

    /**
     * Listens for seven ting and seven music action strings; onReceive runs on the main thread, so
     * the handler can touch views directly.
     */
    private void registerBroadcast() {
        IntentFilter m_RandomPlayerFilter = new IntentFilter();
        m_RandomPlayerFilter.addAction("zennovia_random_ting_broadcast_state_start");
        m_RandomPlayerFilter.addAction("zennovia_random_ting_broadcast_state_play");
        m_RandomPlayerFilter.addAction("zennovia_random_ting_broadcast_state_pause");
        m_RandomPlayerFilter.addAction("zennovia_random_ting_broadcast_state_next");
        m_RandomPlayerFilter.addAction("zennovia_random_ting_broadcast_state_stop");
        m_RandomPlayerFilter.addAction("zennovia_random_ting_broadcast_state_next_auto");
        m_RandomPlayerFilter.addAction("zennovia_random_ting_broadcast_progress");
        m_RandomPlayerFilter.addAction("random_music_broadcast_state_start");
        m_RandomPlayerFilter.addAction("random_music_broadcast_state_play");
        m_RandomPlayerFilter.addAction("random_music_broadcast_state_pause");
        m_RandomPlayerFilter.addAction("random_music_broadcast_progress");
        m_RandomPlayerFilter.addAction("random_music_broadcast_state_next");
        m_RandomPlayerFilter.addAction("random_music_broadcast_state_stop");
        m_RandomPlayerFilter.addAction("random_music_broadcast_state_next_auto");
        myBroadcastReceiver = new MyBroadcastReceiver();
        registerReceiver(myBroadcastReceiver, m_RandomPlayerFilter);
    }

    @Override
    public void onBuffer(int bufferingProgress) {
    }

    @Override
    public void onProgress(int currentProgress, String currentTime, String duration) {
        // Shows elapsed and total time as "current/duration", the same format the music progress
        // broadcast uses.
        mTimeTextView.setText(currentTime + "/" + duration);
    }

    @Override
    public void onPlayStart(String duration) {
        // Resets the elapsed part to 00:00 when a new ting starts.
        mTimeTextView.setText("00:00" + "/" + duration);
    }

    @Override
    public void onSwitch() {
    }

    /**
     * Detects the soft keyboard from height alone: the first reported height becomes the full
     * height, and any later smaller height counts as keyboard open. With a first height of 1920
     * and a later one of 1100, the comment bar appears and both action bars hide; a return to 1920
     * reverses that.
     */
    @Override
    public void OnResize(int width, int height, int oldwidth, int oldheight) {
        if (screenHeight == 0) {
            screenHeight = height;
        }
        if (height < screenHeight) {
            mCommentView.setVisibility(View.VISIBLE);
            mSendActionView.setVisibility(View.INVISIBLE);
            mActionView.setVisibility(View.INVISIBLE);
            isKeyboardShow = true;
        } else {
            mCommentView.setVisibility(View.INVISIBLE);
            mSendActionView.setVisibility(View.VISIBLE);
            mActionView.setVisibility(View.VISIBLE);
            isKeyboardShow = false;
        }
    }

    @Override
    protected void onClickEvent(View v) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }

    /**
     * Handles all eleven bound controls by id. Most play the click sound first; skip and channel
     * taps send a del request only while no other request is pending.
     */
    @OnClick({R.id.activity_random_player_close_imageView, R.id.activity_random_player_pause_or_play_imageView,
            R.id.activity_random_player_like_textView, R.id.activity_random_player_next_imageView, R.id.activity_random_player_channel_favorite_view,
            R.id.activity_random_player_channel_ting_view, R.id.activity_random_player_channel_music_view,
            R.id.activity_random_player_open_send_imageView, R.id.activity_random_player_send_tag_textView,
            R.id.activity_random_player_comment_editText, R.id.activity_random_player_send_textView})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_random_player_close_imageView:
                onBackPressed();
                break;
            case R.id.activity_random_player_pause_or_play_imageView:
                // Plays the loaded click sample once at full left and right volume, priority 0, no
                // loop, normal rate.
                soundPool.play(musicId, 1, 1, 0, 0, 1);
                if (!isTing) {
                    if (GlobalApp.mApp.getRandomPlayerMusicService() != null) {
                        // Toggles whichever service matches isTing; if that service is not running
                        // the tap only makes a sound.
                        GlobalApp.mApp.getRandomPlayerMusicService().playerToggle();
                    }
                } else {
                    if (GlobalApp.mApp.getRandomPlayerTingService() != null) {
                        GlobalApp.mApp.getRandomPlayerTingService().playerToggle();
                    }
                }
                break;
            case R.id.activity_random_player_like_textView:
                soundPool.play(musicId, 1, 1, 0, 0, 1);
                if (!isTing) {
                    if (SongPlaylist.getInstance().getCurrentSong() != null) {
                        // The current like state is passed so doLike calls the remove endpoint for
                        // a liked item and the add endpoint otherwise.
                        doLike(SongPlaylist.getInstance().getCurrentSong().isLike(), SongPlaylist.getInstance().getCurrentSong().getContentId());
                    }
                } else {
                    if (RandomTingList.getInstance().getCurrentTing() != null) {
                        TingInfo tingInfo = RandomTingList.getInstance().getCurrentTing();
                        doLike(tingInfo.getIsLike() > 0, tingInfo.getContentid());
                    }
                }
                break;
            case R.id.activity_random_player_next_imageView:
                soundPool.play(musicId, 1, 1, 0, 0, 1);
                // While a request is pending, further taps only make a sound.
                if (!isLoading) {
                    isLoading = true;
                    playerPresent.getPlayerInfo("del", channel);
                }
                break;
            case R.id.activity_random_player_channel_favorite_view:
                soundPool.play(musicId, 1, 1, 0, 0, 1);
                if (GlobalApp.mApp.isLogin()) {
                    if (!isLoading) {
                        // Tapping the channel already selected does nothing; the icon changes at
                        // once, before the new item arrives.
                        if (!FAVORITE_CHANNEL_TAG.equals(channel)) {
                            mChannelView.setBackgroundResource(R.drawable.ic_random_favorite_radio);
                            channel = FAVORITE_CHANNEL_TAG;
                            PreferenceUtils.putString("com.zennovia.client.channel.id", channel);
                            isLoading = true;
                            playerPresent.getPlayerInfo("del", channel);
                        }
                    }
                } else {
                    DialogUtil.showNotLoginDialog(RandomPlayerActivity.this);
                }
                break;
            case R.id.activity_random_player_channel_ting_view:
                soundPool.play(musicId, 1, 1, 0, 0, 1);
                if (!isLoading) {
                    // Unlike the favorite channel, this one needs no login.
                    if (!walkManId.equals(channel)) {
                        mChannelView.setBackgroundResource(R.drawable.ic_random_ting);
                        channel = walkManId;
                        PreferenceUtils.putString("com.zennovia.client.channel.id", channel);
                        isLoading = true;
                        playerPresent.getPlayerInfo("del", channel);
                    }
                }
                break;
            case R.id.activity_random_player_channel_music_view:
                soundPool.play(musicId, 1, 1, 0, 0, 1);
                if (!isLoading) {
                    if (!MUSIC_CHANNEL_TAG.equals(channel)) {
                        mChannelView.setBackgroundResource(R.drawable.ic_random_music);
                        channel = MUSIC_CHANNEL_TAG;
                        PreferenceUtils.putString("com.zennovia.client.channel.id", channel);
                        isLoading = true;
                        playerPresent.getPlayerInfo("del", channel);
                    }
                }
                break;
            case R.id.activity_random_player_open_send_imageView:
                // The danmaku visibility preference defaults to true; each tap flips it, swaps the
                // toggle and circle images, and hides or shows the danmaku view.
                if (PreferenceUtils.getBooleanOrDefault("com.zennovia.client.commend.state", true)) {
                    mOpenSendImageView.setImageResource(R.drawable.ic_not_show_message);
                    PreferenceUtils.putBoolean("com.zennovia.client.commend.state", false);
                    mCircleBackgroundImageView.setImageResource(R.drawable.ic_circle_random_player);
                    mDanmakuView.hide();
                } else {
                    mOpenSendImageView.setImageResource(R.drawable.ic_show_message);
                    PreferenceUtils.putBoolean("com.zennovia.client.commend.state", true);
                    mCircleBackgroundImageView.setImageResource(R.drawable.ic_circle_random_player_with_commend);
                    mDanmakuView.show();
                }
                break;
            case R.id.activity_random_player_send_tag_textView:
                if (GlobalApp.mApp.isLogin()) {
                    // With no talk id the tap does nothing; otherwise it joins if needed and opens
                    // the comment bar.
                    if (!TextUtils.isEmpty(talkId)) {
                        if (!isJoin) {
                            joinChat(talkId);
                        }
                        mCommentView.setVisibility(View.VISIBLE);
                        mCommentEditView.requestFocus();
                        // Showing the keyboard is posted 100 ms after requestFocus; flag 1 is
                        // InputMethodManager.SHOW_IMPLICIT.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mInputManager.showSoftInput(mCommentEditView, 1);
                            }
                        }, 100L);
                    }
                } else {
                    DialogUtil.showNotLoginDialog(RandomPlayerActivity.this);
                }
                break;
            case R.id.activity_random_player_send_textView:
                if (GlobalApp.mApp.isLogin()) {
                    // Login is checked here; sendMessage itself only checks that the text is not
                    // blank.
                    sendMessage(mCommentEditView.getText().toString());
                } else {
                    DialogUtil.showNotLoginDialog(RandomPlayerActivity.this);
                }
                break;
        }
    }

    /**
     * Hides the keyboard only when OnResize last saw it open, 100 ms later on the main thread.
     */
    private void hideKeyboard() {
        if (isKeyboardShow) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mInputManager.hideSoftInputFromWindow(mCommentEditView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }, 100L);
        }
    }

    /**
     * Shows the playing look if either service plays, regardless of isTing, and the stopped look
     * otherwise.
     */
    private void setPlayState() {
        if ((GlobalApp.mApp.getRandomPlayerTingService() != null && GlobalApp.mApp.getRandomPlayerTingService().isPlaying())
                || (GlobalApp.mApp.getRandomPlayerMusicService() != null && GlobalApp.mApp.getRandomPlayerMusicService().isPlaying())) {
            mLampImageView.setImageDrawable(mLightDrawable);
            mLightDrawable.start();
            mPauseImageView.setImageResource(R.drawable.ic_pause_random_player);
        } else {
            mLightDrawable.stop();
            mLampImageView.setImageResource(R.drawable.ic_lamp_dark_random_player);
            mPauseImageView.setImageResource(R.drawable.ic_play_random_player);
        }
    }

    /**
     * If either service is playing, the user chooses between stopping and keeping playback running
     * in the background: sure calls quit, which stops playback, and cancel only finishes the
     * screen. With nothing playing the screen quits directly.
     */
    @Override
    public void onBackPressed() {
        hideKeyboard();
        if ((GlobalApp.mApp.getRandomPlayerTingService() != null && GlobalApp.mApp.getRandomPlayerTingService().isPlaying()) || (GlobalApp.mApp.getRandomPlayerMusicService() != null && GlobalApp.mApp.getRandomPlayerMusicService().isPlaying())) {
            DialogUtil.showCustomConfirmDialog(RandomPlayerActivity.this, new DialogUtil.ConfirmListener() {
                @Override
                public void sure() {
                    quit();
                }

                @Override
                public void cancel() {
                    finish();
                }
            }, "温馨提示", "退出", "后台播放", "你确定要退出随身听吗");
        } else {
            quit();
        }
    }

    /**
     * Stops only the service that matches isTing, then closes the screen.
     */
    private void quit() {
        if (isTing) {
            if (GlobalApp.mApp.getRandomPlayerTingService() != null) {
                GlobalApp.mApp.getRandomPlayerTingService().playStop();
            }
        } else {
            if (GlobalApp.mApp.getRandomPlayerMusicService() != null) {
                GlobalApp.mApp.getRandomPlayerMusicService().playStop();
            }
        }
        finish();
    }

    /**
     * Presenter answer. isLoading is cleared before the null check, so a failed request still lets
     * the next skip or channel tap send a new one.
     */
    @Override
    public void getPlayerInfo(NewFeedItemInfo data) {
        isLoading = false;
        if (data != null) {
            newFeedItemInfo = data;
            // An item is treated as ting when its detail URL contains "ting", and as music
            // otherwise.
            isTing = newFeedItemInfo.getContent().getDetailUrl().contains("ting");
            mLikeTextView.setImageResource(newFeedItemInfo.getStatistics().getIsLike() > 0 ? R.drawable.ic_like_red_random_player : R.drawable.ic_like_random_player);
            talkId = newFeedItemInfo.getContent().getTalkId();
            // Each new item has its own chat, so the join state is reset before joining it.
            isJoin = false;
            if (!isJoin) {
                joinChat(talkId);
            }
            setData();
        }
    }

    /**
     * Keeps the screen in step with the services. Stop actions close the screen, next_auto asks
     * for an add item, next asks for a del item under the isLoading guard, and the remaining
     * actions refresh play state or text.
     */
    private class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "zennovia_random_ting_broadcast_state_start":
                    if (RandomTingList.getInstance().getCurrentTing() != null) {
                        mNameTextView.setText(RandomTingList.getInstance().getCurrentTing().getTitle());
                        mAuthorTextView.setText(RandomTingList.getInstance().getCurrentTing().getUserinfo().getUname());
                        if (GlobalApp.mApp.getRandomPlayerTingService() != null) {
                            mTimeTextView.setText("00:00" + "/" + GlobalApp.mApp.getRandomPlayerTingService().getTotalTime());
                            // The PlayCallBack is set again on every start, not only in
                            // setListener, because setListener attaches it only if the ting
                            // service existed at that time.
                            GlobalApp.mApp.getRandomPlayerTingService().setPlayCallBack(RandomPlayerActivity.this);
                        }
                        setPlayState();
                    }
                    break;
                case "zennovia_random_ting_broadcast_state_play":
                case "zennovia_random_ting_broadcast_state_pause":
                    setPlayState();
                    break;
                case "zennovia_random_ting_broadcast_state_next_auto":
                    // Playback ended by itself: an add request is sent without checking or setting
                    // isLoading.
                    playerPresent.getPlayerInfo("add", channel);
                    setPlayState();
                    break;
                case "zennovia_random_ting_broadcast_state_next":
                    if (!isLoading) {
                        playerPresent.getPlayerInfo("del", channel);
                        isLoading = true;
                    }
                    setPlayState();
                    break;
                case "zennovia_random_ting_broadcast_state_stop":
                    finish();
                    break;
                case "random_music_broadcast_state_start":
                case "random_music_broadcast_state_play":
                case "random_music_broadcast_state_pause":
                    if (mOnlineSong != null) {
                        setPlayState();
                    }
                    break;
                case "random_music_broadcast_state_next_auto":
                    if (mOnlineSong != null) {
                        playerPresent.getPlayerInfo("add", channel);
                    }
                    break;
                case "random_music_broadcast_state_next":
                    if (mOnlineSong != null) {
                        if (!isLoading) {
                            playerPresent.getPlayerInfo("del", channel);
                            isLoading = true;
                        }
                        setPlayState();
                    }
                    break;
                case "random_music_broadcast_state_stop":
                    finish();
                    break;
                case "random_music_broadcast_progress":
                    // Progress is shown only if mOnlineSong is still the playlist's current song,
                    // compared by song id, so updates for another song are ignored.
                    if (mOnlineSong != null) {
                        long songId = SongPlaylist.getInstance().getCurrentSong().getSongId();
                        if (mOnlineSong.getSongId() == songId) {
                            String currentTime = intent.getExtras().getString("random_music_extra_song_current_time");
                            String duration = intent.getExtras().getString("random_music_extra_song_total_time");
                            mTimeTextView.setText(currentTime + "/" + duration);
                        }
                    }
                    break;
            }
        }
    }

    // Draws each danmaku on a filled, outlined rounded rectangle.
    private class RoundRectDanmakuStyle extends SpannedCacheStuffer {
        /**
         * One Paint is reused for fill and outline; style, color and stroke width are set before
         * each draw.
         */
        final Paint paint = new Paint();
        /**
         * Colors and stroke width are resolved once, when the style object is created in
         * initDanmu.
         */
        int fillColor = ResourcesCompat.getColor(RandomPlayerActivity.this.getResources(), R.color.color_fff_333, null);
        int strokeColor = ResourcesCompat.getColor(RandomPlayerActivity.this.getResources(), R.color.color_333_9b9, null);
        int strokeWidth = DensityUtil.dip2px(RandomPlayerActivity.this, 1.5f);

        /**
         * Sets padding to 5dp before the superclass handles the item, the same value given when the item
         * was created.
         */
        @Override
        public void measure(BaseDanmaku danmaku, TextPaint textPaint, boolean fromWorkerThread) {
            danmaku.padding = DensityUtil.dip2px(RandomPlayerActivity.this, 5);
            super.measure(danmaku, textPaint, fromWorkerThread);
        }

        /**
         * The rectangle is inset by strokeWidth on every side of left..left+paintWidth and top..top+paintHeight, so
         * the outline stays inside. With left 0 and paintWidth 200, it spans strokeWidth to 200 -
         * strokeWidth. The fill is drawn first and the outline over it, both with 45px corners.
         */
        @Override
        public void drawBackground(BaseDanmaku danmaku, Canvas canvas, float left, float top) {
            RectF rect = new RectF();
            rect.left = strokeWidth + left;
            rect.top = strokeWidth + top;
            rect.right = danmaku.paintWidth + left - strokeWidth;
            rect.bottom = danmaku.paintHeight + top - strokeWidth;
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);
            paint.setColor(fillColor);
            canvas.drawRoundRect(rect, 45, 45, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(strokeColor);
            paint.setStrokeWidth(strokeWidth);
            canvas.drawRoundRect(rect, 45, 45, paint);
        }

        /**
         * Overridden with an empty body, so no outline is drawn around the text.
         */
        @Override
        public void drawStroke(BaseDanmaku danmaku, String lineText, Canvas canvas, float left, float top, Paint textPaint) {
        }
    }

    /**
     * Undoes initView: the background flag, the receiver, the sound pool, EventBus, the danmaku
     * view and the IM client. isJoin is reset so a new screen joins again.
     */
    @Override
    protected void onDestroy() {
        // Sets the background flag that initView cleared; the services may keep playing after this
        // screen is gone.
        GlobalApp.mApp.setIsRandomPlayerBackground(true);
        if (mDanmakuView != null) {
            mDanmakuView.release();
        }
        if (myBroadcastReceiver != null) {
            unregisterReceiver(myBroadcastReceiver);
        }
        // Releases the click sound pool created in initClickVoice.
        soundPool.release();
        EventBus.getDefault().unregister(this);
        if (GlobalApp.leanCloudKit != null) {
            // Closes the IM client; the result is not checked.
            GlobalApp.leanCloudKit.close2(new AVIMClientCallback() {
                @Override
                public void done(AVIMClient avimClient, AVIMException e) {
                }
            });
        }
        isJoin = false;
        super.onDestroy();
    }

    /**
     * Sends a like or unlike request for a content id, choosing the endpoint from isLiked. On a
     * success result it swaps the icon and writes the new state to the current list entry and to
     * newFeedItemInfo; an error result shows its message as a toast, and a network failure changes
     * nothing.
     */
    private void doLike(final boolean isLiked, String id) {
        final String url;
        RequestParams params = new RequestParams();
        params.put("contentid", id);
        if (isLiked) {
            url = "https://api5.example/version5.0/like/del.php";
        } else {
            url = "https://api5.example/version5.0/like/add.php";
        }
        ApiClient.request(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Any exception while parsing or applying the result is caught and printed.
                try {
                    ResultInfo result = JSON.parseObject(responseString, ResultInfo.class);
                    if (result.isSuccess()) {
                        if (isLiked) {
                            mLikeTextView.setImageResource(R.drawable.ic_like_random_player);
                            if (!isTing) {
                                SongPlaylist.getInstance().getCurrentSong().setLike(false);
                            } else {
                                RandomTingList.getInstance().getCurrentTing().setIsLike(0);
                            }
                            newFeedItemInfo.getStatistics().setIsLike(0);
                        } else {
                            mLikeTextView.setImageResource(R.drawable.ic_like_red_random_player);
                            if (!isTing) {
                                SongPlaylist.getInstance().getCurrentSong().setLike(true);
                            } else {
                                RandomTingList.getInstance().getCurrentTing().setIsLike(1);
                            }
                            newFeedItemInfo.getStatistics().setIsLike(1);
                        }
                    } else {
                        ToastUtils.showToast(RandomPlayerActivity.this, result.getErrorMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Opens the IM client and, once that call completes, looks up the conversation for chatId; the
     * callback continues even when open reports an error.
     */
    private void joinChat(final String chatId) {
        if (GlobalApp.leanCloudKit != null) {
            GlobalApp.leanCloudKit.open2(new AVIMClientCallback() {
                @Override
                public void done(AVIMClient avimClient, AVIMException e) {
                    createConversation(chatId);
                }
            });
        }
    }

    /**
     * Takes the local conversation object for chatId, then queries whether this client is already
     * a member and joins only if the query returns nothing. isJoin becomes true only when the
     * query succeeds and a user is logged in; the join callback ignores its result.
     */
    private void createConversation(final String chatId) {
        if (GlobalApp.leanCloudKit != null) {
            IMClientManager LCKit = GlobalApp.leanCloudKit;
            conversation = LCKit.getClient().getConversation(chatId);
            AVIMConversationQuery query = LCKit.getClient().getQuery();
            query.whereEqualTo("objectId", chatId);
            // Restricts the query to conversations whose members include this client's id.
            query.containsMembers(Arrays.asList(LCKit.getClient().getClientId()));
            query.findInBackground(new AVIMConversationQueryCallback() {
                @Override
                public void done(List<AVIMConversation> list, AVIMException e) {
                    if (null == e) {
                        if (null == list || list.size() <= 0) {
                            conversation.join(new AVIMConversationCallback() {
                                @Override
                                public void done(AVIMException e) {
                                }
                            });
                        }
                        if (GlobalApp.mApp.isLogin()) {
                            isJoin = true;
                        }
                    }
                }
            });
        }
    }

    /**
     * Fetches the latest 18 messages and keeps only text messages whose status attribute is 1.
     * data is replaced only when the query returns a non-empty list without error.
     */
    private void getChatHistory() {
        conversation.queryMessages(18, new AVIMMessagesQueryCallback() {
            @Override
            public void done(List<AVIMMessage> list, AVIMException e) {
                if (null == e && null != list && list.size() > 0) {
                    data.clear();
                    for (AVIMMessage message : list) {
                        if (message instanceof AVIMTextMessage) {
                            int status = (Integer) ((AVIMTextMessage) message).getAttrs().get("status");
                            if (status == 1) {
                                data.add(message);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Sends a text message to the current conversation with uid, name, icon and status 1
     * attributes, which onEvent, addDanmaKuShowTextAndImage and the danmaku click handler read
     * back. Text that is empty after NetworkUtils.trimText shows a toast and sends nothing. On
     * success the input is cleared and the message is added to data and shown as a danmaku here.
     */
    private void sendMessage(String text) {
        final UserInfo userInfo = GlobalApp.mApp.getUserInfo();
        if (TextUtils.isEmpty(NetworkUtils.trimText(text))) {
            ToastUtils.showToast(this, "请输入内容");
        } else {
            final AVIMTextMessage message = new AVIMTextMessage();
            message.setText(text);
            Map<String, Object> attrs = new HashMap<>();
            attrs.put("uid", userInfo.getUid());
            attrs.put("name", userInfo.getUname());
            attrs.put("icon", userInfo.getIcon());
            attrs.put("status", 1);
            message.setAttrs(attrs);

            conversation.sendMessage(message, new AVIMConversationCallback() {
                @Override
                public void done(AVIMException e) {
                    if (e == null) {
                        mCommentEditView.setText("");
                        data.add(message);
                        LogUtil.log("====", "消息列表" + message.getText());
                        addDanmaKuShowTextAndImage(message);
                    }
                }
            });
        }
    }


}
