/*
 * Runs the editor for writing a new article or topic, or for editing a published article or a
 * saved draft; the intent's type extra, read in getIntentData, picks how the content is loaded.
 * The content lives in data, a list of GraphicInfo items shown through GraphicAdapter and
 * GraphicListView, where item 0 is the title and the rest are text or image items. Pictures come
 * from the camera or gallery through permission checks, doPhoto and uploadImage, and each uploaded
 * image keeps both its remote URL and a local file URI. Vote option images are cropped, then
 * uploaded one after another before a topic is published. Drafts are stored through
 * DraftDbManager, publishing posts the list as JSON through ApiClient, and a broadcast from
 * LocationService feeds LocationUtils, which fills the location label.
 */
package com.zennovia.client.ui.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zennovia.client.R;
import com.zennovia.client.adapter.GraphicAdapter;
import com.zennovia.client.common.AppConstants;
import com.zennovia.client.common.LocationService;
import com.zennovia.client.db.DraftDbManager;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.model.ArticleEditInfo;
import com.zennovia.client.model.DraftInfo;
import com.zennovia.client.model.GraphicInfo;
import com.zennovia.client.model.IdInfo;
import com.zennovia.client.model.LocationInfo;
import com.zennovia.client.model.OnlineSong;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.model.UrlInfo;
import com.zennovia.client.model.Vote;
import com.zennovia.client.player.SongQueue;
import com.zennovia.client.player.XiamiPlayerService;
import com.zennovia.client.ui.dialog.ConfirmDialog;
import com.zennovia.client.ui.dialog.ImagePickDialog;
import com.zennovia.client.ui.dialog.ProgressDialogUtil;
import com.zennovia.client.ui.dialog.VoteEditDialog;
import com.zennovia.client.ui.popupwindow.SearchMusicActionUtil;
import com.zennovia.client.utils.DialogUtil;
import com.zennovia.client.utils.LocationUtils;
import com.zennovia.client.utils.LogUtil;
import com.zennovia.client.utils.NetworkUtils;
import com.zennovia.client.utils.ToastUtils;
import com.zennovia.client.view.GraphicListView;
import com.zennovia.client.utils.FileUtil;

import com.tbruyelle.rxpermissions.Permission;
import com.tbruyelle.rxpermissions.RxPermissions;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lib.image.compress.core.CompressorBuilder;
import rx.functions.Action1;

/**
 * 写内容界面
 */
public class WriteActivity extends BaseActivity implements LocationListener, GraphicAdapter.GraphicListener {
    private final static String TAG = WriteActivity.class.getSimpleName();

    /**
     * Key of the int extra that selects one of the four modes below; getIntentData falls back to
     * CREATE_ARTICLE when the extra is absent.
     */
    public static final String EXTRA_TYPE = "extra_type";
    //词卡Id(创建文章用)
    public static final String EXTRA_CARD_ID = "extra_card_id";
    //合集Id(创建文章用)
    public static final String EXTRA_COLLID = "extra_collid";

    //草稿id(修改草稿用)
    public static final String EXTRA_DRAFT_ID = "extra_draft_id";
    //投稿id(编辑投稿用)
    public static final String EXTRA_CONTENT_ID = "extra_content_id";

    //话题标签
    public static final String EXTRA_TOPIC_TAG = "extra_topic_tag";

    //创建投稿
    public static final int CREATE_ARTICLE = 1;
    //创建话题
    public static final int CREATE_TOPIC = 2;
    //编辑投稿
    public static final int UPDATE_ARTICLE = 3;
    //修改草稿
    public static final int UPDATE_DRAFT = 4;

    /**
     * Mode read from EXTRA_TYPE. back, publish and the save and vote buttons' visibility all
     * branch on it.
     */
    private int type;

    /**
     * Values of actionType: addImage appends a new image item for ADD_IMG and overwrites
     * currentBean for REPLACE_IMG, then resets the field to ADD_IMG.
     */
    private final static int ADD_IMG=0;//添加图片
    private final static int REPLACE_IMG=1;//替换图片

    private int actionType;//当前操作类型

    private View backView;//返回点击区域
    private ImageView photoImageView;//拍照
    private TextView saveTextView;//保存草稿
    private TextView publishTextView;//发布

    private ImageView locationImageView;//位置图像
    private TextView locationTextView;//定位提示

    /**
     * Shows data through adapter. addImage and deleteImage call add, delete and replace on it by
     * position, so it must stay in step with data.
     */
    private GraphicListView myListView;
    private ScrollView scrollView;
    private ImageView locationSwitchImageView;
    private View voteView;//投票
    private VoteEditDialog voteEditDialog;

    private DraftDbManager draftManager;
    private OnlineSong onlineSong;
    /**
     * Last location reported by LocationUtils. publishArticle sends its fields only while
     * isLocationOpen is true and this is non-null.
     */
    private LocationInfo locationInfo;
    private LocationBroadcastReceiver locationBroadcastReceiver;
    /**
     * Row id of the draft being edited. It stays -1 until getDraft reads it from the intent or
     * saveDraft stores a new row, and saveDraft reuses draftInfo only when the id is above zero.
     */
    private int draftId = -1;

    private ConfirmDialog confrimDialog;

    /**
     * Loaded by getDraft or built by saveDraft. publishArticle deletes it from the database after
     * a successful publish.
     */
    private DraftInfo draftInfo;
    private String cardId;
    private String collid;
    private String contentId;

    private SearchMusicActionUtil searchMusicActionUtil;
    private GraphicAdapter adapter;
    /**
     * Editor content: index 0 is the title and the remaining items are the body. After any of the
     * loading paths the list ends with a text item, so there is always a place to type after the
     * last image.
     */
    private List<GraphicInfo> data;
    /**
     * Item whose image is being replaced. replaceImage sets it and the REPLACE_IMG branch of
     * addImage writes the new URLs into it.
     */
    private GraphicInfo currentBean;
    public ImagePickDialog imagePickDialog;

    /**
     * -1 means the picked picture becomes a content image and is uploaded at once. 0 or more means
     * it belongs to the vote option at that index and is cropped instead. The photo button and
     * replaceImage both reset it to -1.
     */
    public int voteImageIndex;
    /**
     * File names under AppConstants.PIC_DIR of cropped vote images, indexed like votes. Positions
     * where no image was cropped hold null.
     */
    private List<String> voteImgPaths;
    /**
     * Called after a crop with a file URI of the cropped image and the index of the vote option it
     * belongs to.
     */
    public interface CompletedVoteImage{
        public void success(String objectKey,int index);
    }
    private CompletedVoteImage completedVoteImage;

    /**
     * Registers the receiver of crop results. With none set, onActivityResult still records the
     * file name but notifies nobody.
     */
    public void setCompletedVoteImage(CompletedVoteImage completedVoteImage) {
        this.completedVoteImage = completedVoteImage;
    }

    private LocationUtils locationUtils;

    /**
     * Starts on. Only the icons and this flag change when it is toggled; location updates keep
     * arriving either way.
     */
    private boolean isLocationOpen = true;//位置信息开关
    /**
     * Created on the main thread in initView; imageComplete posts its UI work through it.
     */
    private Handler handler;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_write;
    }

    @Override
    protected void initView() {
        // The vote path list and the handler exist before any callback can use them. data stays
        // null until getIntentData builds or loads it.
        voteImgPaths = new ArrayList<String>();
        handler = new Handler();

        draftManager = DraftDbManager.getInstance(this);

        backView = findViewById(R.id.write_back_view);
        photoImageView = (ImageView) findViewById(R.id.write_photo_img);
        saveTextView = (TextView) findViewById(R.id.write_save_tx);
        publishTextView = (TextView) findViewById(R.id.write_publish_tx);
        myListView = (GraphicListView) findViewById(R.id.write_list);

        scrollView = (ScrollView) findViewById(R.id.write_scroll);
        locationTextView = (TextView)findViewById(R.id.write_location_textView);
        locationSwitchImageView = (ImageView) findViewById(R.id.write_location_switch);
        locationImageView = (ImageView) findViewById(R.id.write_location_imageView);
        voteView = findViewById(R.id.write_vote_img);

        imagePickDialog = new ImagePickDialog(this, R.style.Dialog_Style);
        searchMusicActionUtil = new SearchMusicActionUtil(this);
        confrimDialog = new ConfirmDialog(this);

        // Location lookup starts as soon as the views exist, so a result may already be there when
        // the user publishes.
        initLocation();
    }

    @Override
    protected void setListener() {
        // All these clicks go to onClickEvent, which dispatches on the view id.
        backView.setOnClickListener(this);
        imagePickDialog.setImagePickClickListener(pickClickListener);
        photoImageView.setOnClickListener(this);
        publishTextView.setOnClickListener(this);
        saveTextView.setOnClickListener(this);
        confrimDialog.setCallBack(confirmCallBack);
        locationSwitchImageView.setOnClickListener(this);
        voteView.setOnClickListener(this);
    }

    @Override
    protected void progressLogic() {
        // Content setup happens here: getIntentData picks the mode and fills data.
        getIntentData();
    }

    private void initLocation(){

        // Results of locate come back through listener, which stores locationInfo and updates the
        // label.
        locationUtils = new LocationUtils(this,listener);

        //注册广播
        if (locationBroadcastReceiver == null) {
            // Guarded by the null check so it is registered at most once per instance; onDestroy
            // unregisters it.
            locationBroadcastReceiver = new LocationBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            // LocationBroadcastReceiver turns broadcasts with this action into locate calls.
            filter.addAction("location_action");
            registerReceiver(locationBroadcastReceiver, filter);
        }

        //开启定位
        Intent intent = new Intent();
        // The service is started each time the view is built; its coordinates reach this screen
        // through the location_action broadcast registered above.
        intent.setClass(this,LocationService.class);
        startService(intent);
    }

    @Override
    protected void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.write_back_view:
                back();
                break;
            case R.id.write_publish_tx:
                publish();
                break;
            case R.id.write_save_tx:
                saveDraft();
                break;
            case R.id.write_photo_img:
                // -1 marks the next picture as a content image, so doPhoto uploads it instead of
                // cropping it.
                voteImageIndex = -1;
                imagePickDialog.show();
                break;
            case R.id.write_vote_img:
                // Built on the first click only, and the same dialog instance is shown again on
                // later clicks.
                if (voteEditDialog == null) {
                    voteEditDialog = new VoteEditDialog(this, R.style.Dialog_Style);
                    voteEditDialog.setCompleteVote(new VoteEditDialog.CompleteVote() {
                        @Override
                        public void onCompleted(List<Vote> list) {
                            // Replaces votes with the dialog's list. publish reads it to decide
                            // whether the topic needs confirmation first.
                            votes = list;
                            voteEditDialog.dismiss();
                        }
                    });
                }
                voteEditDialog.show();
                break;
            case R.id.write_location_switch:

                // Toggles the icons and isLocationOpen; publishArticle leaves out the location
                // fields while it is off.
                if (isLocationOpen) {
                    locationSwitchImageView.setImageResource(R.drawable.ic_location_switch_close);
                    locationImageView.setImageResource(R.drawable.ic_location_close);
                    isLocationOpen = false;
                }else{
                    locationSwitchImageView.setImageResource(R.drawable.ic_location_switch_open);
                    locationImageView.setImageResource(R.drawable.ic_location_logo);
                    isLocationOpen = true;
                }
                break;
        }
    }

    @Override
    public void imageComplete() {
        // Posted to the main thread's queue, so the scroll to the bottom and the dismissal run
        // after the current callback has returned.
        handler.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                ProgressDialogUtil.dismiss();
            }
        });
    }

    @Override
    public void removeImage(GraphicInfo bean) {
        // deleteImage dismisses this progress dialog in each branch that removes an item.
        ProgressDialogUtil.show(this);
        deleteImage(bean);
    }

    @Override
    public void replaceImage(GraphicInfo bean) {
        // Marks the next picked picture as a replacement for bean, and as a content image rather
        // than a vote image.
        this.actionType = REPLACE_IMG;
        this.currentBean = bean;
        this.voteImageIndex = -1;
        imagePickDialog.show();
    }

    @Override
    public void replaceComplete() {
        // Closes the progress dialog shown in doPhoto once the adapter reports the replaced image
        // is done.
        ProgressDialogUtil.dismiss();
    }

    /**
     * Permission request codes. CODE_FOR_CAMERA_PERMISSION has the same value 1 as
     * SELECT_PIC_BY_TACK_PHOTO, but one goes to requestPermissions and the other to
     * startActivityForResult, so they arrive through different callbacks.
     */
    private static final int CODE_FOR_CAMERA_PERMISSION = 1;
    private static final int CODE_FOR_EXTERNAL_STORAGE_PERMISSION = 2;
    // 选择图片的标识
    public static final int SELECT_PIC_BY_TACK_PHOTO = 1;
    public static final int SELECT_PIC_BY_PICK_PHOTO = 2;
    private static final int SELECT_TAG = 3;
    private static final int CUT_PHOTO = 4;

    /**
     * Local path of the last picked picture. doPhoto fills it, and the Glide callback reads it
     * when it starts the upload.
     */
    private String picPath;
    private String fileName = "icon_cover";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results load nothing, so a cancelled crop records no vote image name.
        if (resultCode == RESULT_OK) {

            // The request code tells which screen returned: the camera, the gallery or the crop
            // activity.
            switch (requestCode) {
                case SELECT_PIC_BY_TACK_PHOTO:
                    // Camera and gallery results both go to doPhoto, which tells them apart by
                    // requestCode.
                    doPhoto(requestCode, data);
                    break;
                case SELECT_PIC_BY_PICK_PHOTO:
                    doPhoto(requestCode, data);
                    break;
                case CUT_PHOTO:
                    // Stores the cropped file's name at the vote's position. uploadVoteImage reads
                    // voteImgPaths and votes with the same index, so the two lists must stay
                    // aligned. Missing earlier positions are filled with null first.
                    while (voteImgPaths.size() <= voteImageIndex) {
                        voteImgPaths.add(null);
                    }
                    voteImgPaths.set(voteImageIndex,voteImgName);
                    if (completedVoteImage != null) {
                        // The URI points at the same file cutPhoto asked the crop activity to
                        // write: PIC_DIR followed by voteImgName.
                        completedVoteImage.success("file://" + AppConstants.PIC_DIR + voteImgName, voteImageIndex);
                    }
                    break;
            }
        } else if (requestCode == SELECT_PIC_BY_TACK_PHOTO && photoUri != null) {
            // A cancelled capture removes the empty entry inserted in takePhoto.
            getContentResolver().delete(photoUri, null, null);
        }
        // The base class still sees every result, including ones handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back key event is taken over; repeats from a held key fall through to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

            back();

            // Consuming the event stops the default back handling from closing the screen before
            // back() can offer to save a draft.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Turns a camera or gallery result into a local path, then either uploads it as a content
     * image or crops it as a vote image, depending on voteImageIndex.
     */
    private void doPhoto(int requestCode, Intent data) {
        // For a camera result photoUri already holds the MediaStore entry created by takePhoto.
        // Only a gallery result carries the picture's Uri in the returned intent, and a missing
        // intent or Uri ends with a toast.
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

        // A file Uri gives its path directly; a content Uri is resolved through FileUtil.getPath.
        String scheme = photoUri.getScheme();

        if (scheme.equalsIgnoreCase("file")) {
            picPath = photoUri.getPath();
        } else if (scheme.equalsIgnoreCase("content")) {
            picPath = FileUtil.getPath(this, photoUri);
        }

        if (picPath != null) {
            LogUtil.e(TAG, "imagePath = " + picPath);

            if (voteImageIndex == -1) {
                // Shown here and closed later by imageComplete, by replaceComplete, or by
                // uploadImage when the upload fails.
                ProgressDialogUtil.show(this);

                // From API 24 on, a gallery pick takes its file path from FileUtil using the
                // returned Uri, not from picPath.
                if (requestCode == SELECT_PIC_BY_PICK_PHOTO && Build.VERSION.SDK_INT >= 24) {
                    final String filePath = new File(FileUtil.getPath(this, data.getData())).getAbsolutePath();
                    try {
                        // Glide loads the file first and the upload starts only in
                        // onResourceReady, so nothing is sent until the picture has been decoded.
                        Glide.with(this).load(filePath).into(new SimpleTarget<GlideDrawable>() {
                            @Override
                            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                uploadImage(filePath);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                } else {
                    try {
                        Glide.with(this).load("file://" + picPath).into(new SimpleTarget<GlideDrawable>() {
                            @Override
                            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                uploadImage(picPath);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // The crop output name is the picked file's name without its folder or extension;
                // for example /sdcard/DCIM/a.jpg gives a.
                voteImgName = picPath.substring(picPath.lastIndexOf("/")+1,picPath.lastIndexOf("."));
                // Vote images are not uploaded here; uploadVoteImage sends them later, when the
                // vote topic is confirmed.
                cutPhoto(photoUri);
            }
        } else {
            ToastUtils.showToast(this, "选择图片文件不正确");
        }
    }

    private String voteImgName;
    /**
     * Starts the platform crop intent with a 1:1 aspect, a 100 by 100 pixel output and upscaling
     * of small pictures. The result is written to PIC_DIR under voteImgName, where
     * onActivityResult and uploadVoteImage look for it.
     */
    private void cutPhoto(Uri uri) {
        // 剪裁图片的部分参数
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 100);
        intent.putExtra("outputY", 100);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);

        intent.putExtra("output", Uri.fromFile(new File(AppConstants.PIC_DIR + voteImgName)));
        startActivityForResult(intent, CUT_PHOTO);
    }

    /**
     * 检测权限和从相册选择
     */
    private void getImageFromGallery() {
        // requestEach reports the storage permission on its own, so three outcomes can be told
        // apart: granted, refused but still askable, and refused for good.
        new RxPermissions(this)
                .requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Action1<Permission>() {
                    @Override
                    public void call(Permission permission) {
                        if (permission.granted) {
                            // 权限被允许
                            Intent intent = new Intent(Intent.ACTION_PICK, null);
                            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                            startActivityForResult(intent, SELECT_PIC_BY_PICK_PHOTO);
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            // 权限被拒绝，但没有选择don't ask again，调用系统弹框
                            ActivityCompat.requestPermissions(WriteActivity.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    CODE_FOR_EXTERNAL_STORAGE_PERMISSION);
                        } else {
                            // 权限被拒绝，并且选择了don't ask again，弹框提示用户如何打开权限
                            DialogUtil.showCustomConfirmDialog(WriteActivity.this, new DialogUtil.ConfirmListener() {
                                        @Override
                                        public void sure() {
                                            NetworkUtils.openAppSettings(WriteActivity.this);
                                        }

                                        @Override
                                        public void cancel() {

                                        }
                                    }, "温馨提示", "去设置", "取消",
                                    "为避免影响部分功能使用，请在【权限管理】界面打开【手机存储空间】权限");
                        }
                    }
                });
    }

    /**
     * 检查权限并拍照。
     */
    private void getImageFromCamera() {
        // request folds both permissions into one Boolean, so after a refusal the rationale flag
        // of each permission is checked to choose between the settings prompt and asking again.
        new RxPermissions(this)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        if (granted) {
                            takePhoto();
                        } else {
                            if (!ActivityCompat.shouldShowRequestPermissionRationale(WriteActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    && !ActivityCompat.shouldShowRequestPermissionRationale(WriteActivity.this, Manifest.permission.CAMERA)) {
                                // 用户拒绝授予权限并且不再询问
                                DialogUtil.showCustomConfirmDialog(WriteActivity.this, new DialogUtil.ConfirmListener() {
                                            @Override
                                            public void sure() {
                                                NetworkUtils.openAppSettings(WriteActivity.this);
                                            }

                                            @Override
                                            public void cancel() {

                                            }
                                        }, "温馨提示", "去设置", "取消",
                                        "为避免影响部分功能使用，请在【权限管理】界面打开【手机存储空间】和【拍照】权限");
                            } else {
                                // 拒绝了权限申请，可以调用系统弹框继续询问
                                if (ActivityCompat.shouldShowRequestPermissionRationale(WriteActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                    // 不再询问已取消
                                    ActivityCompat.requestPermissions(WriteActivity.this,
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            CODE_FOR_CAMERA_PERMISSION);
                                }
                                if (ActivityCompat.shouldShowRequestPermissionRationale(WriteActivity.this, Manifest.permission.CAMERA)) {
                                    // 不再询问已取消
                                    ActivityCompat.requestPermissions(WriteActivity.this,
                                            new String[]{Manifest.permission.CAMERA},
                                            CODE_FOR_CAMERA_PERMISSION);
                                }
                            }
                        }
                    }
                });
    }


    /**
     * 拍照
     */
    private void takePhoto() {
        // The camera needs writable external storage; without a mounted card only a toast is
        // shown.
        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                ContentValues values = new ContentValues();
                // An empty MediaStore row is inserted to get a content Uri for the camera to write
                // into. photoUri keeps it for doPhoto, and onActivityResult deletes the row if the
                // capture is cancelled.
                photoUri = getContentResolver()
                        .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                startActivityForResult(intent, SELECT_PIC_BY_TACK_PHOTO);
            } else {
                ToastUtils.showToast(this, "内存卡不存在");
            }
        } catch (Exception e) {
            // Failures from the insert or from starting the camera end here and only show a toast.
            e.printStackTrace();
            ToastUtils.showToast(this, "请去应用管理里面去开启小记的相机相关权限!");
        }
    }

    /**
     * Compresses the picture to at most 1920 wide and 20000 high at quality 50 and posts it as the
     * img field. On a successful result it hands the returned URL and the local file URI to
     * addImage; a failed request or an unsuccessful result closes the progress dialog and shows a
     * toast.
     */
    private void uploadImage(final String imagePath) {
        RequestParams params = new RequestParams();
        try {
            params.put("img", new CompressorBuilder(this)
                    .setMaxWidth(1920.0F)
                    .setMaxHeight(20000.0F)
                    .setQuality(50)
                    .build()
                    .compressToFile(new File(imagePath)));

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        NetworkUtils.checkNetwork();
        ApiClient.post("https://api.example/version5.0/user/uploadImage.php", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ProgressDialogUtil.dismiss();
                ToastUtils.showToast(WriteActivity.this, "图片上传失败");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultInfo resultInfo = JSON.parseObject(responseString, ResultInfo.class);

                    if (resultInfo.isSuccess()) {
                        UrlInfo info = JSON.parseObject(resultInfo.getData(), UrlInfo.class);
                        // The remote URL is what gets published, the file URI is what the list
                        // displays; addImage chooses between appending and replacing by
                        // actionType.
                        addImage(info.getUrl(), "file://" + imagePath);
                    } else {
                        ProgressDialogUtil.dismiss();
                        ToastUtils.showToast(WriteActivity.this, resultInfo.getErrorMsg());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e(TAG, e.toString());
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }


    /**
     * Uploads the cropped image of the vote option at index, stores the returned URL in that
     * vote's detail, then calls itself with index + 1. After the last vote it calls publishTopic;
     * with three votes the calls run 0, 1, 2 and then publish. It reads voteImgPaths at each index
     * up to votes.size() - 1.
     */
    private void uploadVoteImage(final int index){
        RequestParams params = new RequestParams();
        try {
            params.put("img", new CompressorBuilder(this)
                    .setMaxWidth(1920.0F)
                    .setMaxHeight(20000.0F)
                    .setQuality(50)
                    .build()
                    .compressToFile(new File(AppConstants.PIC_DIR+voteImgPaths.get(index))));

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        ApiClient.post("https://api.example/version5.0/user/uploadImage.php", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultInfo resultInfo = JSON.parseObject(responseString, ResultInfo.class);
                    if (resultInfo.isSuccess()) {
                        UrlInfo info = JSON.parseObject(resultInfo.getData(), UrlInfo.class);


                        // The next upload starts only from this success callback, so the uploads
                        // run one after another.
                        votes.get(index).getDetail().setImgurl(info.getUrl());
                        if(index == votes.size() - 1){
                            publishTopic();
                        }else{
                            uploadVoteImage(index+1);
                        }
                    } else {
                        ToastUtils.showToast(WriteActivity.this, resultInfo.getErrorMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e(TAG, e.toString());
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Only new articles and drafts offer to save before leaving; topics and published-article
     * edits close directly.
     */
    private void back() {
        if (type == CREATE_ARTICLE || type == UPDATE_DRAFT) {
            // Item 1 is the first body item after the title. When it has neither text nor an image
            // the screen closes without asking.
            if (TextUtils.isEmpty(data.get(1).getContent()) && TextUtils.isEmpty(data.get(1).getImageUrl())) {
                finish();
            } else {
                DialogUtil.showCustomConfirmDialog(this, new DialogUtil.ConfirmListener() {
                    @Override
                    public void sure() {
                        // finish runs only when saveDraft returns true, so a failed save keeps the
                        // screen open.
                        if (saveDraft()) {
                            finish();
                        }
                    }

                    @Override
                    public void cancel() {
                        finish();
                    }
                }, "", "现在保存", "取消", "你确定已经保存了草稿么?");
            }
        } else {
            finish();
        }

    }

    private void getIntentData() {
        // The mode decides which extras are read and which loader fills data.
        type = getIntent().getIntExtra(EXTRA_TYPE, CREATE_ARTICLE);

        switch (type) {
            case CREATE_ARTICLE:
                cardId = getIntent().getStringExtra(EXTRA_CARD_ID);
                collid = getIntent().getStringExtra(EXTRA_COLLID);
                createArticle();
                break;
            case CREATE_TOPIC:
                createTopic();
                break;
            case UPDATE_ARTICLE:
                contentId = getIntent().getStringExtra(EXTRA_CONTENT_ID);
                getArticleInfo();
                break;
            case UPDATE_DRAFT:
                // A missing draft id stays -1, and getDraft then looks up that id.
                draftId = getIntent().getIntExtra(EXTRA_DRAFT_ID, -1);
                collid = getIntent().getStringExtra(EXTRA_COLLID);
                getDraft();
                break;
        }
    }


    /**
     * Starts an empty editor: an empty title item followed by an empty text item. The other
     * loaders end with the same shape.
     */
    private void createArticle() {
        if (data == null) {
            data = new ArrayList<GraphicInfo>();
        }
        GraphicInfo info = new GraphicInfo();
        GraphicInfo lastBean = new GraphicInfo();
        data.add(info);
        data.add(lastBean);
        setData();
    }

    /**
     * The save button is hidden so a topic cannot be stored as a draft, and the vote button is
     * shown. The list starts with the same two empty items as an article.
     */
    private void createTopic() {
        saveTextView.setVisibility(View.GONE);
        voteView.setVisibility(View.VISIBLE);
        if (data == null) {
            data = new ArrayList<GraphicInfo>();
        }
        GraphicInfo info = new GraphicInfo();
        GraphicInfo lastBean = new GraphicInfo();
        data.add(info);
        data.add(lastBean);
        setData();
    }

    /**
     * Rebuilds data from a stored draft: card id from the tags, body from the JSON content, title
     * put back at position 0. Nothing is shown when no draft has that id or the content does not
     * parse to a list.
     */
    private void getDraft() {
        draftInfo = draftManager.getById(draftId);
        if (draftInfo != null) {
            if (!TextUtils.isEmpty(draftInfo.getTags()) ) {
                // Tags are stored by saveDraft as the card id, a hash sign, then a type marker.
                // For example 123 followed by #词卡 gives cardId 123; any other marker clears
                // cardId.
                String tagType = draftInfo.getTags().split("#")[1];
                cardId = draftInfo.getTags().split("#")[0];
                if (!TextUtils.equals("词卡", tagType)) {
                    cardId = "";
                }
            }


            // The stored content holds body items only; the title is kept in its own column and
            // inserted at position 0 below.
            data = JSON.parseArray(draftInfo.getContent(), GraphicInfo.class);
            if (data != null) {
                LogUtil.d(TAG, "" + data.size());
                LogUtil.d(TAG, JSON.toJSONString(data));
                GraphicInfo titleBean = new GraphicInfo();
                titleBean.setContent(draftInfo.getTitle());
                if (!TextUtils.isEmpty(draftInfo.getSongid())) {
                    showMusic(draftInfo.getSongid());
                }
                data.add(0, titleBean);

                //添加空的末尾文本
                if (getType(data.get(data.size() - 1)) == 1) {
                    GraphicInfo textInfo = new GraphicInfo();
                    data.add(textInfo);
                }
                setData();
            }
        }
    }


    private void getArticleInfo() {
        // Loads the published article from the server, hides the save button, and rebuilds data
        // the same way getDraft does: title at 0, body after it, and an empty text item added
        // after a trailing image. The progress dialog is closed in onFinish.
        ProgressDialogUtil.show(this);

        saveTextView.setVisibility(View.GONE);
        RequestParams params = new RequestParams();
        params.put("id", contentId);

        ApiClient.post("https://api.example/version5.0/article/editableInfo.php", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultInfo resultInfo = JSON.parseObject(responseString, ResultInfo.class);
                    if (resultInfo.isSuccess()) {
                        ArticleEditInfo info = JSON.parseObject(resultInfo.getData(), ArticleEditInfo.class);

                        data = JSON.parseArray(info.getContent(), GraphicInfo.class);
                        GraphicInfo titleInfo = new GraphicInfo();
                        titleInfo.setContent(info.getTitle());
                        data.add(0,titleInfo);

                        if (!TextUtils.isEmpty(info.getSongid())) {
                            showMusic(info.getSongid());
                        }

                        //添加空的末尾文本
                        if (getType(data.get(data.size() - 1)) == 1) {
                            GraphicInfo textInfo = new GraphicInfo();
                            data.add(textInfo);
                        }

                        setData();
                    } else {
                        ToastUtils.showToast(WriteActivity.this, resultInfo.getErrorMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                ProgressDialogUtil.dismiss();
            }
        });
    }

    private void showMusic(String songId) {
    }

    /**
     * The first call creates the adapter over data with this activity as its listener. Later calls
     * only ask the adapter to recheck the image position and the list to redraw.
     */
    private void setData() {
        if (adapter == null) {
            adapter = new GraphicAdapter(this, data,this);
            myListView.setAdapter(adapter);
        } else {
            adapter.checkImagePosition();
            myListView.notifyChange();
        }
    }

    /**
     * Puts an uploaded image into data. In ADD_IMG mode it appends the image and a new empty text
     * item; in REPLACE_IMG mode it overwrites currentBean in place.
     */
    private void addImage(String url, String localUrl) {
        if (this.data != null) {
            if (actionType == ADD_IMG) {
                GraphicInfo textInfo = new GraphicInfo();
                textInfo.setContent("");

                GraphicInfo bean = new GraphicInfo();
                bean.setImageUrl(url);
                bean.setLocalUrl(localUrl);

                GraphicInfo lastBean = data.get(data.size() - 1);

                // A trailing empty text item is dropped before appending, so the list ends in one
                // empty text item after the new image. For example title, hello, empty becomes
                // title, hello, image, empty.
                if (getType(lastBean) == 0) {
                    if (lastBean.getContent() == null || lastBean.getContent().length() == 0) {
                        myListView.delete(data.lastIndexOf(lastBean));
                        data.remove(lastBean);
                    }
                }
                data.add(bean);
                data.add(textInfo);

                LogUtil.d(TAG, url);
                adapter.checkImagePosition();
                // Tells the list about the two items just appended, at the last two adapter
                // positions.
                myListView.add(adapter.getCount() - 2);
                myListView.add(adapter.getCount() - 1);
            } else {
                this.currentBean.setImageUrl(url);
                this.currentBean.setLocalUrl(localUrl);
                adapter.setImagePosition(-1);
                // The list row is redrawn at currentBean's position, which has not changed because
                // the item was edited in place.
                myListView.replace(this.data.indexOf(currentBean), currentBean);
            }

            // Reset so the next picked picture is appended unless replaceImage is called again.
            this.actionType = ADD_IMG;
        }
    }

    /**
     * Removes bean from data and from the list. When the items on both sides are text, they are
     * joined into one item so two text items do not end up next to each other.
     */
    private void deleteImage(GraphicInfo bean) {
        if (this.data != null) {
            int index = this.data.indexOf(bean);
            //删除最后
            if (index == this.data.size() - 1) {
                // The list view is told first, while indexOf can still find the item in data.
                myListView.delete(this.data.indexOf(bean));
                this.data.remove(bean);
                ProgressDialogUtil.dismiss();
            } else {
                // Index 0 is the title, so a middle item has a body item on each side.
                if (index > 1 && index < this.data.size() - 1) {
                    //中间位置
                    GraphicInfo beforeBean = this.data.get(index - 1);
                    GraphicInfo nextBean = this.data.get(index + 1);

                    // Two text neighbours are merged into the earlier one with a newline; for
                    // example abc, image, def becomes one item abc, newline, def. An empty next
                    // item leaves the earlier text followed by a newline.
                    if (getType(beforeBean) == getType(nextBean)) {
                        if (getType(beforeBean) == 0) {
                            //为文本时
                            if (nextBean.getContent() == null || nextBean.getContent().length() == 0) {
                                //下一个为空
                                beforeBean.setContent(beforeBean.getContent() + "\n");
                            } else {
                                //下一个不为空
                                beforeBean.setContent(beforeBean.getContent() + "\n" + nextBean.getContent());
                            }
                            // The later row is deleted first so that the earlier position is still
                            // correct when the second delete runs.
                            myListView.delete(this.data.indexOf(nextBean));
                            myListView.delete(this.data.indexOf(bean));
                            myListView.replace(this.data.indexOf(beforeBean), beforeBean);

                            this.data.remove(bean);
                            this.data.remove(nextBean);
                            ProgressDialogUtil.dismiss();
                        }else{
                            // Between two images nothing needs merging, so only the image itself
                            // is removed.
                            myListView.delete(this.data.indexOf(bean));
                            this.data.remove(bean);
                            ProgressDialogUtil.dismiss();
                        }
                    } else {
                        myListView.delete(this.data.indexOf(bean));
                        this.data.remove(bean);
                        ProgressDialogUtil.dismiss();
                    }
                } else if (index <= 1) {
                    //删除首个bean
                    myListView.delete(this.data.indexOf(bean));
                    this.data.remove(bean);
                    ProgressDialogUtil.dismiss();
                }
            }
        }
    }

    // 有图片地址时为图片(1)，否则为文本(0)
    private int getType(GraphicInfo bean) {
        if (bean.getImageUrl() != null && !bean.getImageUrl().equals("")) {
            return 1;
        }
        return 0;
    }

    /**
     * Tracks only what playToggleSong last asked the player service to do.
     */
    private boolean isPlaying;

    /**
     * Alternates between queuing onlineSong and starting the player service, and stopping it; it
     * does nothing while no song is set.
     */
    private void playToggleSong() {
        if (onlineSong != null) {
            if (!isPlaying) {
                SongQueue.getInstance().addSong(onlineSong);
                Intent intent = new Intent(this, XiamiPlayerService.class);
                intent.setAction("com.zennovia.player.start");
                startService(intent);
                isPlaying = true;
            } else {
                Intent intent = new Intent(this, XiamiPlayerService.class);
                intent.setAction("com.zennovia.player.stop");
                startService(intent);
                isPlaying = false;
            }


        }
    }

    /**
     * The pick dialog's two buttons lead to the permission checks for the camera or the gallery.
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
     * Stores the editor content as a draft and returns whether it was stored; back() closes the
     * screen only on true.
     */
    private boolean saveDraft() {
        boolean result = true;
        ProgressDialogUtil.show(this);
        // With an existing draft id the loaded draftInfo is reused so the update keeps its row;
        // otherwise a fresh object is built.
        if (draftId > 0) {
            draftInfo.setId(draftId);
        } else {
            draftInfo = new DraftInfo();
        }

        // The default title is written into data itself, so the editor's title item also holds it
        // afterwards.
        if (TextUtils.isEmpty(data.get(0).getContent())) {
            data.get(0).setContent("无题");
        }

        draftInfo.setTitle(data.get(0).getContent());

        // The body is serialised without the title, which is saved in its own column.
        String contentsStr = JSON.toJSONString(data.subList(1, data.size()));
        LogUtil.e(TAG, contentsStr);
        // No draft is saved when there is no body, or when the body is a single item whose only
        // field is an empty content string.
        if (data.size() <= 1 || contentsStr.equals("[{\"content\":\"\"}]")) {
            ToastUtils.showToast(this, "请输入内容,草稿保存失败");
            ProgressDialogUtil.dismiss();
            result = false;
        } else {
            draftInfo.setContent(contentsStr);
            if (onlineSong != null) {
                draftInfo.setSongid(onlineSong.getSongId() + "");
            }
            // imgUrl collects the text of each text item in order as the draft's description. With
            // no text at all, a placeholder marking an image-only draft is used.
            String imgUrl = "";
            for (int i = 1; i < data.size(); i++) {
                GraphicInfo info = data.get(i);
                if (getType(info) == 0) {
                    imgUrl += info.getContent();
                }
            }

            if (TextUtils.isEmpty(imgUrl)) {
                imgUrl = "[图片]";
            }
            // Written in the form getDraft splits on the hash sign.
            if (!TextUtils.isEmpty(cardId)) {
                draftInfo.setTags(cardId + "#词卡");
            }
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
            draftInfo.setDateString(sdf.format(new Date()));
            draftInfo.setDesc(imgUrl);

            // An existing row for draftId is updated. Otherwise saveIfNotExists inserts one, and
            // its id is kept so the next save updates the same row.
            DraftInfo has = draftManager.getById(draftId);
            if (has != null) {
                draftManager.update(draftInfo);
                ToastUtils.showToast(this, "草稿保存成功");
            } else {
                DraftInfo info = draftManager.saveIfNotExists(draftInfo);
                if (info == null) {
                    ToastUtils.showToast(this, "草稿保存失败");
                    ProgressDialogUtil.dismiss();
                    return false;
                }
                ToastUtils.showToast(this, "草稿保存成功");
                draftId = info.getId();
            }

            ProgressDialogUtil.dismiss();
        }

        return result;
    }

    private List<Vote> votes;
    /**
     * New articles and drafts both go through publishArticle, published articles through
     * editArticle, topics through publishTopic.
     */
    private void publish() {
        switch (type) {
            case CREATE_ARTICLE:
                publishArticle();
                break;
            case CREATE_TOPIC:
                // Vote topics ask for confirmation first; confirmCallBack.sure then uploads the
                // vote images or publishes directly.
                if(votes!=null&&votes.size()>0){
                    confrimDialog.setContent("花费20积分发布投票话题?");
                    confrimDialog.show();
                }else{
                    publishTopic();
                }
                break;
            case UPDATE_ARTICLE:
                editArticle();
                break;
            case UPDATE_DRAFT:
                publishArticle();
                break;
            default:
                break;
        }
    }

    /**
     * Checks that there is a title and a non-empty body, then posts them with optional location,
     * collection, card and song fields.
     */
    private void publishArticle() {
        String title = data.get(0).getContent();
        String contentsStr = JSON.toJSONString(data.subList(1, data.size()));
        if (TextUtils.isEmpty(title)) {
            ToastUtils.showToast(this, "请输入标题");
        } else {
            LogUtil.e(TAG, contentsStr);
            // The same empty-body rule as in saveDraft.
            if (data.size() <= 1 || contentsStr.equals("[{\"content\":\"\"}]")) {
                ToastUtils.showToast(this, "请输入内容");
            } else {
                ProgressDialogUtil.show(this);
                RequestParams params = new RequestParams();
                params.put("title", title);
                params.put("content", contentsStr);
                if(isLocationOpen && locationInfo != null){
                    params.put("city",locationInfo.getCity());
                    params.put("district",locationInfo.getDistrict());
                    params.put("detail",locationInfo.getDetail());
                    params.put("longitude",Double.valueOf(locationInfo.getLongitude()));
                    params.put("latitude",Double.valueOf(locationInfo.getLatitude()));
                }
                if (!TextUtils.isEmpty(collid)) {
                    params.put("collid", collid);
                }
                // The type field is 15 for a plain article and 1 for one written for a card, which
                // also sends the card id.
                if(TextUtils.isEmpty(cardId)){
                    params.put("type",15);
                }else{
                    params.put("type",1);
                    params.put("wordcardid",cardId);
                }
                if (onlineSong != null) {
                    params.put("songid", onlineSong.getSongId() + "");
                }

                ApiClient.post("https://api.example/version5.0/article/add.php", params, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        LogUtil.e(TAG, responseString);
                        try {
                            ResultInfo resultInfo = JSON.parseObject(responseString, ResultInfo.class);
                            if (resultInfo.isSuccess()) {

                                // Without a collection id, the new article's id and title are
                                // passed on to AddCollInfoActivity.
                                if (TextUtils.isEmpty(collid)) {

                                    IdInfo idInfo = JSON.parseObject(resultInfo.getData(), IdInfo.class);
                                    Intent intent = new Intent(WriteActivity.this, AddCollInfoActivity.class);
                                    intent.putExtra("extra_id", idInfo.getId());
                                    intent.putExtra("extra_title", data.get(0).getContent());
                                    startActivity(intent);
                                }

                                // A draft that was loaded or saved in this session is removed from
                                // the database once it has been published.
                                if (draftInfo != null) {
                                    draftManager.delete(draftInfo);
                                }

                                finish();
                                // Two broadcasts announce the new article after the screen is
                                // asked to close: the feed update and user_write_add_complete.
                                sendUpdateFeedBroadcast();
                                Intent welcomeIntent = new Intent();
                                welcomeIntent.setAction("user_write_add_complete");
                                sendBroadcast(welcomeIntent);

                            } else {
                                ToastUtils.showToast(WriteActivity.this, resultInfo.getErrorMsg());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        ProgressDialogUtil.dismiss();
                    }
                });
            }
        }
    }

    /**
     * Unlike publishArticle it checks only the title, so the body may be empty. votes go along as
     * JSON when present, after uploadVoteImage has filled in each image URL.
     */
    private void publishTopic() {
        String title = data.get(0).getContent();
        String contentsStr = JSON.toJSONString(data.subList(1, data.size()));
        if (TextUtils.isEmpty(title)) {
            ToastUtils.showToast(this, "请输入标题");
        } else {
            ProgressDialogUtil.show(this);
            RequestParams params = new RequestParams();
            params.put("title", title);
            params.put("content", contentsStr);
            if(votes!=null&&votes.size()!=0) {
                params.put("vote", JSON.toJSONString(votes));
            }
            if (onlineSong != null) {
                params.put("songid", onlineSong.getSongId() + "");
            }

            ApiClient.post("https://api.example/version5.0/topic/add.php", params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    LogUtil.e(TAG, responseString);
                    try {
                        ResultInfo resultInfo = JSON.parseObject(responseString, ResultInfo.class);
                        if (resultInfo.isSuccess()) {
                            ToastUtils.showToast(WriteActivity.this, "话题发布成功");
                            sendUpdateFeedBroadcast();
                            finish();
                        } else {
                            ToastUtils.showToast(WriteActivity.this, resultInfo.getErrorMsg());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    ProgressDialogUtil.dismiss();
                }
            });
        }
    }

    /**
     * Sends contentId with the new title and body; location, card and collection fields are not
     * sent on this path.
     */
    private void editArticle() {
        String title = data.get(0).getContent();
        String contentsStr = JSON.toJSONString(data.subList(1, data.size()));
        if (TextUtils.isEmpty(title)) {
            ToastUtils.showToast(this, "请输入标题");
        } else {
            ProgressDialogUtil.show(this);
            RequestParams params = new RequestParams();
            params.put("id", contentId);
            params.put("title", title);
            params.put("content", contentsStr);

            if (onlineSong != null) {
                params.put("songid", onlineSong.getSongId() + "");
            }

            ApiClient.post("https://api.example/version5.0/article/modify.php", params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    LogUtil.e(TAG, responseString);
                    try {
                        ResultInfo resultInfo = JSON.parseObject(responseString, ResultInfo.class);
                        if (resultInfo.isSuccess()) {
                            ToastUtils.showToast(WriteActivity.this, "文章修改成功");
                            finish();
                        } else {
                            ToastUtils.showToast(WriteActivity.this, resultInfo.getErrorMsg());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    ProgressDialogUtil.dismiss();
                }
            });
        }
    }

    /**
     * Receives the location_action broadcast registered in initLocation and passes its coordinates
     * to LocationUtils.
     */
    private class LocationBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("location_action")) {
                // Missing extras default to 0.0 and are still passed to locate.
                double lat = intent.getDoubleExtra("location_latitude", 0);
                double lon = intent.getDoubleExtra("location_longitude", 0);
                locationUtils.locate(lat, lon);
            }
        }
    }

    /**
     * Receives resolved locations from LocationUtils.
     */
    private LocationUtils.LocationInfoListener listener = new LocationUtils.LocationInfoListener() {
        @Override
        public void getLocation(LocationInfo info) {
            locationInfo = info;
            // The label changes only when a city is known, but locationInfo is stored either way.
            if (!TextUtils.isEmpty(info.getCity())) {
                locationTextView.setText(info.getCity() + "·" + info.getDetail());
            }
        }
    };

    /**
     * These LocationListener callbacks do nothing; location reaches this screen through the
     * broadcast receiver instead.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * Tells other screens listening for this action that the feed has new content.
     */
    private void sendUpdateFeedBroadcast(){
        Intent updateFeedIntent = new Intent();
        updateFeedIntent.setAction("com.zennovia.update.feed");
        sendBroadcast(updateFeedIntent);
    }

    @Override
    protected void onDestroy() {
        // Matches the single registration in initLocation.
        if (locationBroadcastReceiver != null) {
            unregisterReceiver(locationBroadcastReceiver);
        }
        super.onDestroy();
    }

    /**
     * 确认投票确认框
     */
    private ConfirmDialog.ConfirmCallBack confirmCallBack = new ConfirmDialog.ConfirmCallBack() {
        @Override
        public void sure() {
            // Only the first vote's image URL decides the path: if it is set, the upload chain
            // starts at index 0 and publishes after the last vote; otherwise publishTopic runs
            // with the votes as they are. The dialog is shown only from publish when votes is
            // non-empty, so index 0 exists.
            if(!TextUtils.isEmpty(votes.get(0).getDetail().getImgurl())){
                uploadVoteImage(0);
            }else{
                publishTopic();
            }
        }

        @Override
        public void cancel() {

        }
    };
}
