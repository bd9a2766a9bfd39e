/*
 * Runs a timed chat room tied to one timeline post. It loads the room's details over HTTP, shows a
 * countdown to the room's end, joins the instant-messaging conversation, then lists its recent
 * messages and polls its member count. Results from getChatRoomInfo or getNextChatRoom go into the
 * shared fields talkId, endtime, contentId and the content dialog. From there they flow through
 * joinChat, createConversation and getChatHistory, which fill the shared data list behind the
 * adapter. Outgoing text and image messages, and incoming ones that EventBus delivers to onEvent,
 * append to the same list. onDestroy stops the poll, the countdown and the event subscription.
 */
package com.zennovia.client.ui.activity;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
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
import com.avos.avoscloud.im.v2.messages.AVIMImageMessage;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zennovia.client.R;
import com.zennovia.client.adapter.TimelineChatRoomMessageAdapter;
import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.common.AppConstants;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.living.model.ConversationMessage;
import com.zennovia.client.model.NewFeedItemInfo;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.model.UserInfo;
import com.zennovia.client.ui.dialog.ChatRoomTimeLineContentDialog;
import com.zennovia.client.ui.dialog.ImagePickDialog;
import com.zennovia.client.utils.DialogUtil;
import com.zennovia.client.utils.FileUtil;
import com.zennovia.client.utils.IMClientManager;
import com.zennovia.client.utils.LogUtil;
import com.zennovia.client.utils.NetworkUtils;
import com.zennovia.client.utils.ToastUtils;
import com.zennovia.client.view.ResizeRelativeLayout;
import com.tbruyelle.rxpermissions.Permission;
import com.tbruyelle.rxpermissions.RxPermissions;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import it.gmariotti.recyclerview.adapter.SlideInBottomAnimatorAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.functions.Action1;

/**
 * 时间线-私密小站聊天页
 */
public class TimelineChatRoomActivity extends BaseActivity implements TimelineChatRoomMessageAdapter.OnItemClickListener,ResizeRelativeLayout.OnResizeListener{

    /**
     * Request codes for startActivityForResult; onActivityResult and doPhoto use them to tell the
     * camera result (1) from the gallery result (2).
     */
    private static final int SELECT_PIC_BY_TACK_PHOTO = 1;
    private static final int SELECT_PIC_BY_PICK_PHOTO = 2;

    @BindView(R.id.activity_timeline_chat_back_view)
    ImageView mCloseImageView;
    @BindView(R.id.activity_timeline_chat_im_recylerView)
    RecyclerView mImRecyclerView;
    @BindView(R.id.activity_new_message_tips_tx)
    TextView activityNewMessageTipsTx;

    @BindView(R.id.activity_timeline_chat_comment_open_view)
    View mCommentOpenView;
    @BindView(R.id.activity_timeline_chat_comment_editText)
    EditText mCommentEditText;
    @BindView(R.id.activity_timeline_chat_comment_view)
    RelativeLayout mCommentView;
    @BindView(R.id.activity_timeline_chat_send_textView)
    TextView mSendTextView;
    @BindView(R.id.header_timeline_secret_to_chat_room_view)
    View contentView;
    @BindView(R.id.activity_timeline_chat_view)
    ResizeRelativeLayout timelineChatView;
    @BindView(R.id.header_timeline_secret_chat_close_time_TextView)
    TextView mTimeLineTextView;   //倒计时
    @BindView(R.id.activity_timeline_chat_comment_textView)
    TextView commentTextView;
    @BindView(R.id.activity_timeline_chat_comment_imageView)
    ImageView commentImageView;

    @BindView(R.id.header_timeline_secret_chat_green_dot_imageView)
    ImageView mGreenDotImageView; //绿点

    @BindView(R.id.header_timeline_secret_chat_next_TextView)
    TextView mNextTextView; //下一页

    @BindView(R.id.header_timeline_secret_to_see_content_textView)
    TextView mToContentTextView; //去看完整内容

    @BindView(R.id.timeline_secret_online_sum_textView)
    TextView mOnlineSumTextView; //在线数量

    /**
     * Used only for the member-count poll; keyboard show and hide are scheduled on the separate
     * mHandler, so removing the runnable here cannot cancel them.
     */
    private Handler handler = new Handler();


    /**
     * Each run queries the member count once and reposts itself 10,000 ms later. Once
     * createConversation posts it, it therefore repeats every ten seconds until onDestroy removes
     * it. getMemberCount reads conversation, so the first post happens only after
     * createConversation has assigned it.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {

            getMemberCount();
            handler.postDelayed(this, 10 * 1000);
        }
    };

    public static final String EXTRA_ID = "extra_id";

    /**
     * Assigned in createConversation once talkId is known; onEvent compares each incoming
     * message's conversation id with this one's.
     */
    private AVIMConversation conversation;
    private TimelineChatRoomMessageAdapter adapter;

    /**
     * The same list instance is handed to the adapter in initData and is only ever cleared or
     * appended to in place, followed by an adapter notification, so adapter positions index it
     * directly.
     */
    private List<AVIMMessage> data;
    /**
     * Counts incoming messages that arrived while the list was scrolled away from the bottom;
     * shown in the tip text and reset to 0 by the scroll listener when the last item becomes
     * visible.
     */
    private int newMessageCount;
    /**
     * Last visible adapter position, updated by the scroll listener and by onEvent; OnResize
     * scrolls back to it after the keyboard opens or closes.
     */
    private int currentPosition ;
    private Handler mHandler;
    private String talkId;
    /**
     * Room end in seconds since the epoch; every comparison multiplies it by 1000 to match
     * System.currentTimeMillis. While it is still 0, before details load, the room is treated as
     * closed.
     */
    private long endtime;
    private long currentEndtime;
    private String contentId;
    /**
     * Set when the membership query succeeds for a logged-in user; while it is false the comment
     * opener calls joinChat again, and onDestroy resets it.
     */
    private boolean isJoin;
    /**
     * Keeps next-room requests from overlapping: set before the request is sent and cleared in its
     * onFinish, after success or failure.
     */
    private boolean mIsLoadingNext;
    InputMethodManager mInputManager;
    private String picPath;
    /**
     * Set by OnResize from the direction of the last height change; hideKeyboard does nothing
     * while it is false.
     */
    private boolean isKeyboardShow;
    private CountDownTimer downTimer;
    /**
     * Built from each room's voice, image, description and content id; the see-content button
     * shows it only once it exists.
     */
    private ChatRoomTimeLineContentDialog timelineDailog;
    private String authorId;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_timleine_chat_room;
    }

    @Override
    protected void initView() {
        initLoading();
        loadingStart();
        // Binding must come before the input manager is obtained, because mCommentEditText stays
        // null until ButterKnife.bind fills it.
        ButterKnife.bind(this);
        mHandler = new Handler();
        // The pick dialog is created here so that setListener can attach pickClickListener to it.
        imagePickDialog = new ImagePickDialog(this, R.style.Dialog_Style);
        mInputManager = (InputMethodManager) mCommentEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    protected void setListener() {
        // Depends on initView: the list and the resizing layout are bound there and the pick
        // dialog is created there.
        mImRecyclerView.addOnScrollListener(scrollListener);
        timelineChatView.setOnResizeListener(this);
        imagePickDialog.setImagePickClickListener(pickClickListener);
    }

    @Override
    protected void progressLogic() {
        initData(getIntent());
    }


    private void initData(Intent intent) {
        loadSuccess();
        // Registration here pairs with unregister in onDestroy; onEvent can fire before
        // conversation is assigned and checks it for null.
        EventBus.getDefault().register(this);
        contentId = intent.getStringExtra(EXTRA_ID);
        // The room-info request is started before data and adapter exist; its response is handled
        // later, on the main thread after this method returns, and only then reaches
        // getChatHistory, which fills data.
        getChatRoomInfo();
        layoutManager = new LinearLayoutManager(this);
        mImRecyclerView.setLayoutManager(layoutManager);

        data = new ArrayList<>();

        adapter = new TimelineChatRoomMessageAdapter(this,data);
        adapter.setItemClickListener(this);
        // The wrapper animates items sliding in from the bottom; the RecyclerView receives the
        // wrapper, while the code elsewhere notifies the inner adapter.
        SlideInBottomAnimatorAdapter slideInBottomAnimatorAdapter = new SlideInBottomAnimatorAdapter(adapter, mImRecyclerView);
        mImRecyclerView.getItemAnimator().setAddDuration(50);
        mImRecyclerView.getItemAnimator().setRemoveDuration(50);
        mImRecyclerView.getItemAnimator().setMoveDuration(50);
        mImRecyclerView.getItemAnimator().setChangeDuration(50);
        mImRecyclerView.setAdapter(slideInBottomAnimatorAdapter);
    }


    /**
     * 相机获取图片
     */
    private void getImageFromCamera(){
        // Both permissions are requested together, and request emits a single Boolean that is true
        // only if all of them are granted.
        new RxPermissions(this)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        if (granted) {
                            takePhoto();

                        } else {
                            // The settings dialog appears only when neither permission would show
                            // a rationale, as after a permanent refusal; any other denial does
                            // nothing.
                            if (!ActivityCompat.shouldShowRequestPermissionRationale(TimelineChatRoomActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    && !ActivityCompat.shouldShowRequestPermissionRationale(TimelineChatRoomActivity.this, Manifest.permission.CAMERA)) {
                                DialogUtil.showCustomConfirmDialog(TimelineChatRoomActivity.this, new DialogUtil.ConfirmListener() {
                                    @Override
                                    public void sure() {
                                        NetworkUtils.openAppSettings(TimelineChatRoomActivity.this);
                                    }

                                    @Override
                                    public void cancel() {

                                    }
                                }, "温馨提示", "去设置", "取消", "为避免影响部分功能使用，请在【权限管理】界面打开【手机存储空间】和【拍照】权限");
                            }
                        }
                    }
                });
    }


    /**
     * 拍照
     */
    private void takePhoto() {
        try {
            // An empty MediaStore entry is inserted and its uri passed as EXTRA_OUTPUT, so the
            // camera writes the picture there. photoUri is kept for doPhoto, which reads the
            // camera result from it rather than from the result intent. Any exception along the
            // way shows the permission toast.
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                Intent intent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                // 保存照片时，设置路径
                ContentValues values = new ContentValues();
                photoUri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                // 指定照片存储位置
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                startActivityForResult(intent, SELECT_PIC_BY_TACK_PHOTO);
            } else {
                ToastUtils.showToast(this, "内存卡不存在");
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToast(this, "请去应用管理里面去开启本应用的相机相关权限!");
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Both request codes go through doPhoto, which tells camera from gallery by the code.
            // Results other than RESULT_OK load no picture.
            switch (requestCode) {
                case SELECT_PIC_BY_TACK_PHOTO:
                    doPhoto(requestCode, data);
                    break;
                // 如果是直接从相册获取
                case SELECT_PIC_BY_PICK_PHOTO:
                    doPhoto(requestCode, data);
                    break;
            }
        } else if (requestCode == SELECT_PIC_BY_TACK_PHOTO && photoUri != null) {
            // A cancelled capture removes the empty entry inserted in takePhoto.
            getContentResolver().delete(photoUri, null, null);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    private ImagePickDialog imagePickDialog;


    /**
     * Fetches the details of the room for contentId. On success it fills authorId, talkId, endtime
     * and contentId, with the server's contentId replacing the one from the intent. It then builds
     * the content dialog, starts the countdown and joins the chat; joinChat later reads talkId. A
     * server-reported failure shows its message and closes the activity, while a network failure
     * is ignored and leaves the screen without a room.
     */
    private void getChatRoomInfo() {

        RequestParams params = new RequestParams();
        params.put("contentid", contentId);
        ApiClient.request("https://api.example/version5.0/chatroom/info.php", params, new TextHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                                  Throwable throwable) {

            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                try {
                    ResultInfo resultInfo = JSON.parseObject(s, ResultInfo.class);
                    if (resultInfo.isSuccess()) {

                        NewFeedItemInfo info2 = JSON.parseObject(resultInfo.getData(), NewFeedItemInfo.class);
                        if (info2 != null) {
                            authorId = info2.getUserInfo().getUid();
                            talkId = info2.getContent().getTalkId();
                            endtime = info2.getContent().getTalkEndTime();
                            contentId = info2.getContent().getContentId();
                            timelineDailog = new ChatRoomTimeLineContentDialog(TimelineChatRoomActivity.this, info2.getContent().getVoice(), info2.getContent().getImageInfo().getImg(), info2.getContent().getDesc(), info2.getContent().getContentId());
                            refreshCountdownTime(endtime);
                            joinChat();
                        }

                    } else {
                        ToastUtils.showToast(TimelineChatRoomActivity.this, resultInfo.getErrorMsg());
                        finish();
                    }
                } catch (Exception e) {
                    // Parse errors and nulls in the nested fields are caught here and only
                    // printed, so the screen stays open without a room.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * For a gallery pick the uri comes from the result intent; for the camera it is the photoUri
     * set in takePhoto.
     */
    private void doPhoto(int requestCode, Intent data) {
        if (requestCode == SELECT_PIC_BY_PICK_PHOTO) {
            if (data == null) {
                ToastUtils.showToast(this, "选择图片出错");
                return;
            }
            photoUri = data.getData();
            if (photoUri == null) {
                ToastUtils.showToast(this, "选择图片出错");
                return;
            }
        }
        // A file uri gives its path directly and a content uri is resolved through
        // FileUtil.getPath; any other scheme leaves picPath with its value from an earlier call.
        String scheme = photoUri.getScheme();
        if (scheme.equalsIgnoreCase("file")) {
            picPath = photoUri.getPath();
        } else if (scheme.equalsIgnoreCase("content")) {
            picPath = FileUtil.getPath(this, photoUri);
        }
        if (picPath != null) {
            if (requestCode == SELECT_PIC_BY_PICK_PHOTO) {
                // On API 24 and above, a picked image's path is resolved again through
                // FileUtil.getPath from the intent uri, replacing the value read from the cursor.
                if (Build.VERSION.SDK_INT >= 24) {
                    picPath = new File(FileUtil.getPath(this, data.getData())).getAbsolutePath();
                }
            }
            sendImageMessage(picPath);
        } else {
            ToastUtils.showToast(this, "选择图片文件不正确");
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
    /**
     * Routes the two choices of the pick dialog to the camera flow or the gallery flow.
     */
    private ImagePickDialog.ImagePickClickListener pickClickListener = new ImagePickDialog.ImagePickClickListener() {
        @Override
        public void cameraClick() {
            getImageFromCamera();
        }

        @Override
        public void galleryClick() {
            getImageFromGallery();
        }
    };

    /**
     * 从相册获取照片
     */
    private void getImageFromGallery() {
        // requestEach emits one Permission per requested permission; with only storage requested,
        // this callback runs once. Unlike the camera flow, any denial shows the settings dialog,
        // whether or not a rationale would be shown.
        new RxPermissions(this).requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Action1<Permission>() {

            @Override
            public void call(Permission permissionResult) {
                if (permissionResult.granted) {
                    Intent intent = new Intent(Intent.ACTION_PICK, null);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(intent, SELECT_PIC_BY_PICK_PHOTO);
                } else {
                    DialogUtil.showCustomConfirmDialog(TimelineChatRoomActivity.this, new DialogUtil.ConfirmListener() {
                        @Override
                        public void sure() {
                            NetworkUtils.openAppSettings(TimelineChatRoomActivity.this);
                        }

                        @Override
                        public void cancel() {

                        }
                    }, "温馨提示", "去设置", "取消", "为避免影响部分功能使用，请在【权限管理】界面打开【手机存储空间】权限");
                }
            }
        });
    }


    @Override
    protected void onClickEvent(View view) {

    }

    /**
     * Single handler for the ten ids wired in the view binder. The comment opener, image button
     * and send button share the same guard: first the room end time, then login. The list's id has
     * no case and falls to default.
     */
    @Override
    @OnClick({R.id.activity_timeline_chat_back_view, R.id.activity_timeline_chat_im_recylerView, R.id.activity_timeline_chat_comment_open_view,
            R.id.activity_timeline_chat_send_textView, R.id.activity_timeline_chat_comment_imageView,
            R.id.header_timeline_secret_to_chat_room_view, R.id.activity_timeline_chat_view, R.id.activity_new_message_tips_tx, R.id.header_timeline_secret_chat_next_TextView,
            R.id.header_timeline_secret_to_see_content_textView})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_timeline_chat_back_view:
                finish();
                break;
            case R.id.activity_new_message_tips_tx:
                // Jumps to the last message; hiding the tip and resetting the counter are left to
                // the scroll listener once that item is visible.
                mImRecyclerView.smoothScrollToPosition(data.size()-1);
                break;

            case R.id.activity_timeline_chat_comment_open_view:
                // endtime is in seconds and is scaled to milliseconds before being compared with
                // the clock.
                if (endtime * 1000l < System.currentTimeMillis()) {
                    ToastUtils.showToast(this, "聊天室已关闭");
                } else {
                    if (!GlobalApp.mApp.isLogin()) {
                        DialogUtil.showNotLoginDialog(this);
                    } else {
                        // Retries joining when the earlier membership query has not succeeded for
                        // this user, before the composer opens.
                        if (!isJoin) {
                            joinChat();
                        }
                        mCommentView.setVisibility(View.VISIBLE);
                        mCommentEditText.requestFocus();
                        mCommentOpenView.setVisibility(View.INVISIBLE);
                        // The soft keyboard is requested 100 ms later, after the composer has been
                        // shown and focused; OnResize then reacts to the shrunken layout.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mInputManager.showSoftInput(mCommentEditText, 1);
                            }
                        }, 100);
                    }
                }

                break;
            case R.id.activity_timeline_chat_comment_imageView:
                if (endtime * 1000l < System.currentTimeMillis()) {
                    ToastUtils.showToast(this, "聊天室已关闭");
                } else {
                    if (!GlobalApp.mApp.isLogin()) {
                        DialogUtil.showNotLoginDialog(this);
                    } else {
                        imagePickDialog.show();
                    }
                }

                break;
            case R.id.activity_timeline_chat_send_textView:
                if (endtime * 1000l < System.currentTimeMillis()) {
                    ToastUtils.showToast(this, "聊天室已关闭");
                } else {
                    if (!GlobalApp.mApp.isLogin()) {
                        DialogUtil.showNotLoginDialog(this);
                    } else {
                        sendMessage(mCommentEditText.getText().toString());

                    }
                }
                break;
            case R.id.header_timeline_secret_to_chat_room_view:
                hideKeyboard();
                break;
            case R.id.activity_timeline_chat_view:
                hideKeyboard();
                break;
            case R.id.header_timeline_secret_chat_next_TextView:
                // Ignored while a next-room request is running, so repeated taps start at most
                // one.
                if (!mIsLoadingNext) {
                    getNextChatRoom();

                }

                break;
            case R.id.header_timeline_secret_to_see_content_textView:
                // The dialog exists only after room details have loaded; a tap before then is
                // ignored.
                if(timelineDailog!=null){
                    timelineDailog.show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregisters from EventBus and passes the shared IM client to close2 with an empty
        // callback.
        EventBus.getDefault().unregister(this);
        if(GlobalApp.leanCloudKit!=null){
            GlobalApp.leanCloudKit.close2(new AVIMClientCallback() {
                @Override
                public void done(AVIMClient avimClient, AVIMException e) {

                }
            });

        }
        // Stops the member-count poll and the countdown so that neither updates views of a
        // destroyed activity.
        handler.removeCallbacks(runnable);
        if (downTimer != null) {
            downTimer.cancel();
        }
        isJoin = false;
    }
    //获取在线人数
    private void getMemberCount(){

        // Updates the label only when the query succeeds with a value; a failure keeps the
        // previous text.
        conversation.getMemberCount(new AVIMConversationMemberCountCallback() {
            @Override
            public void done(Integer integer, AVIMException e) {
                if (e == null && integer != null) {
                    mOnlineSumTextView.setText("在线人数："+integer.intValue());
                }

            }

        });

    }
    /**
     * Calls open2 on the shared client and then createConversation with the current talkId; the
     * callback goes ahead whether or not an exception is reported, and nothing happens while the
     * shared client is null.
     */
    private void joinChat() {

        if(GlobalApp.leanCloudKit!=null){
            GlobalApp.leanCloudKit.open2(new AVIMClientCallback() {
                @Override
                public void done(AVIMClient avimClient, AVIMException e) {
                    createConversation(talkId);
                }
            });
        }
    }

    /**
     * Gets the conversation object for the id, then asks whether the current client id is already
     * a member. Members go straight to the history and polling. Others join first, and history and
     * polling start in the join callback whatever its outcome. A failed query does neither and
     * leaves isJoin false, so the next tap on the comment opener retries.
     */
    private void createConversation(String conversationId) {
        if(GlobalApp.leanCloudKit!=null){
            IMClientManager leanCloudKit = GlobalApp.leanCloudKit;
            conversation = leanCloudKit.getClient().getConversation(conversationId);
            // 查询当前用户是否已在该会话中
            AVIMConversationQuery query = leanCloudKit.getClient().getQuery();
            query.whereEqualTo("objectId", conversationId);
            query.containsMembers(Arrays.asList(new String[]{leanCloudKit.getClient().getClientId()}));
            query.findInBackground(new AVIMConversationQueryCallback() {
                @Override
                public void done(List<AVIMConversation> list, AVIMException e) {
                    if (e == null) {
                        if (list != null && list.size() > 0) {
                            getChatHistory();
                            handler.post(runnable);
                        } else {
                            conversation.join(new AVIMConversationCallback() {
                                @Override
                                public void done(AVIMException joinException) {
                                    getChatHistory();
                                    handler.post(runnable);
                                }
                            });
                        }
                        // isJoin is set as soon as the query succeeds, before any join completes;
                        // when no user is logged in it stays false.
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


        // Requests the latest 18 messages and replaces the list's contents with the text and image
        // messages whose status attribute is 1. A null or empty result, or an error, leaves the
        // current list as it is.
        conversation.queryMessages(18, new AVIMMessagesQueryCallback() {
            @Override
            public void done(List<AVIMMessage> list, AVIMException e) {
                if (e == null) {
                    if (list != null && list.size() > 0) {

                        data.clear();
                        for (AVIMMessage message : list) {
                            if (message instanceof AVIMTextMessage) {

                                if (getStatus(((AVIMTextMessage) message).getAttrs()) == 1) {
                                    data.add(message);

                                }
                            } else if (message instanceof AVIMImageMessage) {
                                if (getStatus(((AVIMImageMessage) message).getAttrs()) == 1) {
                                    data.add(message);
                                }
                            }
                        }

                        adapter.notifyDataSetChanged();
                        mImRecyclerView.scrollToPosition(data.size() - 1);


                    }
                } else {
                    LogUtil.log("=========", "聊天记录打开失败" + e.getMessage());
                }

            }
        });

    }

    /**
     * 发消息
     */
    private void sendMessage(String message) {
        // Input that is blank after NetworkUtils.trimText only shows a toast. Otherwise the text
        // is sent with the sender's uid, name, icon and status 1 as attributes, and status 1 is
        // what getChatHistory keeps on a reload. The message joins the list only after the server
        // confirms it.
        final UserInfo userInfo = GlobalApp.mApp.getUserInfo();

        if (TextUtils.isEmpty(NetworkUtils.trimText(message))) {

            ToastUtils.showToast(this, "请输入内容");
        } else {
            final AVIMTextMessage textMessage = new AVIMTextMessage();

            textMessage.setText(message);
            Map<String, Object> attrs = new HashMap<String, Object>();
            attrs.put("uid", userInfo.getUid());
            attrs.put("name", userInfo.getUname());
            attrs.put("icon", userInfo.getIcon());
            attrs.put("status", 1);
            textMessage.setAttrs(attrs);

            // The field is cleared before the send completes, so the user can type again at once;
            // the failure branch below may restore the text.
            mCommentEditText.setText("");

            LogUtil.log("====", "发送消息");
            conversation.sendMessage(textMessage, new AVIMConversationCallback() {


                @Override
                public void done(AVIMException e) {
                    if (e == null) {

                        data.add(textMessage);
                        LogUtil.log("====", "消息列表" + data.toArray().toString());

                        adapter.notifyDataSetChanged();

                        mImRecyclerView.smoothScrollToPosition(data.size() - 1);

                    } else {
                        // The text is put back only if the field is still empty, so anything typed
                        // in the meantime is not overwritten.
                        if (mCommentEditText.getText().length() == 0) {
                            mCommentEditText.setText(textMessage.getText());
                        }
                        ToastUtils.showToast(TimelineChatRoomActivity.this, "发送失败");
                    }
                }
            });
        }

    }

    private void sendImageMessage(String path) {
        AVIMImageMessage message;


        // Compresses into a timestamped jpg under the app's image directory and sends that file;
        // if compression returns null, the original path is sent.
        String compressedPath = FileUtil.compressImage(new File(path), AppConstants.IMAGE_DIR + System.currentTimeMillis() + ".jpg");
        if (compressedPath != null) {
            path = compressedPath;
        }

            final UserInfo userInfo = GlobalApp.mApp.getUserInfo();

            try {
                // A file that AVIMImageMessage cannot read ends here with a toast, and nothing is
                // sent.
                message = new AVIMImageMessage(path);
            } catch (IOException e) {
                e.printStackTrace();
                message = null;
                ToastUtils.showToast(this, "选择图片文件不正确");
                return;
            }

            // Carries the same attributes as a text message; the image joins the list only after a
            // successful send, and a failed send shows nothing.
            Map<String, Object> attrs = new HashMap<String, Object>();
            attrs.put("uid", userInfo.getUid());
            attrs.put("name", userInfo.getUname());
            attrs.put("icon", userInfo.getIcon());
            attrs.put("status",1);
            message.setAttrs(attrs);

            final AVIMImageMessage imageMessage = message;
            conversation.sendMessage(message, new AVIMConversationCallback() {
                @Override
                public void done(AVIMException e) {
                    if (e == null) {
                        data.add(imageMessage);
                        adapter.notifyDataSetChanged();
                        mImRecyclerView.smoothScrollToPosition(data.size() - 1);
                    }

                }
            });

    }

    /**
     * EventBus delivers every ConversationMessage here; only those for the open conversation with
     * status 1 or 4 are shown.
     */
    public void onEvent(ConversationMessage conversationMessage) {
        if (conversationMessage != null && conversationMessage.conversation != null && conversationMessage.message != null) {
            if (conversation != null && TextUtils.equals(conversationMessage.conversation.getConversationId(), conversation.getConversationId())) {

                // Messages that are neither text nor image keep status 0 and are dropped.
                int status=0;
                if (conversationMessage.message instanceof AVIMTextMessage) {
                    status = getStatus(((AVIMTextMessage) conversationMessage.message).getAttrs());

                } else if (conversationMessage.message instanceof AVIMImageMessage) {
                    status = getStatus(((AVIMImageMessage) conversationMessage.message).getAttrs());
                }

                if(status ==1 || status == 4){
                    // Counts as bottom when fewer than five items lie past the last visible one.
                    // With 20 items and last visible 16, 20 - 16 = 4 gives true; with last visible
                    // 15 it is 5 and false. The check runs before the add, so the new item is not
                    // counted.
                    if (layoutManager != null) {
                        currentPosition = layoutManager.findLastVisibleItemPosition();
                        isBottom = (layoutManager.getItemCount() - currentPosition < 5) ;
                    }
                    data.add(conversationMessage.message);
                    // At the bottom the list follows the new message; otherwise the scroll
                    // position stays and the tip shows the running count.
                    if (isBottom) {
                        adapter.notifyDataSetChanged();
                        mImRecyclerView.smoothScrollToPosition(data.size()-1);
                    } else {
                        adapter.notifyDataSetChanged();
                        newMessageCount++;
                        activityNewMessageTipsTx.setText(newMessageCount + "条新消息");
                        activityNewMessageTipsTx.setVisibility(View.VISIBLE);
                    }
                    // Status 4 also triggers getNewTime, which fetches a possibly later end time.
                    if(status ==4){
                        getNewTime();
                    }

                }
            }
        }
    }

    @Override
    public void OnResize(int w, int h, int oldw, int oldh) {
        if (h < oldh) {

            mCommentView.setVisibility(View.VISIBLE);
            mCommentOpenView.setVisibility(View.INVISIBLE);
            mImRecyclerView.scrollToPosition(currentPosition);
            isKeyboardShow = true;
        } else {
            mCommentOpenView.setVisibility(View.VISIBLE);
            mCommentView.setVisibility(View.INVISIBLE);
            mImRecyclerView.scrollToPosition(currentPosition);
            isKeyboardShow = false;
            // The closed opener previews the typed draft, or the placeholder when the field is
            // empty.
            commentTextView.setText(TextUtils.isEmpty(mCommentEditText.getText().toString()) ? "一起聊，一起撩：）" : mCommentEditText.getText().toString());

        }
    }

    /**
     * Acts only while OnResize reports the keyboard as shown; the hide is posted 100 ms later
     * through mHandler, as the show is in onClick.
     */
    private void hideKeyboard() {
        if (isKeyboardShow) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mInputManager.hideSoftInputFromWindow(mCommentEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }, 100);
        }
    }


    /**
     * Converts the end in seconds into milliseconds remaining. For an end 90 s ahead, totalTime is
     * 90000 and the label reads 00:01:30 in green while a timer keeps it updated. A past end shows
     * the ended label in grey and hides the green dot. downTimer is overwritten here, so callers
     * that replace a running timer cancel it first.
     */
    private void refreshCountdownTime(long countdownEndTime) {
        long totalTime = countdownEndTime * 1000 - System.currentTimeMillis();
        if (totalTime < 0) {
            mTimeLineTextView.setText("已结束");
            mTimeLineTextView.setTextColor(getResources().getColor(R.color.color_9b9b9b));
            mGreenDotImageView.setVisibility(View.GONE);
        } else {

            String[] time = getCountdownTime(totalTime);
            mTimeLineTextView.setText(time[0] + ":" + time[1] + ":" + time[2]);
            mTimeLineTextView.setTextColor(getResources().getColor(R.color.color_57ad68));
            mGreenDotImageView.setVisibility(View.VISIBLE);
            // Ticks every 1000 ms with the milliseconds remaining; onFinish shows the same ended
            // state as the past-end branch above.
            downTimer = new CountDownTimer(totalTime, 1000) {


                @Override
                public void onTick(long l) {
                    String[] time = getCountdownTime(l);
                    mTimeLineTextView.setText(time[0] + ":" + time[1] + ":" + time[2]);
                }

                @Override
                public void onFinish() {
                    mTimeLineTextView.setText("已结束");
                    mTimeLineTextView.setTextColor(getResources().getColor(R.color.color_9b9b9b));
                    mGreenDotImageView.setVisibility(View.GONE);
                }
            }.start();

        }

    }

    /**
     * 获取倒计时
     */
    private String[] getCountdownTime(long endtime) {
        // Splits milliseconds with integer division, so partial seconds are dropped, and hours are
        // not wrapped. For 3725000 ms: 3725 s gives seconds 3725 % 60 = 5, minutes 62 % 60 = 2 and
        // hours 1, returned as 01, 02, 05.
        String ms = String.valueOf((long) Math.ceil((endtime / 1000)) % 60);
        String mi = String.valueOf((long) Math.ceil((endtime / 1000 / 60)) % 60);
        String h = String.valueOf((long) Math.ceil((endtime / 1000 / 60 / 60)));
        return new String[]{formatNum(h), formatNum(mi), formatNum(ms)};
    }

    /**
     * 格式化数字
     */
    private String formatNum(String str) {
        // Pads one-character values: "5" becomes "05", while "12" and "100" are returned
        // unchanged.
        if (str.length() < 2) {
            return "0" + str;
        } else {
            return "" + str + "";
        }
    }

    /**
     * Reads the status attribute as an int. A null map, a missing key or a non-numeric value, even
     * the string "1", gives 0, which none of the callers keeps.
     */
    private static int getStatus(Map<String, Object> attrs) {
        Object value = attrs == null ? null : attrs.get("status");
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    /**
     * Returns an empty string when the map, the key or a String value is missing.
     */
    private static String getUid(Map<String, Object> attrs) {
        Object value = attrs == null ? null : attrs.get("uid");
        return value instanceof String ? (String) value : "";
    }

    @Override
    public void onClick(int position) {
        // The position from the adapter callback indexes data directly, because the adapter wraps
        // the same list; the sender id comes from the uid attribute and stays empty for other
        // message types.
        AVIMMessage message =data.get(position);
        String id = "";

        if (message instanceof AVIMTextMessage) {
            id = getUid(((AVIMTextMessage) message).getAttrs());

        } else if (message instanceof AVIMImageMessage) {
            id = getUid(((AVIMImageMessage) message).getAttrs());
        }

        Intent intent = new Intent(this, MyCafeActivity.class);
        intent.putExtra("extra_id", id);
        startActivity(intent);
    }

    /**
     * 获取最新endTime
     */
    private void getNewTime() {
        // Fetches the room details again and adopts the server's end time only when it is later
        // than the current one, restarting the countdown from it. Unlike getChatRoomInfo, a server
        // error shows its message but keeps the activity open.
        RequestParams params = new RequestParams();
        params.put("contentid", contentId);
        ApiClient.request("https://api.example/version5.0/chatroom/info.php", params, new TextHttpResponseHandler() {


            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {

                try {
                    ResultInfo resultInfo = JSON.parseObject(s, ResultInfo.class);
                    if (resultInfo.isSuccess()) {
                        NewFeedItemInfo info2 = JSON.parseObject(resultInfo.getData(), NewFeedItemInfo.class);
                        if (info2 != null) {
                            currentEndtime = info2.getContent().getTalkEndTime();
                            if(currentEndtime>endtime){
                                endtime = currentEndtime;
                                if(downTimer!=null){
                                    downTimer.cancel();
                                }
                                refreshCountdownTime(endtime);

                            }
                        }

                    } else {
                        ToastUtils.showToast(TimelineChatRoomActivity.this, resultInfo.getErrorMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }


    private boolean isBottom;
    private LinearLayoutManager layoutManager;
    /**
     * Tracks the last visible position for OnResize and onEvent; when the final item is visible,
     * i.e. last index = count - 1, the new-message tip is hidden and its counter reset.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            if (layoutManager != null && layoutManager.getItemCount() > 0) {
                currentPosition = layoutManager.findLastVisibleItemPosition();
                if(layoutManager.getItemCount()==currentPosition+1){
                    activityNewMessageTipsTx.setVisibility(View.GONE);
                    newMessageCount=0;
                }
            }

        }
    };
    /**
     * 获取下一页
     */
    private void getNextChatRoom() {

        // Asks the server for another room and, on success, switches the screen to it. The list
        // and draft are cleared, the room fields and dialog replaced, the running countdown
        // cancelled and restarted, and the new talkId joined.
        mIsLoadingNext = true;

        RequestParams params = new RequestParams();
        params.put("force", 1);
        params.put("flag", 1);
        ApiClient.request("https://api.example/version5.0/newTimeLine/secret.php", params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                                  Throwable throwable) {

            }

            @Override
            public void onFinish() {
                super.onFinish();
                mIsLoadingNext = false;

            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {

                try {

                    ResultInfo resultInfo = JSON.parseObject(s, ResultInfo.class);
                    if (resultInfo.isSuccess()) {
                        mIsLoadingNext = false;
                        data.clear();
                        adapter.notifyDataSetChanged();
                        // The draft and its preview are reset so text typed for the previous room
                        // is not carried over.
                        mCommentEditText.setText("");
                        commentTextView.setText("一起聊，一起撩：）");
                        NewFeedItemInfo info2 = JSON.parseObject(resultInfo.getData(), NewFeedItemInfo.class);
                        authorId = info2.getUserInfo().getUid();
                        talkId = info2.getContent().getTalkId();
                        endtime = info2.getContent().getTalkEndTime();
                        contentId = info2.getContent().getContentId();
                        timelineDailog = new ChatRoomTimeLineContentDialog(TimelineChatRoomActivity.this, info2.getContent().getVoice(), info2.getContent().getImageInfo().getImg(), info2.getContent().getDesc(), info2.getContent().getContentId());
                        // The old timer is cancelled before refreshCountdownTime overwrites
                        // downTimer, so two timers never write the same label.
                        if(downTimer!=null){
                            downTimer.cancel();
                        }
                        refreshCountdownTime(endtime);
                        joinChat();


                    } else {
                        ToastUtils.showToast(TimelineChatRoomActivity.this, resultInfo.getErrorMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

}
