/*
 * Lets the user create a new collection or edit an existing one, and on an existing one delete it
 * or open its content manager. BaseActivity calls initView, setListener and then progressLogic,
 * which reads the CollInfo extra; with one the screen loads the server copy and fills the form,
 * without one it stays in create mode. Name, description and custom tag are edited through one
 * shared EditDialog and come back through getText. The password and category come from their own
 * dialogs, and the cover from a camera or gallery pick that is then cropped into a fixed local
 * file. Saving posts either an add or a modify request built from the form and, on success, sends
 * two broadcasts and closes the screen.
 */
package com.zennovia.client.ui.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zennovia.client.R;
import com.zennovia.client.adapter.AddEssaysAdapter;
import com.zennovia.client.common.AppConstants;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.model.CollInfo;
import com.zennovia.client.model.FeedItemInfo;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.ui.dialog.EditDialog;
import com.zennovia.client.ui.dialog.EssaysTagDialog;
import com.zennovia.client.ui.dialog.ImagePickDialog;
import com.zennovia.client.ui.dialog.PasswordDialog;
import com.zennovia.client.ui.dialog.ProgressDialogUtil;
import com.zennovia.client.ui.dialog.SubmissionDialog;
import com.zennovia.client.utils.DialogUtil;
import com.zennovia.client.utils.FileUtil;
import com.zennovia.client.utils.LogUtil;
import com.zennovia.client.utils.NetworkUtils;
import com.zennovia.client.utils.ToastUtils;
import com.zennovia.client.view.LoadMoreFooter;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

/**
 * 添加
 */
public class AddEssaysActivity extends BaseActivity implements EditDialog.EditDialogInterface,
        SubmissionDialog.SubmissionListener {

    /**
     * Used as the log tag when the chosen picture path is logged in doPhoto.
     */
    private static final String TAG = AddEssaysActivity.class.getSimpleName();
    /**
     * Set in doPhoto from the picked Uri and only tested for null there; the crop step is handed
     * the Uri, not this path.
     */
    private String picPath;
    /**
     * Request codes for startActivityForResult, matched in onActivityResult; BaseActivity also
     * receives every one of them when it looks up a sign-in handler.
     */
    private static final int SELECT_PIC_BY_TACK_PHOTO = 1;
    private static final int SELECT_PIC_BY_PICK_PHOTO = 2;
    private static final int CUT_PHOTO = 3;
    /**
     * When a MOVE result comes back with RESULT_OK, the entry at its "extra_index" is removed from
     * allData.
     */
    public static final int MOVE = 4;

    private View backView;
    private TextView titleTextView; // 标题栏
    private TextView rightTextView; // 保存， 确定栏

    /**
     * 内容管理栏
     */
    private TextView submissionTextView; // 内容管理栏  投稿征集
    private View submissionView;

    /**
     * 基本资料栏
     */
    private TextView nameTextView; // 名称
    private TextView descTextView; // 简介
    private ImageView coverImageView; // 封面
    private TextView limitTextView; // 密码可见设置

    /**
     * 收录标签位置
     */
    private TextView tagTextView; // 类别
    private TextView customTextView; // 自定义类别

    /**
     * 删除
     */
    private TextView deleteTextView;


    private ImagePickDialog imagePickDialog; // 圖片選擇框
    private EditDialog editDialog; // 编辑稿件
    private PasswordDialog passwordDialog; // 密码设置框
    private SubmissionDialog submissionDialog; // 投稿设置框
    private EssaysTagDialog essaysTagDialog; // 收录标签框

    private LoadMoreFooter footUpdate; // 内容尾部
    private boolean isLoading = true;
    private boolean hasMore = true;

    private List<FeedItemInfo> data;
    private AddEssaysAdapter adapter;
    /**
     * Target list for MOVE results; an item is removed only when this list is non-null and the
     * returned index is within its size.
     */
    private List<FeedItemInfo> allData;

    /**
     * Null means create mode. It is first filled from the intent extra and then replaced by the
     * server copy in getCollInfo. On save it chooses the modify URL over the add URL, and it sets
     * the state the password dialog opens in.
     */
    private CollInfo collInfo;
    private String id;
    /**
     * Becomes true only after a crop returns RESULT_OK, so the cover file is attached on save only
     * when a new cover was actually cropped.
     */
    private boolean isUpload;
    /**
     * 设置的密码
     */
    private String password;
    /**
     * The crop output and the upload both use PIC_DIR + fileName, so each new crop overwrites the
     * previous cover file.
     */
    private String fileName = "icon_cover";

    /**
     * Hidden in create mode, since a collection without an id has no content to manage.
     */
    private View manageContentView;

    /*
	 * 添加圖片方法監聽
	 */
    private ImagePickDialog.ImagePickClickListener pickClickListener = new ImagePickDialog.ImagePickClickListener() {

        // Both choices start an activity for result, and the picture arrives later through
        // onActivityResult rather than through this listener.
        @Override
        public void galleryClick() {
            getImageFromGallery();
        }

        @Override
        public void cameraClick() {
            getImageFromCamera();
        }
    };
    /**
     * Choosing public clears password, so later save and info requests leave out the "password"
     * parameter. For example, the result (false, "abc") stores "abc", shows 私密, and the next save
     * sends password=abc.
     */
    private PasswordDialog.PasswordSetListener passwordSetListener = new PasswordDialog.PasswordSetListener() {
        /**
         * 密碼輸入監聽
         */
        @Override
        public void onPasswordSet(boolean isPublic, String pwd) {
            if (isPublic) {
                password = null;
                limitTextView.setText("公开");
            } else {
                password = pwd;
                limitTextView.setText("私密");
            }
        }
    };

    @Override
    protected int getLayoutResource() {
        // The layout must contain every view id looked up in initView and in
        // BaseActivity.initLoading.
        return R.layout.include_add_essays_header;
    }

    @Override
    protected void initView() {
        /**
         * 标题栏
         */
        backView = findViewById(R.id.title_bar_back_view);
        titleTextView = (TextView) findViewById(R.id.title_bar_title_tx);
        rightTextView = (TextView) findViewById(R.id.title_bar_right_tx);
        // Used as the save button, which shows the progress dialog and calls
        // createOrUpdateCollInfo.
        rightTextView.setVisibility(View.VISIBLE);

        /**
         * 内容管理栏
         */
        manageContentView = findViewById(R.id.add_essays_manage_view);

        /**
         * 基本资料栏
         */
        nameTextView = (TextView) findViewById(R.id.add_essays_name_tx);
        descTextView = (TextView) findViewById(R.id.add_essays_desc_tx);
        coverImageView = (ImageView) findViewById(R.id.add_essays_cover_img);
        limitTextView = (TextView) findViewById(R.id.add_essays_limit_tx);
        deleteTextView = (TextView) findViewById(R.id.add_essays_delete_tx);

        /**
         * 收录标签位置
         */

        tagTextView = (TextView) findViewById(R.id.add_essays_tag_tx);
        customTextView = (TextView) findViewById(R.id.add_essays_custom_tag_tx);

        // The dialogs are built once and reused. They must exist before setListener attaches their
        // listeners, which BaseActivity calls right after initView.
        imagePickDialog = new ImagePickDialog(this, R.style.Dialog_Style);
        // A single EditDialog serves the name, description and custom tag fields; the tag set
        // before show tells getText which field receives the result.
        editDialog = new EditDialog(this, R.style.Dialog_Style, 0);
        passwordDialog = new PasswordDialog(this, R.style.Dialog_Style);
        essaysTagDialog = new EssaysTagDialog(this, R.style.Dialog_Style);
    }

    @Override
    protected void setListener() {
        // Every view uses this activity as its listener; BaseActivity.onClick forwards each click
        // to onClickEvent, which switches on the view id.
        backView.setOnClickListener(this);
        nameTextView.setOnClickListener(this);
        descTextView.setOnClickListener(this);
        coverImageView.setOnClickListener(this);
        limitTextView.setOnClickListener(this);
        rightTextView.setOnClickListener(this);
        deleteTextView.setOnClickListener(this);
        tagTextView.setOnClickListener(this);
        customTextView.setOnClickListener(this);
        imagePickDialog.setImagePickClickListener(pickClickListener);
        passwordDialog.setPasswordSetListener(passwordSetListener);
        editDialog.setEditDialogListener(this);
        manageContentView.setOnClickListener(this);

    }

    @Override
    protected void progressLogic() {
        // Runs after initView and setListener, so the views already exist when the title is set or
        // the server response fills them.
        getIntentData();
    }

    @Override
    protected void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.title_bar_back_view:
                finish();
                break;
            case R.id.title_bar_right_tx:
                // The progress dialog is shown before validation; createOrUpdateCollInfo dismisses
                // it either when the name is empty or in the request's onFinish.
                ProgressDialogUtil.show(this);
                createOrUpdateCollInfo();
                break;
            case R.id.add_essays_name_tx:
                // The dialog is prefilled with the current text, and the tag records the source
                // field so getText can write the edited text back to it.
                editDialog.setEditText(nameTextView.getText().toString());
                editDialog.setTag(R.id.add_essays_name_tx);
                editDialog.show();
                break;
            case R.id.add_essays_desc_tx:
                editDialog.setEditText(descTextView.getText().toString());
                editDialog.setTag(R.id.add_essays_desc_tx);
                editDialog.show();
                break;

            case R.id.add_essays_cover_img:
                imagePickDialog.show();
                break;
            case R.id.add_essays_tag_tx:
                // The tag dialog is handed the TextView itself and writes the chosen category into
                // it directly, so no callback comes back here.
                essaysTagDialog.setTagTextView(tagTextView);
                essaysTagDialog.show();
                break;
            case R.id.add_essays_custom_tag_tx:
                editDialog.setEditText(customTextView.getText().toString());
                editDialog.setTag(R.id.add_essays_custom_tag_tx);
                editDialog.show();
                break;
            case R.id.add_essays_limit_tx:
                // The opening state comes from the loaded collInfo, not from the password field;
                // in create mode, or when isPrivate is 0 or less, the dialog opens as public.
                if (collInfo == null || collInfo.getIsPrivate() <= 0) {
                    passwordDialog.setPublic(true);
                } else {
                    passwordDialog.setPublic(false);
                }
                passwordDialog.show();
                break;
            case R.id.add_essays_manage_view:
                Intent intent = new Intent(this, EssaysManageActivity.class);
                intent.putExtra("collId", collInfo.getId());
                startActivity(intent);
                break;
            case R.id.add_essays_delete_tx:
                // Deletion starts only after the user confirms; cancelling does nothing.
                DialogUtil.showConfirmDialog(this, "你确定要解散该片刊吗?", new DialogUtil.ConfirmListener() {
                    @Override
                    public void sure() {
                        deleteCollInfo();
                    }

                    @Override
                    public void cancel() {

                    }
                });
                break;

        }
    }

    /**
     * Only RESULT_OK results are handled here, besides a cancelled capture's cleanup. super runs
     * last, so the sign-in callback in BaseActivity still sees every request code and result
     * code, including cancelled ones.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Captures and picks both go through doPhoto, which reads a pick's Uri from the
                // result Intent and a capture's Uri from photoUri.
                case SELECT_PIC_BY_TACK_PHOTO:
                    doPhoto(requestCode, data);
                    break;

                case SELECT_PIC_BY_PICK_PHOTO:
                    doPhoto(requestCode, data);
                    break;

                // 切图
                case CUT_PHOTO:
                    // Tells the next save to upload the freshly cropped file.
                    isUpload = true;
                    try {
                        // Memory and disk caching are skipped because every crop writes to the
                        // same path, so a cached image would still show the previous cover.
                        Glide.with(this).load("file://" + AppConstants.PIC_DIR + fileName)
                                .skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(coverImageView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case MOVE:
                    // A missing extra yields -1, which the range check below rejects, so nothing
                    // is removed.
                    int index = data.getIntExtra("extra_index", -1);
                    if (index >= 0 && allData != null && allData.size() > index) {
                        allData.remove(index);
                        adapter.notifyDataSetChanged();
                    }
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


    private void getContentList() {
    }

    private void setData() {
    }


    /**
     * Resolves the chosen picture and starts the crop. For picks, photoUri is replaced by the Uri
     * in the result; for captures, it is still the MediaStore entry made in getImageFromCamera. A
     * "file" Uri gives its path directly and a "content" Uri is resolved through FileUtil.getPath.
     */
    private void doPhoto(int requestCode, Intent data) {
        if (requestCode == SELECT_PIC_BY_PICK_PHOTO) { // 从相册取图片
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
        // For camera captures this is the only Uri check.
        if (photoUri == null) {
            ToastUtils.showToast(this, "选择图片出错");
            return;
        }
        String pathScheme = photoUri.getScheme();
        if (pathScheme.equalsIgnoreCase("file")) {
            picPath = photoUri.getPath();
        } else if (pathScheme.equalsIgnoreCase("content")) {
            picPath = FileUtil.getPath(this, photoUri);
        }
        // The crop starts only when a local path could be resolved, even though the crop itself is
        // given photoUri.
        if (picPath != null) {
            LogUtil.log(TAG, "imagePath = " + picPath);
            cutPhoto(photoUri);
        } else {
            ToastUtils.showToast(this, "选择图片文件不正确");
        }
    }

    /**
     * 从相册选取
     */
    private void getImageFromGallery() {
        // The picked image's Uri comes back in the result Intent's data and is read in doPhoto.
        Intent choosePictureIntent = new Intent(Intent.ACTION_PICK, null);
        choosePictureIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(choosePictureIntent, SELECT_PIC_BY_PICK_PHOTO);
    }

    /**
     * 从相机选取
     */
    private void getImageFromCamera() {
        // The capture is written into a new external MediaStore entry, so external storage must be
        // mounted first.
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
            ContentValues values = new ContentValues();

            // Inserts an empty image row to get a content Uri for the camera to write into.
            // doPhoto reads the capture from photoUri, and BaseActivity saves the field in case
            // the activity is recreated while the camera is open.
            photoUri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(getImageByCamera, SELECT_PIC_BY_TACK_PHOTO);
        } else {
            ToastUtils.showToast(this, "内存卡不存在");
        }
    }

    // start cut
    private void cutPhoto(Uri uri) {
        // Crops the picture to a 1:1, 500×500 image and returns with CUT_PHOTO.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX,outputY 是剪裁图片的宽高
        intent.putExtra("outputX", 500);
        intent.putExtra("outputY", 500);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        // The output goes to PIC_DIR + fileName, the same path the CUT_PHOTO branch displays and
        // createOrUpdateCollInfo uploads.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(AppConstants.PIC_DIR + fileName)));
        startActivityForResult(intent, CUT_PHOTO);
    }

    private void getIntentData() {
        // Only the id of this serialized CollInfo is used before getCollInfo replaces it with the
        // server copy.
        collInfo = (CollInfo) getIntent().getSerializableExtra(EXTRA_COLL_INFO);
        if (collInfo != null) {
            getCollInfo();
        } else {
            titleTextView.setText("新建片刊");
            manageContentView.setVisibility(View.GONE);
        }
    }

    private void getCollInfo() {
        NetworkUtils.checkNetwork();

        RequestParams params = new RequestParams();
        // The collection id is always sent; the password is added only when one has been set.
        params.put("id", collInfo.getId());
        if (!TextUtils.isEmpty(password)) {
            params.put("password", password);
        }

        // The response is a ResultInfo envelope whose data string is parsed a second time into
        // CollInfo.
        ApiClient.post("https://api.example/version5.0/collection/info.php", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultInfo resultInfo = JSON.parseObject(responseString, ResultInfo.class);
                    if (resultInfo.isSuccess()) {
                        // The server copy replaces the extra; if it parses to null, the form is
                        // left unfilled.
                        collInfo = JSON.parseObject(resultInfo.getData(), CollInfo.class);
                        if (collInfo != null) {
                            deleteTextView.setVisibility(View.VISIBLE);
                            titleTextView.setText("管理片刊");
                            getContentList();
                            nameTextView.setText(collInfo.getName());
                            descTextView.setText(collInfo.getDesc());
                            try {
                                Glide.with(AddEssaysActivity.this).load(collInfo.getCoverimg()).into(coverImageView);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // An isPrivate value above 0 means private, the same threshold the
                            // limit click uses to open the password dialog.
                            if (collInfo.getIsPrivate() > 0) {
                                limitTextView.setText("私密");
                            } else {
                                limitTextView.setText("公开");
                            }
                            tagTextView.setText(collInfo.getTag());
                            customTextView.setText(collInfo.getCustomTag());
                        }
                    } else {
                        ToastUtils.showToast(AddEssaysActivity.this, resultInfo.getErrorMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ToastUtils.showToast(AddEssaysActivity.this, "加载失败");
            }
        });
    }

    /**
     * Shows its own progress dialog; onFinish dismisses it after either success or failure.
     */
    private void deleteCollInfo() {
        ProgressDialogUtil.show(this);
        NetworkUtils.checkNetwork();
        RequestParams params = new RequestParams();
        params.put("id", collInfo.getId());
        ApiClient.post("https://api.example/version5.0/collection/del.php", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultInfo resultInfo = JSON.parseObject(responseString, ResultInfo.class);
                    // On success it sends the same two broadcasts as saving and then closes the
                    // screen.
                    if (resultInfo.isSuccess()) {
                        Intent stateBroadcast = new Intent();
                        stateBroadcast.setAction("user_coll_info_update");
                        sendBroadcast(stateBroadcast);
                        ToastUtils.showToast(AddEssaysActivity.this, "操作成功");
                        sendUpdateEssayBroadcast();
                        finish();
                    } else {
                        ToastUtils.showToast(AddEssaysActivity.this, resultInfo.getErrorMsg());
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

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            }
        });
    }

    /**
     * The name is required. For example, a new collection named "A" with description "B", no tag,
     * no password and no new cover posts to the add URL with only name=A and desc=B; the other
     * optional fields are sent only when non-empty.
     */
    private void createOrUpdateCollInfo() {
        if (TextUtils.isEmpty(nameTextView.getText().toString())) {
            ToastUtils.showToast(this, "请输入名称");
            ProgressDialogUtil.dismiss();
        } else {
            String url = "https://api.example/version5.0/collection/add.php";
            NetworkUtils.checkNetwork();
            RequestParams params = new RequestParams();
            // An existing collInfo switches the request to the modify URL and adds its id.
            if (collInfo != null) {
                params.put("id", collInfo.getId());
                url = "https://api.example/version5.0/collection/modify.php";
            }

            params.put("name", nameTextView.getText().toString());
            if (!TextUtils.isEmpty(tagTextView.getText().toString())) {
                params.put("tag", tagTextView.getText().toString());
            }
            if (!TextUtils.isEmpty(customTextView.getText().toString())) {
                params.put("customTag", customTextView.getText().toString());
            }
            if (!TextUtils.isEmpty(descTextView.getText().toString())) {
                params.put("desc", descTextView.getText().toString());
            }
            if (!TextUtils.isEmpty(password)) {
                params.put("password", password);
            }
            // The cover file is attached only after a successful crop; if the file is missing, the
            // exception is printed and the request goes out without a cover.
            if (isUpload) {
                try {
                    params.put("coverimg", new File(AppConstants.PIC_DIR + fileName));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
            ApiClient.post(url, params, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    try {
                        ResultInfo resultInfo = JSON.parseObject(responseString, ResultInfo.class);
                        // Two broadcasts go out, "user_coll_info_update" and then
                        // "com.zennovia.update.essay". The screen finishes only when the server
                        // reports success.
                        if (resultInfo.isSuccess()) {
                            Intent stateBroadcast = new Intent();
                            stateBroadcast.setAction("user_coll_info_update");
                            sendBroadcast(stateBroadcast);
                            ToastUtils.showToast(AddEssaysActivity.this, "操作成功");
                            sendUpdateEssayBroadcast();
                            finish();
                        } else {
                            ToastUtils.showToast(AddEssaysActivity.this, resultInfo.getErrorMsg());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFinish() {
                    // Runs after both success and failure, so the dialog shown by the save click
                    // is always dismissed.
                    super.onFinish();
                    ProgressDialogUtil.dismiss();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    ToastUtils.showToast(AddEssaysActivity.this, "操作失败");
                }
            });
        }
    }

    /**
     * The second of the two broadcasts, sent after "user_coll_info_update" once a save or delete
     * succeeds.
     */
    private void sendUpdateEssayBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.zennovia.update.essay");
        sendBroadcast(intent);
    }

    @Override
    public void getText(String editString, int index) {
        if (index == R.id.add_essays_name_tx) {
            nameTextView.setText(editString);
        } else if (index == R.id.add_essays_desc_tx) {
            descTextView.setText(editString);
        } else if (index == R.id.add_essays_custom_tag_tx) {
            customTextView.setText(editString);
        }
    }

    @Override
    public void submission(String state) {
        submissionTextView.setText(state);
        if (collInfo != null) {
            if (state.equals("接受")) {
                collInfo.setAcceptContribution(1);
            } else {
                collInfo.setAcceptContribution(0);
            }
        }
    }

    /**
     * Callers put a Serializable CollInfo under this key to open the screen in edit mode.
     */
    public static final String EXTRA_COLL_INFO = "extra_coll_info";
}
