/*
 * Collects a nickname, password, SMS captcha and optional avatar for a phone number passed in by
 * the launching Intent, then posts them to a registration endpoint. progressLogic reads the phone
 * extras and starts a 60-second countdown on mHandler, and resending the captcha is refused while
 * isTiming is true. Tapping the avatar opens ImagePickDialog, whose camera or gallery callback
 * starts an activity for a result. onActivityResult hands the picture to doPhoto, which resolves
 * its file path and starts a crop writing to PIC_DIR + fileName; a returned crop sets isUpload.
 * register() compresses that file when isUpload is set, and on success caches the user JSON,
 * broadcasts user_login_complete and finishes.
 */
package com.zennovia.client.ui.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zennovia.client.R;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.common.AppConstants;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.model.UserInfo;
import com.zennovia.client.ui.dialog.ImagePickDialog;
import com.zennovia.client.ui.dialog.ProgressDialogUtil;
import com.zennovia.client.utils.LogUtil;
import com.zennovia.client.utils.NetworkUtils;
import com.zennovia.client.utils.PreferenceUtils;
import com.zennovia.client.utils.ToastUtils;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 注册界面
 */
public class RegisterActivity extends BaseActivity implements TextWatcher, ImagePickDialog.ImagePickClickListener {

    private final String TAG = RegisterActivity.class.getSimpleName();

    // EXTRA
    public static final String EXTRA_PHONE = "extra_phone";
    /**
     * Keys under which the launching screen passes the phone number and its area code, for example
     * "+86"; getIntentData reads both and the request methods combine them into the mobile
     * parameter.
     */
    public static final String EXTRA_AREA_CODE = "extra_area_code";

    // Results
    private static final int SELECT_PIC_BY_TACK_PHOTO = 1; // 拍照
    /**
     * Request codes for startActivityForResult; onActivityResult tells camera, gallery and crop
     * results apart by them, so the three values must stay distinct.
     */
    private static final int SELECT_PIC_BY_PICK_PHOTO = 2; // 从相册获取
    private static final int CUT_PHOTO = 3;   // 裁剪照片

    // Views
    private View backView;
    private TextView titleTextView;
    private CircleImageView headImageView;
    private EditText captchaEditText;
    private EditText passwordEditText;
    private EditText nameEditText;
    private View commitView;
    /**
     * Shows the countdown while isTiming is true, then turns into the clickable resend prompt.
     */
    private TextView timeTextView;

    // Vice Views
    private ImagePickDialog imagePickDialog;

    private String phoneString;
    private String areaCode;
    /**
     * Becomes true only when a crop returns RESULT_OK; register() then attaches the cropped file
     * as the icon.
     */
    private boolean isUpload;


    // 用于计时
    private Handler mHandler;
    /**
     * Seconds left in the countdown, reset to 60 when it runs out; onClickEvent allows a resend
     * only when this is 60 and isTiming is false.
     */
    private int time = 60;
    /**
     * Starts true, so a resend is refused until the countdown has run at least once and cleared
     * it.
     */
    private boolean isTiming = true;

    /**
     * Crop output file under PIC_DIR; cutPhoto writes it, and onActivityResult and register read
     * it, so all three must build the same path.
     */
    private String fileName = "icon_head";
    private String picPath;

    /**
     * Ticks once a second on mHandler. Starting from 60, the first run shows 59 and the sixtieth
     * shows 0, then time is reset to 60, the resend prompt is shown and isTiming is cleared. The
     * postDelayed after that reset still queues one more run, which finds isTiming false and stops
     * without posting again.
     */
    private Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            if (isTiming) {
                time--;
                timeTextView.setText("验证码已发送:  " + time + "秒");
                if (time == 0) {
                    time = 60;
                    mHandler.removeCallbacks(this);
                    timeTextView.setText("收听语音验证码");
                    isTiming = false;
                }
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_register;
    }

    @Override
    protected void initView() {
        // Created without a Looper argument, so it binds to the thread running initView and the
        // timer's view updates run on that thread.
        mHandler = new Handler();

        // 初始化 Vice Views
        imagePickDialog = new ImagePickDialog(this, R.style.Dialog_Style);

        backView = findViewById(R.id.title_bar_back_view);
        titleTextView = (TextView) findViewById(R.id.title_bar_title_tx);
        headImageView = (CircleImageView) findViewById(R.id.register_header_img);
        captchaEditText = (EditText) findViewById(R.id.register_captcha_edit);
        passwordEditText = (EditText) findViewById(R.id.register_password_edit);
        nameEditText = (EditText) findViewById(R.id.register_name_edit);
        commitView = findViewById(R.id.register_commit_view);
        timeTextView = (TextView) findViewById(R.id.register_time_tx);
    }

    @Override
    protected void setListener() {
        // Each view registered with this activity reports its clicks to onClickEvent, which
        // dispatches on the view id.
        backView.setOnClickListener(this);
        titleTextView.setOnClickListener(this);
        imagePickDialog.setImagePickClickListener(this);
        headImageView.setOnClickListener(this);
        nameEditText.addTextChangedListener(this);
        passwordEditText.addTextChangedListener(this);
        captchaEditText.addTextChangedListener(this);
        timeTextView.setOnClickListener(this);
        commitView.setOnClickListener(this);
    }

    @Override
    protected void progressLogic() {

        titleTextView.setText("基本信息");

        // Relies on the views bound in initView, since it sets the title and getIntentData may
        // start the countdown that writes to timeTextView.
        getIntentData();
    }

    @Override
    protected void onClickEvent(View view) {
        switch (view.getId()) {
            case R.id.title_bar_back_view:
                finish();
                break;
            case R.id.register_header_img:
                imagePickDialog.show();
                break;
            case R.id.register_commit_view:
                register();
                break;
            case R.id.register_time_tx:
                // 仅在计时结束后才允许重新获取验证码
                if (time == 60 && !isTiming)
                    getCaptcha(2);
                break;
        }
    }

    /***************************
     * 选取照片等方法开始
     *********************************/

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 解析 Intent返回值
        if (resultCode == RESULT_OK) {
            // Only RESULT_OK results load a picture. A cancelled camera, gallery or crop leaves the
            // current avatar and isUpload untouched.
            switch (requestCode) {
                // Camera and gallery results both go to doPhoto, which reads photoUri differently
                // for each request code.
                case SELECT_PIC_BY_TACK_PHOTO:
                    // 拍照
                    doPhoto(requestCode, data);
                    break;
                case SELECT_PIC_BY_PICK_PHOTO:
                    // 从相册获取
                    doPhoto(requestCode, data);
                    break;
                // The crop wrote its output to PIC_DIR + fileName; isUpload is set before the
                // preview loads, so register() still uploads the file if the Glide load throws.
                case CUT_PHOTO:
                    // 剪切图片返回
                    isUpload = true;
                    try {
                        Glide.with(this)
                                .load("file://" + AppConstants.PIC_DIR + fileName)
                                .into(headImageView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }

        } else if (requestCode == SELECT_PIC_BY_TACK_PHOTO && photoUri != null) {
            // A cancelled capture removes the empty entry inserted in getImageFromCamera.
            getContentResolver().delete(photoUri, null, null);
        }
        // Called after the handling above, whatever the request code or result.
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void cameraClick() {
        // 打开照相机
        getImageFromCamera();
    }

    /**
     * 从相册获取
     */
    @Override
    public void galleryClick() {
        getImageFromGallery();
    }

    /**
     * 从相册获取图片
     */
    private void getImageFromGallery() {
        // 调用系统相册
        Intent picIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        // Restates the gallery URI and limits the pick to image types.
        picIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(picIntent, SELECT_PIC_BY_PICK_PHOTO);
    }

    /**
     * 从相机获取图片
     */
    private void getImageFromCamera() {
        // 判断内存卡是否可用
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // 跳转系统照相机
            Intent takeIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // An empty MediaStore row is inserted first so the camera writes the full-size shot to
            // photoUri; doPhoto later queries that same Uri for its file path, and a cancelled
            // capture deletes the row.
            ContentValues values = new ContentValues();
            photoUri = this.getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            takeIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(takeIntent, SELECT_PIC_BY_TACK_PHOTO);
        } else {
            // Reached when external storage is not mounted, so no capture is started.
            ToastUtils.showToast(RegisterActivity.this, "内存卡不存在");
        }
    }

    /**
     * 裁剪图片
     *
     * @param uri
     */
    private void cutPhoto(Uri uri) {
        // Asks the system crop activity for a square 1:1 crop scaled to 500 by 500 and written to
        // PIC_DIR + fileName, which onActivityResult reloads under CUT_PHOTO.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // 裁剪框比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // 裁剪后输出图片的尺寸大小
        intent.putExtra("outputX", 500);
        intent.putExtra("outputY", 500);
        intent.putExtra("output", Uri.fromFile(new File(AppConstants.PIC_DIR + fileName)));
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);// 去黑边
        startActivityForResult(intent, CUT_PHOTO);
    }

    /**
     * For a gallery result photoUri is replaced by the picked Uri; for a camera result it keeps
     * the Uri inserted in getImageFromCamera, because the capture Intent's data is not read.
     * Either way the DATA column is queried for a file path, and the crop starts only when one is
     * found.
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

        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(photoUri, filePathColumn,
                null, null, null);
        if (cursor != null) {
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            // moveToFirst guards an empty cursor and the index check guards a provider without the
            // DATA column; either case sets picPath to null and shows the error toast below.
            picPath = cursor.moveToFirst() && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
            cursor.close();
        }


        if (picPath != null) {
            LogUtil.info(TAG, "imagePath = " + picPath);
            cutPhoto(photoUri);
        } else {
            ToastUtils.showToast(this, "选择图片文件不正确");
        }
    }

    /************
     * 选取照片等方法结束
     *********************************/


    /**********************
     * 工具方法开始
     *****************************/

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**********************
     * 工具方法结束
     *****************************/


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the countdown state and removes any queued run so timerRunnable does not update
        // timeTextView after the activity is destroyed.
        isTiming = false;
        time = 60;
        mHandler.removeCallbacks(timerRunnable);
    }

    /**********************
     * 网络访问代码开始
     *****************************/

    /**
     * get extra data
     */
    private void getIntentData() {
        // With a missing or empty phone number only a toast is shown; isTiming keeps its initial
        // true, so the resend link stays disabled.
        phoneString = getIntent().getStringExtra(EXTRA_PHONE);
        areaCode = getIntent().getStringExtra(EXTRA_AREA_CODE);

        if (!TextUtils.isEmpty(phoneString)) {
            // 发送获得短信开始计时
            mHandler.post(timerRunnable);
            isTiming = true;
        } else {
            ToastUtils.showToast(this, "未获取到手机号");
        }
    }

    /**
     * type is sent unchanged; the only caller in onClickEvent passes 2.
     */
    private void getCaptcha(int type) {

        if (isTiming) {
            ToastUtils.showToast(RegisterActivity.this, "请稍后再试");
        } else {

            NetworkUtils.prepareRequest();

            RequestParams rp = new RequestParams();
            // Outside +86 the plus sign becomes 00, so area code +852 is sent as a 00852 prefix
            // before the phone number; for +86 the bare number is sent.
            if (!areaCode.equals("+86")) {
                rp.put("mobile", areaCode.replace("+", "00") + phoneString);
            } else {
                rp.put("mobile", phoneString);
            }
            rp.put("type", type);
            rp.put("ext", "1");
            ApiClient.post("https://api.service.example/version5.0/user/captcha.php", rp, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                    ToastUtils.showToast(RegisterActivity.this, "操作失败");
                }

                @Override
                public void onSuccess(int i, Header[] headers, String s) {
                    LogUtil.info(TAG, s + "");

                    try {
                        ResultInfo resultInfo = JSON.parseObject(s, ResultInfo.class);
                        // post only queues the run, so isTiming is already true when the first
                        // tick executes and the countdown starts again from 60.
                        if (resultInfo.isSuccess()) {
                            // 验证码获得成功，发送短信计时
                            mHandler.post(timerRunnable);
                            isTiming = true;
                        } else {
                            // 验证码获取失败
                            ToastUtils.showToast(RegisterActivity.this, resultInfo.getErrorMsg());
                        }
                    } catch (Exception e) {
                        // A JSON parse error or a null parse result lands here and is shown as a
                        // data error.
                        e.printStackTrace();
                        ToastUtils.showToast(RegisterActivity.this, "数据异常");
                    }

                }
            });
        }
    }


    /**
     * All three fields must be non-empty before any request is made; the avatar is optional.
     */
    private void register() {
        if (TextUtils.isEmpty(passwordEditText.getText())
                || TextUtils.isEmpty(nameEditText.getText())
                || TextUtils.isEmpty(captchaEditText.getText())) {
            ToastUtils.showToast(RegisterActivity.this, "请填写完整信息");
            return;
        }

        // The progress dialog shown here is dismissed in onFinish, after both success and failure.
        ProgressDialogUtil.show(RegisterActivity.this);

        NetworkUtils.prepareRequest();

        RequestParams rp = new RequestParams();
        if (!areaCode.equals("+86")) {
            // Here the plus sign is only removed, so +852 gives 852 before the phone number,
            // unlike the 00 prefix built in getCaptcha.
            rp.put("mobile", areaCode.replace("+", "") + phoneString);
        } else {
            rp.put("mobile", phoneString);
        }
        rp.put("uname", nameEditText.getText().toString());
        rp.put("password", passwordEditText.getText().toString());
        rp.put("captcha", captchaEditText.getText().toString());

        // 压缩头像后上传
        if (isUpload) {
            try {
                // Re-encodes the cropped avatar at quality 50 within 1920 wide and 20000 high; if
                // a FileNotFoundException is thrown, it is printed and the request goes out
                // without an icon.
                rp.put("icon", new lib.image.compress.core.CompressorBuilder(this)
                        .setMaxWidth(1920.0F)
                        .setMaxHeight(20000.0F)
                        .setQuality(50)
                        .build().compressToFile(new File(AppConstants.PIC_DIR + fileName)));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        ApiClient.post("https://api.service.example/version5.0/user/register.php", rp, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                ToastUtils.showToast(RegisterActivity.this, "操作失败");
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                try {
                    LogUtil.info(TAG, s + "");
                    ResultInfo resultInfo = com.alibaba.fastjson.JSON.parseObject(s, ResultInfo.class);
                    if (resultInfo.isSuccess()) {
                        // The user object from the response data is cached as JSON under a fixed
                        // preference key, and the user_login_complete broadcast lets listening
                        // screens react before this one finishes.
                        UserInfo userInfo = JSON.parseObject(resultInfo.getData(), UserInfo.class);
                        // 放入缓存
                        PreferenceUtils.putString("com.zennovia.client.userinfo", JSON.toJSONString(userInfo));

                        ToastUtils.showToast(RegisterActivity.this, "示例欢迎你");

                        // 发送广播登录成功
                        Intent intent = new Intent();
                        intent.setAction("user_login_complete");
                        sendBroadcast(intent);
                        finish();
                    } else {
                        // 注册失败
                        ToastUtils.showToast(RegisterActivity.this, resultInfo.getErrorMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showToast(RegisterActivity.this, "操作失败");
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after either onSuccess or onFailure, closing the dialog shown before the
                // request.
                ProgressDialogUtil.dismiss();
            }
        });

    }

    /**********************
     * 网络访问代码结束
     *****************************/
}
