/*
 * Composes a post and sends it either as a timeline entry or as a new chat room, depending on the
 * EXTRA_TYPE extra read in progressLogic. The text (up to 140 characters), an optional photo from
 * the camera or gallery, an optional recorded voice clip and an optional location are collected
 * into fields. publish later reads those fields and sends them as one multipart POST through
 * ApiClient. The photo path runs through a permission check, the camera or picker activity,
 * onActivityResult and then doPhoto, which sets picPath and isUpload. Location arrives from
 * LocationService as a broadcast, is resolved by LocationUtils and is stored by the listener. A
 * recorded clip sets mp3File, which makes the publish button ask for confirmation first.
 */
package com.zennovia.client.ui.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zennovia.client.R;
import com.zennovia.client.common.LocationService;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.model.IdInfo;
import com.zennovia.client.model.LocationInfo;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.ui.dialog.ConfirmDialog;
import com.zennovia.client.ui.dialog.ImagePickDialog;
import com.zennovia.client.ui.dialog.ProgressDialogUtil;
import com.zennovia.client.ui.popupwindow.RecodingPopupWindow;
import com.zennovia.client.utils.DialogUtil;
import com.zennovia.client.utils.LocationUtils;
import com.zennovia.client.utils.LogUtil;
import com.zennovia.client.utils.NetworkUtils;
import com.zennovia.client.utils.ToastUtils;
import com.zennovia.client.utils.VoicePlayerUtil;
import com.zennovia.client.view.WaveView.WaveformView;
import com.zennovia.client.utils.FileUtil;
import com.tbruyelle.rxpermissions.Permission;
import com.tbruyelle.rxpermissions.RxPermissions;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;

import lib.image.compress.util.ImageCompressBuilder;
import rx.functions.Action1;

public class WriteTimeLineActivity extends BaseActivity {
    /**
     * Request codes for startActivityForResult. onActivityResult dispatches on the first two, and
     * doPhoto uses them to tell a camera result from a gallery pick.
     */
    private static final int SELECT_PIC_BY_TACK_PHOTO = 1;
    private static final int SELECT_PIC_BY_PICK_PHOTO = 2;
    private static final int SELECT_TAG = 3;

    /**
     * Request codes passed to ActivityCompat.requestPermissions when a denied permission is asked
     * for again. Permission results and activity results arrive through different callbacks, so
     * reusing the values 1 and 2 does not clash with the picture codes.
     */
    private static final int CODE_FOR_CAMERA_PERMISSION = 1;
    private static final int CODE_FOR_EXTERNAL_STORAGE_PERMISSION = 2;

    private static final String TAG = WriteTimeLineActivity.class.getSimpleName();


    private InputMethodManager imm;

    private View backView;
    private TextView rightTextView;
    private View imageLayoutView;
    private View addImageView;
    private ImageView coverImageView;
    private EditText editText;
    private ImageView recodingImageView;
    private View voiceView;
    private WaveformView waveformView;
    private ImageView voiceStateImageView;
    private TextView voiceTimeTextView;
    private ImageView voiceCloseImageView;

    private View locationView;
    private ImageView locationSwitchImageView;
    private ImageView locationImageView;
    private TextView locationTextView;

    private ImagePickDialog imagePickDialog;
    private ConfirmDialog confirmDialog;

    private RecodingPopupWindow recodingPopupWindow;

    /**
     * The recorded clip. When it is non-null and the file exists, publish attaches it and the
     * publish button goes through confirmDialog first.
     */
    private File mp3File;
    /**
     * Duration text from the recording popup. It is shown with a '' suffix and sent as the
     * duration parameter.
     */
    private String mp3Time;

    // true：open ，false：close
    private boolean isLocationOpen = true;

    /**
     * Local path of the chosen picture. publish reads it only when isUpload is true.
     */
    private String picPath;

    /**
     * Set to true once doPhoto resolves a picture path. Nothing in this class sets it back to
     * false, so every later publish compresses and sends picPath.
     */
    private boolean isUpload;
    /**
     * Picks the chat-room endpoint and, on success, opening the new room. It is set in
     * progressLogic.
     */
    private boolean isChatRoom;
    public static final String EXTRA_TAG = "extra_tag";
    /**
     * Key of the string extra that selects the mode. A missing intent or any value other than
     * EXTRA_TYPE_CHATROOM gives timeline mode.
     */
    public static final String EXTRA_TYPE = "extra_type";
    public static final String EXTRA_TYPE_TIMELINE = "extra_type_timeline";
    public static final String EXTRA_TYPE_CHATROOM = "extra_type_chatroom";
    private LocationUtils locationUtils;
    /**
     * Latest resolved location. It stays null until the listener fires, and publish adds location
     * fields only when it is non-null and the switch is open.
     */
    private LocationInfo locationInfo;
    /**
     * Created and registered at most once in initLocation, and unregistered in onDestroy.
     */
    private LocationBroadcastReceiver locationBroadcastReceiver;

    @Override
    protected int getLayoutResource() {

        return R.layout.activity_write_timeline;
    }

    @Override
    protected void initView() {

        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        backView = findViewById(R.id.title_bar_back_view);
        rightTextView = (TextView) findViewById(R.id.title_bar_right_tx);
        rightTextView.setVisibility(View.VISIBLE);

        imageLayoutView = findViewById(R.id.write_timeline_image_layout);
        addImageView = findViewById(R.id.write_timeline_add_image_view);
        coverImageView = (ImageView) findViewById(R.id.write_timeline_cover_img);

        editText = (EditText) findViewById(R.id.write_timeline_edit);
        // LengthFilter caps the text at 140 characters, and it truncates pasted text as well.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(140)});

        recodingImageView = (ImageView) findViewById(R.id.write_timeline_recoding_img);
        voiceView = findViewById(R.id.write_timeline_voice_view);
        waveformView = (WaveformView) findViewById(R.id.write_timeline_voice_wave_view);
        voiceStateImageView = (ImageView) findViewById(R.id.write_timeline_voice_play_state_img);
        voiceTimeTextView = (TextView) findViewById(R.id.write_timeline_voice_time_tx);
        voiceCloseImageView = (ImageView) findViewById(R.id.write_timeline_voice_close_img);

        locationView = findViewById(R.id.write_location_view);
        locationTextView = (TextView) findViewById(R.id.write_location_textView);
        locationSwitchImageView = (ImageView) findViewById(R.id.write_location_switch);
        locationImageView = (ImageView) findViewById(R.id.write_location_imageView);

        // The dialogs and the popup are created once here and reused for every later show() call.
        imagePickDialog = new ImagePickDialog(this, R.style.Dialog_Style);
        recodingPopupWindow = new RecodingPopupWindow(this);
        confirmDialog = new ConfirmDialog(this);
        // Starts the location pipeline as soon as the views exist, so a location can be resolved
        // before the user publishes.
        initLocation();
    }

    @Override
    protected void setListener() {
        // The activity itself is the click listener for these views, and onClickEvent switches on
        // their ids. These calls depend on initView having created the views and dialogs.
        backView.setOnClickListener(this);
        imageLayoutView.setOnClickListener(this);
        locationSwitchImageView.setOnClickListener(this);
        recodingImageView.setOnClickListener(this);
        rightTextView.setOnClickListener(this);
        imagePickDialog.setImagePickClickListener(pickClickListener);
        recodingPopupWindow.setCallBack(recodingCallBack);
        voiceStateImageView.setOnClickListener(this);
        voiceCloseImageView.setOnClickListener(this);
        confirmDialog.setCallBack(confirmCallBack);
    }

    @Override
    protected void progressLogic() {
        Intent intent = getIntent();
        // A missing intent gives "", which does not equal EXTRA_TYPE_CHATROOM, so the screen falls
        // to timeline mode.
        String type = intent != null ? intent.getStringExtra(EXTRA_TYPE) : "";
        if (EXTRA_TYPE_CHATROOM.equals(type)) {
            // Chat-room mode keeps the location row's space but hides it. It also removes the
            // image area, so no picture can be picked in this mode.
            locationView.setVisibility(View.INVISIBLE);
            rightTextView.setText("创建");
            isChatRoom = true;
            // Any entry of chatRoomHint can be picked.
            editText.setHint(chatRoomHint[(int) (Math.random() * chatRoomHint.length)]);
            imageLayoutView.setVisibility(View.GONE);
        } else {
            rightTextView.setText("发布");
            isChatRoom = false;
            editText.setHint("这一刻,我想说......");
            locationView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hint pool for chat-room mode. With 24 entries, Math.random() gives a value in [0, 1), so a
     * draw of 0.99 becomes 23.76 and truncates to index 23, the last entry.
     */
    private static final String[] chatRoomHint = new String[]{
            "无聊……有没有什么好的电影、书、剧什么的推荐一下？",
            "男神今天跟我讲话了！怎么办？怎么才能和他自然的打招呼？",
            "不开心，你们不开心的时候都做什么？不开心适合吃点啥？",
            "如何才能委婉地告诉室友熄灯了就别再和对象打电话？",
            "失眠……除了数羊还能怎么办？喝点酒会有用么？",
            "毕业了之后工作还是没定，要不要去做喜欢的事？",
            "考研狗……压力好大……怎么办？？",
            "和我妈动不动就吵，我脾气不好，每次吵完都后悔怎么办？",
            "你们每个月生活费多少钱？我统计一下跟我妈谈个判TT",
            "回忆杀！说说你小时候最喜欢的偶像剧！",
            "减肥减不下去了……求安慰TT",
            "喜欢一个人好几年了，没结果，但还是放不下，怎么办？",
            "想去旅行，有没有好玩的地方可以推荐？",
            "高考不理想，第一志愿没录上，要不要复读？",
            "我的心情一言难尽，好想找个人听我吐槽……",
            "好无聊，就是想找人聊",
            "世界很美，有人愿意与我聊上片刻吗？",
            "我有很多话，不知道说给谁听",
            "孤独的人并不可耻，孤独的我们在片刻相遇",
            "这个片刻，好想认识一个志同道合的你",
            "我有时候怀疑，这世上孤独的人是不是就剩我一个",
            "好想知道，第一个回应我的人会是谁",
            "懂我的人，也许就在屏幕的那一边",
            "喂，好想认识你",
    };

    private void initLocation() {
        // LocationUtils reports resolved addresses to the listener field, which stores them in
        // locationInfo.
        locationUtils = new LocationUtils(WriteTimeLineActivity.this, listener);
        /**
         * 实例化BroadcastReceiver
         * */
        if (locationBroadcastReceiver == null) {
            locationBroadcastReceiver = new LocationBroadcastReceiver();
            /**
             * 实例化过滤器并设置要过滤的广播
             * */
            IntentFilter intentFilter = new IntentFilter();
            // This action string must match the one checked in
            // LocationBroadcastReceiver.onReceive.
            intentFilter.addAction("location_action");
            //注册广播
            registerReceiver(locationBroadcastReceiver, intentFilter);
        }
        // The service is started after the receiver is registered, so its first broadcast already
        // has a receiver.
        Intent intent = new Intent();
        intent.setClass(WriteTimeLineActivity.this, LocationService.class);
        startService(intent);
    }

    @Override
    protected void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.title_bar_back_view:
                showDialog();
                break;
            case R.id.title_bar_right_tx:
                // With an existing clip, confirmDialog is shown and its sure() calls publish.
                // Otherwise publish runs at once.
                if (mp3File != null && mp3File.exists()) {
                    confirmDialog.show();
                } else {
                    publish();
                }
                break;
            case R.id.write_location_switch:
                // The toggle only flips isLocationOpen and swaps the icons. publish reads the flag
                // to decide whether to send the location.
                if (isLocationOpen) {
                    locationSwitchImageView.setImageResource(R.drawable.ic_location_switch_close);
                    locationImageView.setImageResource(R.drawable.ic_location_close);
                    isLocationOpen = false;
                } else {
                    locationSwitchImageView.setImageResource(R.drawable.ic_location_switch_open);
                    locationImageView.setImageResource(R.drawable.ic_location_logo);
                    isLocationOpen = true;
                }
                break;
            case R.id.write_timeline_image_layout:
                imagePickDialog.show();
                break;
            case R.id.write_timeline_voice_play_state_img:
                // Plays the current clip. voiceCallBack then updates the play icon, the elapsed
                // time and the waveform.
                VoicePlayerUtil.getInstance().play(mp3File.getAbsolutePath(), voiceCallBack);
                break;
            case R.id.write_timeline_voice_close_img:
                // Drops the clip, hides its row and resets the popup.
                mp3File = null;
                voiceView.setVisibility(View.GONE);
                recodingPopupWindow.resetUI();
                break;
            case R.id.write_timeline_recoding_img:
                // Hides the soft keyboard before the recording popup is anchored to the tapped
                // view.
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                recodingPopupWindow.show(v);
                break;
        }
    }

    /**
     * Routes the picker dialog's two choices into the permission-checked camera and gallery flows.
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
     * Receives the result of the recording popup. It is the only place in this class that sets
     * mp3File to a clip.
     */
    private RecodingPopupWindow.RecodingCallBack recodingCallBack = new RecodingPopupWindow.RecodingCallBack() {

        @Override
        public void onComplete(File mp3File, String mp3Time) {
            WriteTimeLineActivity.this.mp3File = mp3File;
            WriteTimeLineActivity.this.mp3Time = mp3Time;
            // Shows the duration with a '' suffix, so a duration of "12" is shown as 12''.
            voiceTimeTextView.setText(WriteTimeLineActivity.this.mp3Time + "''");
            voiceView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onCancel() {
            // A cancelled recording clears the clip, so the publish button no longer asks for
            // confirmation.
            WriteTimeLineActivity.this.mp3File = null;
            voiceView.setVisibility(View.GONE);
        }
    };

    /**
     * Keeps the play icon, the time label and the waveform in step with playback.
     */
    private VoicePlayerUtil.VoiceCallBack voiceCallBack = new VoicePlayerUtil.VoiceCallBack() {
        @Override
        public void onStart() {
            voiceStateImageView.setImageResource(R.drawable.ic_voice_pause_small);
        }

        @Override
        public void onPlay() {
            waveformView.start();
        }

        @Override
        public void onPause() {
            voiceStateImageView.setImageResource(R.drawable.ic_voice_play_small);
        }

        @Override
        public void onStop() {
            voiceStateImageView.setImageResource(R.drawable.ic_voice_play_small);
            // onProgress overwrote the label with the elapsed time. Stopping restores the full
            // clip length from mp3Time.
            voiceTimeTextView.setText(mp3Time + "''");
            waveformView.stop();
        }

        @Override
        public void onProgress(String timeStr) {
            voiceTimeTextView.setText(timeStr + "''");
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results load a picture. A cancelled capture or pick leaves the current
        // picture as it was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case SELECT_PIC_BY_TACK_PHOTO:
                    // Both picture codes go to doPhoto, which branches on the request code itself.
                    doPhoto(requestCode, data);
                    break;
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

    /**
     * Turns photoUri into a file path. On success it stores the path in picPath, sets isUpload and
     * shows the picture in coverImageView.
     */
    private void doPhoto(int requestCode, Intent data) {
        // 判断是否选了图片
        if (requestCode == SELECT_PIC_BY_PICK_PHOTO) {
            if (data == null) {
                ToastUtils.showToast(this, "选择图片出错");
                return;
            }
            // A gallery pick overwrites the photoUri field with the returned content URI. A later
            // cancelled capture then checks this value in onActivityResult.
            photoUri = data.getData();
            if (photoUri == null) {
                ToastUtils.showToast(this, "选择图片出错");
                return;
            }
        }

        // For a camera capture, photoUri is the MediaStore entry inserted in takePhoto and the
        // result intent is not read. For a gallery pick, photoUri was just taken from the returned
        // data.
        // Resolved into a local, so a failed pick keeps the earlier picture that publish sends.
        String path = null;
        // Only the file and content schemes yield a path. Any other scheme leaves path null and
        // leads to the error toast below.
        String scheme = photoUri.getScheme();
        if (scheme.equalsIgnoreCase("file")) {
            path = photoUri.getPath();
        } else if (scheme.equalsIgnoreCase("content")) {
            path = FileUtil.getPath(this, photoUri);
        }

        if (path != null) {
            picPath = path;
            LogUtil.d(TAG, "imagePath = " + picPath);
            isUpload = true;

            if (requestCode == SELECT_PIC_BY_PICK_PHOTO && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                File file = new File(FileUtil.getPath(WriteTimeLineActivity.this, data.getData()));
                picPath = file.getAbsolutePath();
                try {
                    Glide.with(this).load(file.getAbsolutePath()).into(coverImageView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    Glide.with(this).load("file://" + picPath).into(coverImageView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Hides the add-image placeholder once a picture is shown in its place.
            addImageView.setVisibility(View.GONE);
        } else {
            ToastUtils.showToast(this, "选择图片文件不正确");
        }
    }

    /**
     * Asks for storage access, then opens the system picker. The picker's result comes back to
     * onActivityResult with SELECT_PIC_BY_PICK_PHOTO.
     */
    private void getImageFromGallery() {
        // requestEach emits one Permission per requested permission, which is one emission here.
        new RxPermissions(this).requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Action1<Permission>() {
            @Override
            public void call(Permission permission) {
                handlePermissionResult(permission);
            }

            public void handlePermissionResult(Permission permission) {
                if (permission.granted) {
                    Intent intent = new Intent(Intent.ACTION_PICK, null);
                    intent.setDataAndType(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            "image/*");
                    startActivityForResult(intent, SELECT_PIC_BY_PICK_PHOTO);
                } else {
                    // When a rationale can still be shown, the system dialog is shown again. When
                    // the permission is denied for good, the only option offered is to open the
                    // app settings.
                    if (permission.shouldShowRequestPermissionRationale) {
                        ActivityCompat.requestPermissions(WriteTimeLineActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                CODE_FOR_EXTERNAL_STORAGE_PERMISSION);
                    } else {
                        DialogUtil.showCustomConfirmDialog(WriteTimeLineActivity.this, new DialogUtil.ConfirmListener() {
                            @Override
                            public void sure() {
                                NetworkUtils.openAppSettings(WriteTimeLineActivity.this);
                            }

                            @Override
                            public void cancel() {
                            }
                        }, "温馨提示", "去设置", "取消", "为避免影响部分功能使用，请在【权限管理】界面打开【手机存储空间】权限");
                    }
                }
            }
        });
    }

    /**
     * Needs both storage and camera access before takePhoto runs.
     */
    private void getImageFromCamera() {
        // request emits a single Boolean, and it is true only if every requested permission is
        // granted.
        new RxPermissions(this).request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                handlePermission(aBoolean);
            }

            public void handlePermission(Boolean aBoolean) {
                if (aBoolean) {
                    takePhoto();
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(WriteTimeLineActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                        ActivityCompat.shouldShowRequestPermissionRationale(WriteTimeLineActivity.this, Manifest.permission.CAMERA)) {
                    // Each permission that still allows a rationale is asked for again separately,
                    // and both requests use CODE_FOR_CAMERA_PERMISSION.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(WriteTimeLineActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        ActivityCompat.requestPermissions(WriteTimeLineActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                CODE_FOR_CAMERA_PERMISSION);
                    }
                    if (ActivityCompat.shouldShowRequestPermissionRationale(WriteTimeLineActivity.this, Manifest.permission.CAMERA)) {
                        ActivityCompat.requestPermissions(WriteTimeLineActivity.this, new String[]{Manifest.permission.CAMERA},
                                CODE_FOR_CAMERA_PERMISSION);
                    }
                } else {
                    DialogUtil.showCustomConfirmDialog(WriteTimeLineActivity.this, new DialogUtil.ConfirmListener() {
                        @Override
                        public void sure() {
                            NetworkUtils.openAppSettings(WriteTimeLineActivity.this);
                        }

                        @Override
                        public void cancel() {
                        }
                    }, "温馨提示", "去设置", "取消", "为避免影响部分功能使用，请在【权限管理】界面打开【手机存储空间】和【拍照】权限");
                }
            }
        });
    }

    /**
     * Starts the camera so that it writes into a new MediaStore entry. doPhoto later reads the
     * picture through photoUri.
     */
    private void takePhoto() {
        try {
            // Without mounted external storage, no entry is inserted and only a toast is shown.
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {

                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                ContentValues values = new ContentValues();
                // 使用这种方式，获取原图，不压缩
                photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                // EXTRA_OUTPUT makes the camera write the full-size image to photoUri. The result
                // intent is then not needed, and doPhoto does not read it for this code.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                startActivityForResult(intent, SELECT_PIC_BY_TACK_PHOTO);

            } else {
                ToastUtils.showToast(this, "内存卡不存在");
            }
        } catch (Exception e) {
            // Any failure while inserting or launching, such as a denied permission, ends here
            // with a toast about permissions.
            e.printStackTrace();
            ToastUtils.showToast(this, "请去应用管理里面去开启片刻的相机相关权限!");
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        //销毁广播
        if (locationBroadcastReceiver != null){
            // Balances the registerReceiver call in initLocation. The null check covers the case
            // where initLocation never ran.
            unregisterReceiver(locationBroadcastReceiver);
        }
        // Releases the recording popup's resources when the screen is destroyed.
        recodingPopupWindow.release();
    }

    @Override
    public void onBackPressed() {
        // Back does not call super. It goes through the same discard check as the title-bar back
        // view.
        showDialog();

    }

    private void showDialog() {
        // Only the text is checked. A picture or voice clip with empty text exits without asking,
        // while any text, even whitespace, asks first.
        if (!TextUtils.isEmpty(editText.getText().toString())) {
            DialogUtil.showConfirmDialog(WriteTimeLineActivity.this, "退出后，已编辑的内容将会消失，确定要退出吗？", new DialogUtil.ConfirmListener() {
                @Override
                public void sure() {
                    finish();
                }

                @Override
                public void cancel() {

                }
            });
        } else {
            finish();
        }
    }

    // 通知更新时间线
    private void sendUpdateFeedBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.zennovia.update.feed");
        sendBroadcast(intent);
    }

    private void publish() {
        String content = editText.getText().toString();
        // A post is rejected only when the trimmed text is empty and no clip file exists. For
        // example, a picture with empty text gets the "enter content" toast and nothing is sent.
        if (TextUtils.isEmpty(content.trim()) && (mp3File == null || !mp3File.exists())) {
            ToastUtils.showToast(this, "请输入内容");
        } else {
            ProgressDialogUtil.show(this);
            RequestParams params = new RequestParams();
            // The untrimmed text is sent, so surrounding whitespace reaches the server as typed.
            if (!TextUtils.isEmpty(content)) {
                params.put("content", content);
            }
            String url;
            if (isChatRoom) {
                url = "https://api5.app.example/version5.0/chatroom/add.php";
            } else {
                url = "https://api5.app.example/version5.0/timeline/add.php";
            }
            if (isUpload) {
                try {
                    // The picture is compressed before upload to at most 1920 wide and 20000 high
                    // at quality 50. If the file is not found, the user is told and nothing is
                    // sent.
                    params.put("img", new ImageCompressBuilder(this)
                            .setMaxWidth(1920.0F)
                            .setMaxHeight(20000.0F)
                            .setQuality(50)
                            .build()
                            .compressToFile(new File(picPath)));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    ProgressDialogUtil.dismiss();
                    ToastUtils.showToast(this, "选择图片文件不正确");
                    return;
                }
            }
            // If the clip file cannot be opened, put("voice") throws before duration is added.
            // Neither field is sent, and the post continues without a voice clip.
            if (mp3File != null && mp3File.exists()) {
                try {
                    params.put("voice", mp3File);
                    params.put("duration", mp3Time);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }

            // Location fields are added only when the switch is open and a location has been
            // resolved. If none has arrived yet, the post carries no location.
            if (isLocationOpen&&locationInfo!=null){
                params.put("city", locationInfo.getCity());
                params.put("district", locationInfo.getDistrict());
                params.put("detail", locationInfo.getDetail());
                params.put("longitude", locationInfo.getLongitude());
                params.put("latitude", locationInfo.getLatitude());
            }

            // onFinish runs after both success and failure, so the progress dialog is always
            // dismissed here. A failed request also shows a toast.
            ApiClient.post(url, params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      String responseString, Throwable throwable) {
                    ToastUtils.showToast(WriteTimeLineActivity.this, "发布失败，请检查网络");
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    ProgressDialogUtil.dismiss();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers,
                                      String responseString) {
                    LogUtil.d(TAG, responseString);
                    try {
                        ResultInfo resultInfo = JSON.parseObject(responseString, ResultInfo.class);
                        // On success in chat-room mode, the new room opens with the returned id.
                        // In both modes the feed update is then broadcast and this screen
                        // finishes. A parse error is logged and shown, and the screen stays open.
                        if (resultInfo.isSuccess()) {
                            // The data is parsed as IdInfo in both modes, but only chat-room mode
                            // uses the id.
                            IdInfo idInfo = JSON.parseObject(resultInfo.getData(), IdInfo.class);
                            if (isChatRoom) {
                                Intent intent = new Intent(WriteTimeLineActivity.this, TimelineChatRoomActivity.class);
                                intent.putExtra("extra_id", idInfo.getId());
                                startActivity(intent);
                            }
                            sendUpdateFeedBroadcast();
                            finish();
                        } else {
                            ToastUtils.showToast(WriteTimeLineActivity.this, resultInfo.getErrorMsg());
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils.showToast(WriteTimeLineActivity.this, "发布失败");
                    }
                }
            });
        }
    }

    /**
     * Stores every reported location, even one with an empty city. The label changes only when a
     * city is present, shown as city·detail.
     */
    private LocationUtils.LocationInfoListener listener = new LocationUtils.LocationInfoListener() {
        @Override
        public void getLocation(LocationInfo locationInfo) {
            WriteTimeLineActivity.this.locationInfo = locationInfo;
            if (!TextUtils.isEmpty(locationInfo.getCity())) {
                locationTextView.setText(locationInfo.getCity() + "·" + locationInfo.getDetail());
            }
        }
    };

    /**
     * sure() publishes the post with its clip. cancel() leaves the draft and the clip unchanged.
     */
    private ConfirmDialog.ConfirmCallBack confirmCallBack = new ConfirmDialog.ConfirmCallBack() {
        @Override
        public void cancel() {

        }

        @Override
        public void sure() {
            publish();
        }
    };

    /**
     * Forwards coordinates broadcast by LocationService to LocationUtils.locate. The resolved
     * address then arrives at the listener field.
     */
    private class LocationBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing extras default to 0, so a broadcast without coordinates passes 0, 0 to
            // locate.
            if (intent.getAction().equals("location_action")) {
                // Index 0 holds the latitude and index 1 the longitude, and locate receives them
                // in that order.
                double[] location = new double[2];
                location[0] = intent.getDoubleExtra("location_latitude", 0);

                location[1] = intent.getDoubleExtra("location_longitude", 0);

                locationUtils.locate(location[0], location[1]);

            }
        }
    }

}
