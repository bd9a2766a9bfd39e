/*
 * Runs the screen for watching a live broadcast: it shows the host and broadcast details, starts
 * playback in LivingService, and joins a chat conversation whose messages fill a RecyclerView. The
 * broadcast info comes either as JSON in the starting intent or, when that is absent, from the
 * presenter, which calls livingInfo back. Both paths end in showLiving, which starts playback and
 * then opens the IM client and joins the conversation. Live updates arrive as EventBus events,
 * dispatched by parameter type to the onEvent overloads: new chat messages, connection status
 * codes, timer ticks and viewer counts. The root layout's resize callback tracks keyboard
 * visibility, which decides whether the comment box or the comment button is shown.
 */
package com.zennovia.client.living.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.avos.avoscloud.im.v2.callback.AVIMConversationMemberCountCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.zennovia.client.R;
import com.zennovia.client.adapter.LivingMessageAdapter;
import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.living.model.ConversationMessage;
import com.zennovia.client.living.present.ILivingPresent;
import com.zennovia.client.living.present.LivingPresenter;
import com.zennovia.client.model.LivingCounter;
import com.zennovia.client.model.LivingInfo;
import com.zennovia.client.model.UserInfo;
import com.zennovia.client.player.LivingService;
import com.zennovia.client.ui.activity.BaseActivity;
import com.zennovia.client.ui.activity.MyCafeActivity;
import com.zennovia.client.utils.DialogUtil;
import com.zennovia.client.utils.IMClientManager;
import com.zennovia.client.utils.LogUtil;
import com.zennovia.client.utils.NetworkUtils;
import com.zennovia.client.utils.ToastUtils;
import com.zennovia.client.view.MyAnimLayout;
import com.zennovia.client.view.ResizeRelativeLayout;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import it.gmariotti.recyclerview.adapter.SlideInBottomAnimatorAdapter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @description: 直播 开始界面
 */
public class LivingBeginActivity extends BaseActivity implements ILivingBeginView, ResizeRelativeLayout.OnResizeListener {

    /**
     * Intent extra keys: EXTRA_LIVING_INFO carries a LivingInfo as JSON, and EXTRA_ID carries the
     * broadcast id, used to fetch the info when that JSON yields no object.
     */
    public static final String EXTRA_ID = "extra_id";
    public static final String EXTRA_LIVING_INFO = "extra_info";

    @BindView(R.id.activity_living_begin_background_imageView)
    ImageView mBackgroundImageView;
    @BindView(R.id.activity_living_begin_light_imageView)
    ImageView mLightImageView;
    @BindView(R.id.activity_living_begin_online_imageView)
    ImageView mOnlineImageView;
    @BindView(R.id.activity_living_begin_state_textView)
    TextView mStateTextView;
    @BindView(R.id.activity_living_begin_time_textView)
    TextView mTimeTextView;
    @BindView(R.id.activity_living_begin_back_view)
    ImageView mCloseImageView;
    @BindView(R.id.activity_living_begin_topic_label_textView)
    TextView mTopicLabelTextView;
    @BindView(R.id.activity_prepare_living_head_imageView)
    CircleImageView mHeadImageView;
    @BindView(R.id.activity_prepare_living_name_textView)
    TextView mNameTextView;
    @BindView(R.id.activity_prepare_living_wave_imageView)
    ImageView waveImageView;
    /**
     * Frame animation shown in waveImageView; it starts when playback is running and stops on
     * status changes and in onDestroy.
     */
    private AnimationDrawable mWaveDrawable;
    @BindView(R.id.activity_prepare_living_online_count_textView)
    TextView mOnlineCountTextView;
    @BindView(R.id.activity_prepare_living_online_sum_textView)
    TextView mOnlineSumTextView;
    @BindView(R.id.activity_prepare_living_im_recylerView)
    RecyclerView mImRecyclerView;
    @BindView(R.id.activity_prepare_living_share_imageView)
    ImageView mShareImageView;
    @BindView(R.id.activity_prepare_living_comment_imageView)
    ImageView mCommentImageView;
    @BindView(R.id.activity_prepare_living_comment_editText)
    EditText mCommentEditText;
    @BindView(R.id.activity_prepare_living_comment_view)
    RelativeLayout mCommentView;
    @BindView(R.id.activity_prepare_living_send_textView)
    TextView mSendTextView;
    @BindView(R.id.activity_living_begin_view)
    ResizeRelativeLayout mLivingBeginView;
    @BindView(R.id.activity_new_message_tips_tx)
    TextView activityNewMessageTipsTx;
    @BindView(R.id.activity_prepare_living_author_view)
    RelativeLayout activityPrepareLivingAuthorView;
    @BindView(R.id.activity_living_status_layout)
    MyAnimLayout activityLivingStatusLayout;

    /**
     * Set true after a successful conversation query for a logged-in user; while it is false, the
     * comment button calls joinChat again.
     */
    private boolean isJoin;
    private AVIMConversation conversation;
    private LinearLayoutManager layoutManager;
    /**
     * Member count from getMemberCount; replaced only on a successful reply.
     */
    private int onlineCount;
    private long onlineSumCount;
    /**
     * Last visible chat row, refreshed by the scroll listener and by onEvent; OnResize scrolls
     * back to it when the keyboard opens or closes.
     */
    private int currentPosition;
    private LivingMessageAdapter adapter;
    /**
     * Backing list of adapter; every change to it is followed by adapter.notifyDataSetChanged.
     */
    private List<AVIMMessage> data;

    InputMethodManager mInputManager; // 软键盘管理类

    private boolean mIsLoading; // 请求直播信息
    private ILivingPresent mLivingPresent;
    private LivingInfo mLivingInfo;
    private String livingId;
    /**
     * Pads minute and second values to two digits, so 5 becomes 05.
     */
    private DecimalFormat DF;
    private Handler mHandler;

    /**
     * Kept between events; if layoutManager is null, the previous value decides whether a new
     * message auto-scrolls.
     */
    private boolean isBottom;
    /**
     * Messages that arrived while the list was scrolled up; reset when the list reaches its last
     * row.
     */
    private int newMessageCount;
    /**
     * Written only by OnResize and read by hideKeyboard.
     */
    private boolean isKeyboardShow;  // 弹出键盘
    /**
     * Time of the last accepted send in milliseconds; it starts at 0, so the first send always
     * passes the 3-second check.
     */
    private long lastSendTime;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_living_begin;
    }

    @Override
    protected void initView() {
        // The loading state is shown before binding. ButterKnife.bind must come before the lines
        // below, because they read bound views.
        initLoading();
        loadingStart();
        DF = new DecimalFormat("00");
        ButterKnife.bind(this);
        mHandler = new Handler();
        mLivingPresent = new LivingPresenter(this);
        // Taken from the edit text's context and used both to show and to hide the keyboard.
        mInputManager = (InputMethodManager) mCommentEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // 直播波形动画
        mWaveDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.anim_living_wave);
        waveImageView.setImageDrawable(mWaveDrawable);
    }

    @Override
    protected void setListener() {
        // The resize listener tells the activity that the keyboard opened or closed; the scroll
        // listener keeps currentPosition and the new-message tip current.
        mLivingBeginView.setOnResizeListener(this);
        mImRecyclerView.addOnScrollListener(scrollListener);
    }

    @Override
    protected void progressLogic() {
        initData(getIntent());
    }

    private void initData(Intent intent) {
        // The id is read first so the presenter can fetch the info when the intent carries none.
        livingId = intent.getStringExtra(EXTRA_ID);
        mLivingInfo = JSON.parseObject(getIntent().getStringExtra(EXTRA_LIVING_INFO), LivingInfo.class);
        if (mLivingInfo == null) { // 传递直播信息为空，从新请求直播信息
            mLivingPresent.getLivingInfo(livingId);
        } else {
            // With info already in hand, the loading UI ends at once, and showLiving starts
            // playback and chat.
            loadSuccess();
            showLiving();
        }
        // 注册事件
        EventBus.getDefault().register(this);
        layoutManager = new LinearLayoutManager(this);
        mImRecyclerView.setLayoutManager(layoutManager);
        data = new ArrayList<>();
        adapter = new LivingMessageAdapter(this, data);
        // The slide-in wrapper animates rows as they appear; it wraps adapter, which still owns
        // data.
        SlideInBottomAnimatorAdapter mLivingAdapter = new SlideInBottomAnimatorAdapter<>(adapter, mImRecyclerView);
        mImRecyclerView.getItemAnimator().setAddDuration(50);
        mImRecyclerView.getItemAnimator().setRemoveDuration(50);
        mImRecyclerView.getItemAnimator().setMoveDuration(50);
        mImRecyclerView.getItemAnimator().setChangeDuration(50);
        mImRecyclerView.setAdapter(mLivingAdapter);
    }

    @Override
    protected void onClickEvent(View v) {

    }

    /**
     * Single handler for the eight views wired by the generated binder; it switches on the view
     * id.
     */
    @OnClick({R.id.activity_living_begin_topic_label_textView, R.id.activity_prepare_living_head_imageView,
            R.id.activity_prepare_living_name_textView, R.id.activity_prepare_living_comment_imageView,
            R.id.activity_prepare_living_share_imageView, R.id.activity_new_message_tips_tx, R.id.activity_prepare_living_send_textView,
            R.id.activity_living_begin_back_view})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //主题
            case R.id.activity_living_begin_topic_label_textView:
                // Ignored until broadcast info has loaded, because the dialog shows its summary.
                if (mLivingInfo != null) {
                    hideKeyboard();
                    DialogUtil.showLivingTopicDialog(this, mLivingInfo.getSummary());
                }
                break;
            // 我的咖啡馆
            case R.id.activity_prepare_living_head_imageView:
            case R.id.activity_prepare_living_name_textView:
                gotoNjUserCenter();
                break;
            // 评论
            case R.id.activity_prepare_living_comment_imageView:
                // Commenting requires login; otherwise the not-logged-in dialog is shown instead.
                if (GlobalApp.mApp.isLogin()) {
                    // Retries joining if no earlier query has set isJoin for this user.
                    if (!isJoin) {
                        joinChat();
                    }
                    mCommentView.setVisibility(View.VISIBLE);
                    mCommentEditText.requestFocus();
                    mCommentImageView.setVisibility(View.INVISIBLE);
                    // The keyboard is requested 100 ms later, after the comment box has been made
                    // visible and focused; OnResize then records that it opened.
                    mHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            mInputManager.showSoftInput(mCommentEditText, InputMethodManager.SHOW_IMPLICIT);
                        }
                    }, 100);
                } else {
                    DialogUtil.showNotLoginDialog(this);
                }
                break;
            // 点击新消息提示
            case R.id.activity_new_message_tips_tx:
                // Jumps to the newest row; the scroll listener hides the tip once the last row is
                // visible.
                mImRecyclerView.smoothScrollToPosition(data.size() - 1);
                break;
            // 发送消息
            case R.id.activity_prepare_living_send_textView:
                // Allows one send per 3000 ms: after a send at 10,000 ms, the next is accepted at
                // 13,000 ms or later. The timestamp is set before sendMessage checks for empty
                // text, so an empty attempt also starts the wait.
                if (lastSendTime + 3000 <= System.currentTimeMillis()) {
                    lastSendTime = System.currentTimeMillis();
                    sendMessage(mCommentEditText.getText().toString());
                } else {
                    ToastUtils.showToast(this, "请不要频繁操作，休息一下再发");
                }
                break;
            case R.id.activity_living_begin_back_view:
                // Goes through the same confirm dialog as the system back key.
                onBackPressed();
                break;
            default:
                break;
        }
    }
    /**
     * 灯光打开关闭
     *
     * @param on
     */
    @Override
    public void lightState(final boolean on) {

    }

    /**
     * 直播详情
     *
     * @param livingInfo
     */
    @Override
    public void livingInfo(final LivingInfo livingInfo) {
        // Presenter callback for the fetch started in initData; a null result is treated as a
        // failed fetch.
        mIsLoading = false;
        if (livingInfo != null) {
            loadSuccess();
            mLivingInfo = livingInfo;
            showLiving();
        } else { // 加载失败
            loadFail();
        }
    }

    /**
     * 展示直播信息
     */
    private void showLiving() {
        // Glide errors here are caught and logged, so the rest of the screen still fills in. The
        // background uses the same icon, blurred with BlurTransformation (radius 10, sampling 1).
        try {
            Glide.with(this).load(mLivingInfo.getNjInfo().getIcon()).into(mHeadImageView);
            Glide.with(this).load(mLivingInfo.getNjInfo().getIcon())
                    .bitmapTransform(new Transformation[]{new jp.wasabeef.glide.transformations.BlurTransformation(this, 10, 1)})
                    .into(mBackgroundImageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mNameTextView.setText(mLivingInfo.getNjInfo().getUname());
        // Shows the initial total; LivingCounter events replace it later.
        mOnlineSumTextView.setText(mLivingInfo.getView() + "");
        onlineSumCount = mLivingInfo.getView();
        // The wave starts here only if the service is already playing; otherwise status event 1
        // starts it later.
        if (GlobalApp.mApp.getLivingService() != null && GlobalApp.mApp.getLivingService().isPlaying()) {
            mWaveDrawable.start();
        }
        // Playback is requested before chat; joinChat then does its steps in callbacks.
        startLiving();
        // 加入聊天
        joinChat();
    }

    @Override
    public void conversationList() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 反注册事件
        EventBus.getDefault().unregister(this);
        // Closes the IM client opened in joinChat; the result is ignored.
        if (GlobalApp.leanCloudKit != null){
            GlobalApp.leanCloudKit.close2(new AVIMClientCallback() {
                @Override
                public void done(AVIMClient avimClient, AVIMException e) {

                }
            });
        }
        mWaveDrawable.stop();
        isJoin = false;
    }

    /*****************************************************************
     * ======================直播部分
     ****************************************************************/
    // 开始播放直播地址
    private void startLiving() {
        // Playback runs in LivingService; the action string and the two extra keys form the
        // request the service receives.
        Intent intent = new Intent(this, LivingService.class);
        intent.setAction("action_play_start");
        intent.putExtra("extra_contentid", mLivingInfo.getId());
        intent.putExtra("extra_living_url", mLivingInfo.getPlayUrl());
        startService(intent);
    }


    /*****************************************************************
     *=======================聊天界面部分
     ****************************************************************/
    /***
     * 打开聊天室
     */
    private void joinChat() {

        // 打开聊天客户端
        if (GlobalApp.leanCloudKit != null) {
            // Opening is asynchronous, and the conversation is created only from this callback
            // with the talk id from LivingInfo, so mLivingInfo must be set before joinChat runs.
            // If leanCloudKit is null, nothing happens.
            GlobalApp.leanCloudKit.open2(new AVIMClientCallback() {
                @Override
                public void done(AVIMClient avimClient, AVIMException e) {
                    createConversation(mLivingInfo.getTalkId());//打开后开始创建聊天界面
                }
            });
        }
    }

    /**
     * @param conversationId //指定conversation
     */
    private void createConversation(String conversationId) {

        if (GlobalApp.leanCloudKit != null) {
            IMClientManager clientManager = GlobalApp.leanCloudKit;
            // The local conversation object is fetched first, so the query result, the join and
            // the later history and count calls all act on it.
            conversation = clientManager.getClient().getConversation(conversationId);
            AVIMConversationQuery query = clientManager.getClient().getQuery();
            query.whereEqualTo("objectId", conversationId);//查询这个ID的对话
            query.containsMembers(Arrays.asList(clientManager.getClient().getClientId()));//以及是否包含这个id
            query.findInBackground(new AVIMConversationQueryCallback() {
                @Override
                public void done(List<AVIMConversation> list, AVIMException e) {
                    // A query error skips both branches and leaves isJoin unchanged.
                    if (e == null) {
                        // A match means the current client is already a member, so the count and
                        // history load start directly; otherwise the client joins first.
                        if (list != null && list.size() > 0) {
                            getMemberCount();
                            getChatHistory();
                        } else {
                            conversation.join(new AVIMConversationCallback() {
                                @Override
                                public void done(AVIMException e) {
                                    // A failed join clears isJoin, overriding the true that the
                                    // code below may already have set.
                                    if (e != null) {
                                        isJoin = false;
                                        return;
                                    }
                                    getMemberCount();
                                    getChatHistory();
                                }
                            });
                        }
                        //只有在数据获取成功后在进行当前用户的标记
                        if (GlobalApp.mApp.isLogin()) {
                            isJoin = true;
                        }
                    }
                }
            });
        }
    }

    /**
     * 获取聊天记录
     */
    private void getChatHistory() {
        // Fetches up to 18 messages and rebuilds data from them. Only text messages whose status
        // attribute is 1, the value sendMessage sets, are kept. An empty or failed result leaves
        // the current list untouched.
        conversation.queryMessages(18, new AVIMMessagesQueryCallback() {
            @Override
            public void done(List<AVIMMessage> list, AVIMException e) {
                if (e == null) {

                    if (list != null && list.size() > 0) {

                        data.clear();
                        for (AVIMMessage message : list) {

                            if (message instanceof AVIMTextMessage && ((Integer) ((AVIMTextMessage) message).getAttrs().get("status") == 1))
                                data.add(message);
                        }

                        adapter.notifyDataSetChanged();
                        // Shows the newest row without animation.
                        mImRecyclerView.scrollToPosition(data.size() - 1);
                    }
                } else {
                    LogUtil.log("=========", "聊天记录打开失败");
                }
            }
        });
    }

    /**
     * 获取用户数
     */
    private void getMemberCount() {
        conversation.getMemberCount(new AVIMConversationMemberCountCallback() {
            @Override
            public void done(Integer count, AVIMException e) {
                // Only a successful, non-null count replaces onlineCount; a failure keeps the old
                // value.
                if (e == null && count != null) {
                    onlineCount = count;
                }
            }
        });
    }

    /**
     * 向聊天界面发送信息
     *
     * @param message
     */
    private void sendMessage(final String message) {

        final UserInfo userInfo = GlobalApp.mApp.getUserInfo();
        // Whitespace-only input counts as empty after trimming. When there is no conversation yet,
        // the text stays in the box and nothing is sent.
        if (TextUtils.isEmpty(NetworkUtils.trimText(message))) {
            ToastUtils.showToast(this, "请输入内容");
        } else if (conversation != null) {
            final AVIMTextMessage textMessage = new AVIMTextMessage();
            textMessage.setText(message);
            // The attributes carry the sender's identity for display; status 1 marks an ordinary
            // chat line, the only kind the history and event filters keep.
            Map<String, Object> attr = new HashMap<>();
            attr.put("uid", userInfo.getUid());
            attr.put("name", userInfo.getUname());
            attr.put("icon", userInfo.getIcon());
            attr.put("status", 1);
            textMessage.setAttrs(attr);
            // The box is emptied as soon as the send is issued, before its result is known.
            mCommentEditText.setText("");
            LogUtil.log("====","发送消息");
            //向聊天界面发送消息TextMessage
            conversation.sendMessage(textMessage, new AVIMConversationCallback() {
                @Override
                public void done(AVIMException e) {
                    // The message is added to the local list only after the send succeeds.
                    if (e == null) {
                        data.add(textMessage);
                        adapter.notifyDataSetChanged();
                        mImRecyclerView.smoothScrollToPosition(data.size() - 1); // 滚动显示最新消息
                    }
                }
            });
        }
    }

    /**
     * 向聊天界面发送用户状态信息
     *
     * @param statue
     */
    private void sendStatusMessage(boolean statue) {
        if (GlobalApp.mApp.isLogin()) {
            UserInfo userInfo = GlobalApp.mApp.getUserInfo();
            // 拼接进入或者退出聊天室消息
            AVIMTextMessage textMessage = new AVIMTextMessage();
            Map<String, Object> attr = new HashMap<>();
            attr.put("uid", userInfo.getUid());
            attr.put("name", userInfo.getUname());
            attr.put("icon", userInfo.getIcon());
            if (statue) {
                attr.put("status", 2);
                textMessage.setText("来到了房间");
            } else {
                textMessage.setText("离开了房间");
                attr.put("status", 3);
            }
            textMessage.setAttrs(attr);
            if (conversation != null) { // 当用户点击快速进入退出，conversation此次为空
                //向聊天界面发送 用户状态信息 StatusMessage 类型TextMessage
                conversation.sendMessage(textMessage, new AVIMConversationCallback() {
                    @Override
                    public void done(AVIMException e) {

                    }
                });
            }
        }
    }

    /**
     * Handles chat messages posted on EventBus and accepts only status-1 text messages for this
     * screen's conversation. isBottom is measured before the new row is added. With 20 rows and
     * row 16 last visible, 20 - 16 = 4 < 5, so the list scrolls to the new message. With row 10
     * last visible, the gap is 10, so the row is added quietly and the tip shows the unread count.
     */
    public void onEvent(ConversationMessage msg) {
        if (msg != null && msg.conversation != null && msg.message != null
                && conversation != null && TextUtils.equals(msg.conversation.getConversationId(), conversation.getConversationId())) {
            if (msg.message instanceof AVIMTextMessage && ((Integer) ((AVIMTextMessage) msg.message).getAttrs().get("status") == 1)) {
                if (layoutManager != null) {
                    currentPosition = layoutManager.findLastVisibleItemPosition();
                    isBottom = layoutManager.getItemCount() - currentPosition < 5;
                }
                data.add(msg.message);
                if (isBottom) {
                    adapter.notifyDataSetChanged();
                    mImRecyclerView.smoothScrollToPosition(data.size() - 1);
                } else {
                    adapter.notifyDataSetChanged();
                    newMessageCount++;
                    activityNewMessageTipsTx.setText(newMessageCount + "条新消息");
                    activityNewMessageTipsTx.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public void onEvent(Integer status) {
        // Connection status codes: 0 connecting, 1 live with the timer and wave running, 2 ended,
        // and 3 reconnecting, where the timer and light stay on but the wave stops. Other values
        // change nothing.
        switch (status) {
            case 0:
                mOnlineImageView.setImageResource(R.drawable.ic_living_state_gray);
                mStateTextView.setText("正在连接...");
                mTimeTextView.setVisibility(View.GONE);
                mLightImageView.setImageResource(R.drawable.ic_light_small_off);
                mWaveDrawable.stop();
                break;
            case 1:
                mOnlineImageView.setImageResource(R.drawable.ic_living_online);
                mStateTextView.setText("直播中");
                mLightImageView.setImageResource(R.drawable.ic_light_small_on);
                mTimeTextView.setVisibility(View.VISIBLE);
                mWaveDrawable.start();
                break;
            case 2:
                mOnlineImageView.setImageResource(R.drawable.ic_living_stop);
                mStateTextView.setText("直播已结束");
                mLightImageView.setImageResource(R.drawable.ic_light_small_off);
                mTimeTextView.setVisibility(View.GONE);
                mWaveDrawable.stop();
                break;
            case 3:
                mOnlineImageView.setImageResource(R.drawable.ic_living_state_gray);
                mStateTextView.setText("正在重连...");
                mLightImageView.setImageResource(R.drawable.ic_light_small_on);
                mTimeTextView.setVisibility(View.VISIBLE);
                mWaveDrawable.stop();
                break;
            default:
                break;
        }
    }


    /**
     * 时间控制
     *
     * @param isOn
     */
    public void onEvent(Boolean isOn) {
        // Updates only while isOn is true and a start time is known. getLiveStartTime is in
        // seconds and is converted to milliseconds: a start 1000 s ago gives 1,000,000 ms, shown
        // as 00:16:40.
        if (isOn && mLivingInfo != null && mLivingInfo.getLiveStartTime() > 0) {
            long time = new Date().getTime() - mLivingInfo.getLiveStartTime() * 1000;
            mTimeTextView.setText(formatTime(time));
        }
    }

    /**
     * 直播信息（例如点赞数，在线人数等）
     *
     * @param event
     */
    public void onEvent(LivingCounter event) {
        // Replaces both counters with the values from each event.
        if (event != null) {
            LogUtil.log("攻击", "当前在线人数:" + event.getOnline() + "累计人数:" + event.getSum());
            mOnlineCountTextView.setText(event.getOnline() + "");
            mOnlineSumTextView.setText(event.getSum() + "");
        }
    }


    /**
     * 时间转化为"hh:mm:ss" 格式
     *
     * @param millisecondes
     * @return
     */
    private String formatTime(long millisecondes) {
        // Worked example: 3,725,000 ms is 3725 s, giving second 3725 % 60 = 5 → 05, minute 62 % 60
        // = 2 → 02 and hour 1 → 01, so 01:02:05. Hours are not wrapped, and they are padded only
        // when below two digits, so 100 hours shows as 100.
        String second = DF.format(millisecondes / 1000 % 60);
        String minute = DF.format(millisecondes / 1000 / 60 % 60);
        String hour = String.valueOf((long) Math.ceil(millisecondes / 1000 / 60 / 60));
        if (hour.length() < 2) {
            hour = "0" + hour;
        }
        return hour + ":" + minute + ":" + second;
    }

    @Override
    public void OnResize(int w, int h, int oldw, int oldh) {
        // A shrinking height is taken as the keyboard opening, and anything else, including an
        // equal height, as it closing. Either way, the list returns to the last remembered visible
        // row.
        if (h < oldh) { // 弹出键盘
            mCommentView.setVisibility(View.VISIBLE);
            mCommentImageView.setVisibility(View.INVISIBLE);
            mImRecyclerView.scrollToPosition(currentPosition);
            isKeyboardShow = true;
        } else { // 隐藏键盘
            mCommentImageView.setVisibility(View.VISIBLE);
            mCommentView.setVisibility(View.INVISIBLE);
            mImRecyclerView.scrollToPosition(currentPosition);
            isKeyboardShow = false;
        }
    }

    // 跳转到用户个人中心
    private void gotoNjUserCenter() {
        // Does nothing until info has loaded; passes the uid from getNjInfo under the extra_id
        // key.
        if (mLivingInfo != null) {
            Intent intent = new Intent(this, MyCafeActivity.class);
            intent.putExtra("extra_id", mLivingInfo.getNjInfo().getUid());
            startActivity(intent);
        }
    }
    /**
     * Tracks the last visible row for OnResize and onEvent; reaching the final row hides the
     * new-message tip and resets the unread count to zero.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (layoutManager != null && layoutManager.getItemCount() > 0) {
                currentPosition = layoutManager.findLastVisibleItemPosition();
                // 列表移动到最底部
                if (layoutManager.getItemCount() == currentPosition + 1) {
                    activityNewMessageTipsTx.setVisibility(View.GONE);
                    newMessageCount = 0;
                }

            }

        }
    };

    @Override
    public void onBackPressed() {
        // Both choices close the screen. The first also stops playback through LivingService; the
        // second only finishes, leaving the service playing in the background, as its label says.
        DialogUtil.showCustomConfirmDialog(this, new DialogUtil.ConfirmListener() {
            @Override
            public void sure() {
                hideKeyboard();
                Intent intent = new Intent(LivingBeginActivity.this, LivingService.class);
                intent.setAction("action_play_stop");
                startService(intent);
                finish();
            }

            @Override
            public void cancel() {
                finish();
            }
        }, "温馨提示", "退出直播", "后台播放", "你确定要退出直播吗");
    }

    // 隐藏软键盘
    private void hideKeyboard() {
        // Acts only when OnResize last saw the keyboard open; the hide is delayed 100 ms, like the
        // show in onClick.
        if (isKeyboardShow) {
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    mInputManager.hideSoftInputFromWindow(mCommentEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }, 100);
        }
    }


}
