/*
 * Lets the user edit a cafe's name, description and cover image, starting from a CafeInfo passed
 * in the launching Intent under EXTRA_CAFE. Name and description are edited through one EditDialog
 * bound to whichever TextView was tapped, and the title-bar right button posts them together to
 * the space modify endpoint. The cover follows a separate chain: ImagePickDialog starts the camera
 * or the gallery, doPhoto turns the returned URI into a path, cutPhoto crops it into a fixed file
 * under AppConstants.PIC_DIR, and the crop result is uploaded at once. Each successful request
 * updates cafeInfo and broadcasts it with the action new_cafe.
 */
package com.zennovia.client.ui.activity;

import android.content.ContentValues;
import android.content.Intent;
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
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.model.CafeInfo;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.model.UrlInfo;
import com.zennovia.client.ui.dialog.EditDialog;
import com.zennovia.client.ui.dialog.ImagePickDialog;
import com.zennovia.client.ui.dialog.ProgressDialogUtil;
import com.zennovia.client.utils.FileUtil;
import com.zennovia.client.utils.LogUtil;
import com.zennovia.client.common.AppConstants;
import com.zennovia.client.utils.NetworkUtils;
import com.zennovia.client.utils.ToastUtils;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;

public class SetCafeActivity extends BaseActivity {
    private static final String TAG = SetCafeActivity.class.getSimpleName();
    /**
     * Intent extra key for the serialized CafeInfo; getIntentData reads the input under it, and
     * both requests use it again to attach the updated object to their new_cafe broadcasts.
     */
    public static final String EXTRA_CAFE = "extra_cafe";

    private TextView rightTextView;
    private TextView nameTextView;
    private TextView descTextView;
    private TextView titleTextView;
    private View backView;
    private ImageView coverImageView;

    private EditDialog editDialog;
    private ImagePickDialog imagePickDialog;

    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    private CafeInfo cafeInfo;

    /**
     * Name of the crop output file inside AppConstants.PIC_DIR. cutPhoto writes there, and the
     * CUT_PHOTO branch and upLoadImage read the same path, so each new crop overwrites the
     * previous one.
     */
    private String fileName = "icon_cover";
    /**
     * Set in doPhoto, where a null value stops the chain before cropping; the crop itself is
     * driven by the URI, not by this path.
     */
    private String picPath;// 拍照/图片绝对路径
    /**
     * Request codes that onActivityResult uses to tell the results apart: camera and gallery both
     * feed doPhoto, and the crop code ends the chain with the upload.
     */
    private final static int SELECT_PIC_BY_TACK_PHOTO = 1;
    private final static int SELECT_PIC_BY_PICK_PHOTO = 2;
    private final static int CUT_PHOTO = 3;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_set_cafe;
    }

    @Override
    protected void initView() {
        titleTextView = (TextView) findViewById(R.id.title_bar_title_tx);
        backView = findViewById(R.id.title_bar_back_view);
        rightTextView = (TextView) findViewById(R.id.title_bar_right_tx);
        rightTextView.setVisibility(View.VISIBLE);
        nameTextView = (TextView) findViewById(R.id.set_cafe_name_tx);
        descTextView = (TextView) findViewById(R.id.set_cafe_desc_tx);
        coverImageView = (ImageView) findViewById(R.id.set_cafe_cover_img);

        // One dialog instance serves both the name and the description; onClickEvent rebinds its
        // target TextView before each show.
        editDialog = new EditDialog(this, R.style.Dialog_Style, 0);
        imagePickDialog = new ImagePickDialog(this, R.style.Dialog_Style);
        imageLoader = ImageLoader.getInstance();
        // Shared display options: the default drawable is shown while loading, for an empty URI
        // and on failure, and images are cached in memory and on disk. The crop preview in
        // onActivityResult is displayed without these options.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_default)
                .showImageForEmptyUri(R.drawable.ic_default)
                .showImageOnFail(R.drawable.ic_default).cacheInMemory(true)
                .cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    @Override
    protected void setListener() {
        backView.setOnClickListener(this);
        nameTextView.setOnClickListener(this);
        descTextView.setOnClickListener(this);
        rightTextView.setOnClickListener(this);
        // The pick dialog reports the user's choice through pickClickListener, which routes it to
        // the camera or the gallery launcher.
        imagePickDialog.setImagePickClickListener(pickClickListener);
        coverImageView.setOnClickListener(this);
    }

    @Override
    protected void progressLogic() {
        titleTextView.setText("设置");
        // getIntentData writes into the views and uses imageLoader and options, all of which are
        // assigned in initView.
        getIntentData();
    }

    @Override
    protected void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.title_bar_back_view:
                finish();
                break;
            case R.id.title_bar_right_tx:
                // Saves only the name and description; the cover is uploaded on its own as soon as
                // a crop finishes.
                updateCafeInfo();
                break;
            case R.id.set_cafe_name_tx:
                // The dialog edits the TextView it is given, and the edited text stays in that
                // view until the save button reads it.
                editDialog.setTextView(nameTextView);
                editDialog.show();
                break;
            case R.id.set_cafe_desc_tx:
                editDialog.setTextView(descTextView);
                editDialog.show();
                break;
            case R.id.set_cafe_cover_img:
                imagePickDialog.show();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results continue the chain; any other result code ends it, apart from
        // the camera cleanup below.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Camera and gallery results both go to doPhoto, which tells them apart by
                // requestCode.
                case SELECT_PIC_BY_TACK_PHOTO: // 相机
                    doPhoto(requestCode, data);
                    break;
                case SELECT_PIC_BY_PICK_PHOTO: // 相册
                    doPhoto(requestCode, data);
                    break;
                case CUT_PHOTO: // 剪切完成
                    imageLoader.displayImage("file://" + AppConstants.PIC_DIR + fileName, coverImageView);
                    upLoadImage();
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
        // A null path ends here with a toast about an unusable image, and no crop is started.
        if (picPath != null) {
            LogUtil.d(TAG, "imagePath = " + picPath);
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
     * 从相册中获取图片
     */
    private void getImageFromGallery() {
        // ACTION_PICK on the external images collection lets a gallery app return the chosen
        // image, which doPhoto reads through data.getData().
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "image/*");
        startActivityForResult(intent, SELECT_PIC_BY_PICK_PHOTO);
    }

    /**
     * 通过相机获取图片
     */
    private void getImageFromCamera() {
        // The capture target is created in external media storage, so nothing is launched while
        // that storage is not mounted.
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            ContentValues values = new ContentValues();
            // An empty row is inserted first so that the camera writes the full image into it
            // through EXTRA_OUTPUT. photoUri keeps this URI for doPhoto on success and for
            // deletion on cancel.
            photoUri = this.getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(intent, SELECT_PIC_BY_TACK_PHOTO);
        } else {
            ToastUtils.show(this, "内存卡不存在");
        }
    }


    /**
     * 裁剪图片方法实现
     *
     * @param uri
     */
    private void cutPhoto(Uri uri) {
        // Asks a crop activity for a 1:1 selection, output at 600 by 600 and scaled up when the
        // selection is smaller.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 600);
        intent.putExtra("outputY", 600);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);

        // The result goes to a file URI with the fixed fileName, which is the path the CUT_PHOTO
        // branch reads back.
        intent.putExtra("output", Uri.fromFile(new File(AppConstants.PIC_DIR
                + fileName)));
        startActivityForResult(intent, CUT_PHOTO);
    }

    /**
     * 获取上个页面传递的数据
     */
    private void getIntentData() {
        // When the extra is missing, cafeInfo stays null: a toast is shown, the views keep their
        // layout text, and updateCafeInfo later refuses to save.
        cafeInfo = (CafeInfo) getIntent().getSerializableExtra(EXTRA_CAFE);
        if (cafeInfo == null) {
            ToastUtils.show(this, "参数错误");
        } else {
            nameTextView.setText(cafeInfo.getSpaceName());
            descTextView.setText(cafeInfo.getSpaceDesc());
            // The cover URL is read from the nested user info, and upLoadImage writes the new URL
            // back to the same place.
            imageLoader.displayImage(cafeInfo.getUserinfo().getCoverimg(), coverImageView, options);
        }
    }

    /**
     * 上传封面
     */
    private void upLoadImage() {
        // The progress dialog is dismissed on every exit, directly when the file is missing and
        // otherwise in onFinish.
        ProgressDialogUtil.show(this);

        RequestParams params = new RequestParams();
        try {
            // RequestParams.put with a File throws FileNotFoundException when the file is absent,
            // which ends the upload with a toast.
            params.put("coverimg", new File(AppConstants.PIC_DIR + fileName));
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            ProgressDialogUtil.dismiss();
            ToastUtils.show(this, "图片文件不存在");
            return;
        }
        // The same nonce value feeds getSigString for the URL and is also passed to
        // ApiClient.post.
        String time = NetworkUtils.getNonce();
        ApiClient.post("https://api.app.example/version4.0/user/uploadCoverimg.php" + getSigString(time), params, time, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  String response) {
                try {
                    // A successful ResultInfo carries a data string that is parsed again as
                    // UrlInfo; any parse error or null value lands in the catch and shows an
                    // upload-failed toast.
                    ResultInfo result = JSON.parseObject(response, ResultInfo.class);
                    if (result.isSuccess()) {
                        UrlInfo url = JSON.parseObject(result.getData(), UrlInfo.class);
                        // The new URL is stored in cafeInfo, so this broadcast and any later one
                        // from updateCafeInfo carry it.
                        cafeInfo.getUserinfo().setCoverimg(url.getUrl());
                        //抛出广播
                        Intent intent = new Intent();
                        intent.putExtra(EXTRA_CAFE, cafeInfo);
                        intent.setAction("new_cafe");
                        // Listeners of new_cafe receive the whole updated CafeInfo; unlike a save,
                        // a cover upload leaves this activity open.
                        sendBroadcast(intent);
                    } else {
                        ToastUtils.show(SetCafeActivity.this, result.getErrorMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.show(SetCafeActivity.this, "上传失败");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
            }

            @Override
            public void onFinish() {
                // onFinish runs after both success and failure, so the dialog is dismissed in
                // either case.
                super.onFinish();
                ProgressDialogUtil.dismiss();
            }
        });
    }

    /**
     * Sends spaceid along with the current text of both fields. On success it copies those texts
     * into cafeInfo, broadcasts it and closes the activity; on a rejected or failed request it
     * shows a toast and stays open.
     */
    private void updateCafeInfo() {
        if (cafeInfo == null) {
            ToastUtils.show(this, "参数错误");
            return;
        }
        ProgressDialogUtil.show(this);
        RequestParams params = new RequestParams();
        params.put("spaceid", cafeInfo.getSpaceid());
        params.put("name", nameTextView.getText().toString());
        params.put("desc", descTextView.getText().toString());
        String time = NetworkUtils.getNonce();
        ApiClient.post("https://api.app.example/version4.0/space/modify.php" + getSigString(time), params, time, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  String response) {
                try {
                    ResultInfo result = JSON.parseObject(response, ResultInfo.class);
                    if (result.isSuccess()) {
                        ToastUtils.show(SetCafeActivity.this, "操作成功");
                        // cafeInfo is changed only after the server accepts, so a rejected save
                        // leaves the passed-in object unchanged.
                        cafeInfo.setSpaceName(nameTextView.getText().toString());
                        cafeInfo.setSpaceDesc(descTextView.getText().toString());
                        //抛出广播
                        Intent intent = new Intent();
                        intent.putExtra(EXTRA_CAFE, cafeInfo);
                        intent.setAction("new_cafe");
                        sendBroadcast(intent);
                        finish();
                    } else {
                        ToastUtils.show(SetCafeActivity.this, result.getErrorMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                // Network and HTTP errors end here; onFinish still dismisses the progress dialog.
                ToastUtils.show(SetCafeActivity.this, "保存失败");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                ProgressDialogUtil.dismiss();
            }
        });
    }
}
