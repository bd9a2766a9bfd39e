/*
 * Shows the user's avatar and links to the cafe settings and basic info screens, using a CafeInfo
 * passed under EXTRA_CAFE. Tapping the avatar runs the same camera or gallery, resolve and crop
 * chain as SetCafeActivity, but crops to 100 by 100 into the icon_head file and uploads the result
 * as the icon. On success the icon URL is written into GlobalApp's UserInfo, saved to preferences
 * as JSON and announced with a user_login_complete broadcast. MyReceiver is registered in
 * progressLogic and unregistered in onDestroy; it listens for that action and reloads the avatar
 * from GlobalApp's UserInfo while the user is logged in.
 */
package com.zennovia.client.ui.activity;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zennovia.client.R;
import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.model.CafeInfo;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.model.UrlInfo;
import com.zennovia.client.model.UserInfo;
import com.zennovia.client.ui.dialog.ImagePickDialog;
import com.zennovia.client.ui.dialog.ProgressDialogUtil;
import com.zennovia.client.common.AppConstants;
import com.zennovia.client.utils.FileUtil;
import com.zennovia.client.utils.NetworkUtils;
import com.zennovia.client.utils.PreferenceUtils;
import com.zennovia.client.utils.ToastUtils;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;

public class UserSettingActivity extends BaseActivity {
    /**
     * This key differs from SetCafeActivity.EXTRA_CAFE; when that screen is opened, the cafe
     * object is forwarded under that class's own key.
     */
    public static final String EXTRA_CAFE = "user_cafe";

    private View mUserInforSettingView;
    private View mUserZennoviaSettingView;
    private View mBackView;
    private ImageView mIconImageView;
    private TextView mTitleTextView;

    private CafeInfo mCafeInfo;

    /**
     * Crop output name under AppConstants.PIC_DIR. It differs from the cover file name, so an
     * avatar crop and a cover crop go to separate paths.
     */
    private String fileName = "icon_head";
    private String picPath;// 拍照/图片绝对路径
    /**
     * Request codes with the same values and the same roles as in SetCafeActivity: camera and
     * gallery feed doPhoto, and the crop code triggers the upload.
     */
    private final static int SELECT_PIC_BY_TACK_PHOTO = 1;
    private final static int SELECT_PIC_BY_PICK_PHOTO = 2;
    private final static int CUT_PHOTO = 3;

    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    private ImagePickDialog imagePickDialog;

    /**
     * Created in initView so that onDestroy can unregister it; registration happens in
     * progressLogic.
     */
    private MyReceiver myReceiver;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_user_setting;
    }

    @Override
    protected void initView() {
        mBackView = findViewById(R.id.title_bar_back_view);
        mTitleTextView = (TextView) findViewById(R.id.title_bar_title_tx);
        mTitleTextView.setVisibility(View.VISIBLE);
        mTitleTextView.setText("个人设置");
        mUserZennoviaSettingView = findViewById(R.id.user_setting_zennovia_setting);
        mUserInforSettingView = findViewById(R.id.user_setting_info_setting);
        mIconImageView = (ImageView) findViewById(R.id.user_setting_head_img);

        imagePickDialog = new ImagePickDialog(this, R.style.Dialog_Style);
        myReceiver = new MyReceiver();
        imageLoader = ImageLoader.getInstance();
        // Same display options as the cover screen: the default drawable for loading, empty and
        // failed images, with memory and disk caching.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_default)
                .showImageForEmptyUri(R.drawable.ic_default)
                .showImageOnFail(R.drawable.ic_default).cacheInMemory(true)
                .cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    @Override
    protected void setListener() {
        mBackView.setOnClickListener(this);
        mUserZennoviaSettingView.setOnClickListener(this);
        mUserInforSettingView.setOnClickListener(this);
        mIconImageView.setOnClickListener(this);
        imagePickDialog.setImagePickClickListener(pickClickListener);
    }

    @Override
    protected void progressLogic() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("user_login_complete");
        // From here on the avatar is redrawn whenever any sender broadcasts user_login_complete,
        // including uploadHead below.
        registerReceiver(myReceiver, filter);
        mCafeInfo = (CafeInfo) getIntent().getSerializableExtra(EXTRA_CAFE);
        // The first avatar comes from the passed CafeInfo's user info, while later refreshes come
        // from GlobalApp's UserInfo.
        imageLoader.displayImage(mCafeInfo.getUserinfo().getIcon(), mIconImageView, options);
    }

    @Override
    protected void onDestroy() {
        if (myReceiver != null) {
            // Unregistering before super.onDestroy keeps the receiver from outliving the activity.
            unregisterReceiver(myReceiver);
        }
        super.onDestroy();
    }


    @Override
    protected void onClickEvent(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.title_bar_back_view:
                finish();
                break;
            case R.id.user_setting_head_img:
                imagePickDialog.show();
                break;
            case R.id.user_setting_zennovia_setting:
                intent = new Intent(this, SetCafeActivity.class);
                // Forwards the same CafeInfo to the cafe settings screen. That screen reports
                // changes only through new_cafe broadcasts, and this activity does not register
                // for that action.
                intent.putExtra(SetCafeActivity.EXTRA_CAFE, mCafeInfo);
                startActivity(intent);
                break;
            case R.id.user_setting_info_setting:
                intent = new Intent(this, UserBasicInfoActivity.class);
                // The user id is passed under the literal key extra_id.
                intent.putExtra("extra_id", mCafeInfo.getUserinfo().getUid());
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case SELECT_PIC_BY_TACK_PHOTO: // 相机
                    doPhoto(requestCode, data);
                    break;
                case SELECT_PIC_BY_PICK_PHOTO: // 相册
                    doPhoto(requestCode, data);
                    break;
                case CUT_PHOTO: // 剪切完成
                    // The crop is shown from the local file before the upload result is known,
                    // then sent from the same path.
                    imageLoader.displayImage("file://" + AppConstants.PIC_DIR + fileName, mIconImageView);
                    uploadHead(new File(AppConstants.PIC_DIR + fileName));
                    break;
                default:
                    break;
            }
        } else if (requestCode == SELECT_PIC_BY_TACK_PHOTO && photoUri != null) {
            // A cancelled capture removes the empty entry inserted in getImageFromCamera.
            getContentResolver().delete(photoUri, null, null);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 选择图片后，获取图片的路径
     *
     * @param requestCode
     * @param data
     */
    private void doPhoto(int requestCode, Intent data) {
        if (requestCode == SELECT_PIC_BY_PICK_PHOTO) {
            if (data == null) {
                ToastUtils.show(this, "选择图片出错");
                return;
            }
            photoUri = data.getData();
            if (photoUri == null) {
                ToastUtils.show(this, "选择图片出错");
                return;
            }
        }
        String scheme = photoUri.getScheme();
        if (scheme.equalsIgnoreCase("file")) {
            picPath = photoUri.getPath();
        } else if (scheme.equalsIgnoreCase("content")) {
            picPath = FileUtil.getPath(this, photoUri);
        }
        if (picPath != null) {
            cutPhoto(photoUri);
        } else {
            ToastUtils.show(this, "选择图片文件不正确");
        }
    }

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
     * 通过相机获取图片
     */
    private void getImageFromCamera() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            ContentValues values = new ContentValues();
            // The empty row inserted here receives the camera output through EXTRA_OUTPUT, and
            // photoUri keeps its URI for doPhoto or for cleanup.
            photoUri = this.getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(intent, SELECT_PIC_BY_TACK_PHOTO);
        } else {
            ToastUtils.show(this, "内存卡不存在");
        }
    }

    /**
     * 从相册中获取图片
     */
    private void getImageFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "image/*");
        startActivityForResult(intent, SELECT_PIC_BY_PICK_PHOTO);
    }

    /**
     * 裁剪图片方法实现
     *
     * @param uri
     */
    private void cutPhoto(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 100);
        intent.putExtra("outputY", 100);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);

        intent.putExtra("output", Uri.fromFile(new File(AppConstants.PIC_DIR
                + fileName)));
        startActivityForResult(intent, CUT_PHOTO);
    }

    /**
     * 上传用户头像
     *
     * @param image
     */
    private void uploadHead(File image) {
        ProgressDialogUtil.show(this);
        RequestParams params = new RequestParams();
        try {
            params.put("icon", image);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            ProgressDialogUtil.dismiss();
            ToastUtils.show(this, "选择图片文件不正确");
            return;
        }
        // The nonce is used both in the signed URL suffix and as an argument to ApiClient.post.
        String time = NetworkUtils.getNonce();
        ApiClient.post("http://api.app.example/version4.0/user/uploadIcon.php" + getSigString(time), params, time, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  String response) {
                try {
                    ResultInfo result = JSON.parseObject(response, ResultInfo.class);
                    if (result.isSuccess()) {
                        UrlInfo url = JSON.parseObject(result.getData(), UrlInfo.class);
                        ToastUtils.show(UserSettingActivity.this, "操作成功");
                        // GlobalApp's UserInfo is changed in place and then saved as JSON under
                        // the preference key, so later reads of that key see the new icon.
                        UserInfo userInfo = GlobalApp.mApp.getUserInfo();
                        userInfo.setIcon(url.getUrl());
                        PreferenceUtils.putString("com.zennovia.client.userinfo", JSON.toJSONString(userInfo));

                        Intent intent = new Intent();
                        intent.setAction("user_login_complete");
                        // MyReceiver in this activity also receives this broadcast and redraws the
                        // avatar from the updated global UserInfo.
                        sendBroadcast(intent);
                    } else {
                        ToastUtils.show(UserSettingActivity.this, result.getErrorMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.show(UserSettingActivity.this, "操作失败");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
            }

            @Override
            public void onFinish() {
                // Dismisses the progress dialog after both success and failure.
                super.onFinish();
                ProgressDialogUtil.dismiss();
            }
        });
    }

    /**
     * Redraws the avatar only when the action is user_login_complete and GlobalApp reports a
     * login, using the shared display options.
     */
    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("user_login_complete") && GlobalApp.mApp.isLogin()) {
                UserInfo userInfo = GlobalApp.mApp.getUserInfo();
                imageLoader.displayImage(userInfo.getIcon(), mIconImageView, options);
            }
        }
    }

}
