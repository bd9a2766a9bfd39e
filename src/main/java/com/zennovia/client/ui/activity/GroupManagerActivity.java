/*
 * Lets a user either apply for a new group or view and edit an existing one, depending on whether
 * the launching intent carries any extras. In edit mode it fetches the group's details, fills the
 * form, and locks or unlocks controls by the caller's member role; in create mode it hides the
 * member and post rows and shows the apply button. A cover or background picture goes through the
 * camera or gallery, then the system crop activity, then an upload; the URL that comes back is
 * kept in coverUrl or bannerUrl and sent later with the apply or save request. pickTarget and one
 * temporary file under AppConstants.IMAGE_DIR link these asynchronous steps, so each step relies
 * on the one before it having set that field or written that file.
 */
package com.zennovia.client.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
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
import com.zennovia.client.util.ActivityNavigator;
import com.zennovia.client.model.GroupInfo;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.common.AppConstants;
import com.zennovia.client.ui.dialog.ImagePickDialog;
import com.zennovia.client.ui.dialog.ProgressDialogUtil;
import com.zennovia.client.utils.LogUtil;
import com.zennovia.client.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;

import cz.msebera.android.httpclient.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupManagerActivity extends BaseActivity implements ImagePickDialog.ImagePickClickListener {

    /**
     * Intent extra key for the group id. Any extras at all switch the screen to edit mode, and
     * this key is then read for the id.
     */
    public static final String GROUP_ID_EXTRA = "groupId";
    /**
     * Compared against the result code, not a request code, in onActivityResult. 0 is the value of
     * Activity.RESULT_CANCELED, so a cancelled camera, gallery or crop step ends the chain there.
     */
    private static final int REQUEST_CODE_NONE = 0;
    /**
     * Request codes for the three chained picker steps. onActivityResult sends camera and gallery
     * results on to the crop step, and sends the crop result on to the upload.
     */
    private static final int REQUEST_CODE_CAMERA = 1;
    private static final int REQUEST_CODE_PICK = 2;
    private static final int REQUEST_CODE_CROP = 3;
    private static final String IMAGE_MIME_TYPE = "image/*";
    private static final String TAG = GroupManagerActivity.class.getSimpleName();

    private EditText nameEdit;
    private View coverImgView;
    private ImageView coverImg;
    private View bgImgView;
    private ImageView bgImg;
    private EditText tagEdit;
    private View memberView;
    private TextView memberText;
    private View talkView;
    private TextView talkText;
    private EditText descEdit;
    private Button registerBtn;
    private ImageLoader imageLoader;
    private DisplayImageOptions imageOptions;
    private ImagePickDialog photoDialog;
    private boolean isCreating;
    /**
     * Stays empty in create mode, where it is never sent. In edit mode it is set from the intent
     * and sent with the info and save requests and to the member and post screens.
     */
    private String groupId = "";
    private GroupInfo groupInfo;
    // 0: cover image, 1: background image
    private int pickTarget;
    /**
     * Read from the loaded group info, and 0 until that info arrives. Role 1 gets the save icon
     * and may open the member list, role 2 gets read-only fields, and either role may open the
     * post list.
     */
    private int memberRole;
    private InputMethodManager inputManager;
    /**
     * Name of the single temporary image file. The camera writes it, the crop activity overwrites
     * it with the cropped result, and uploadCoverImage reads it, so all three must use the same
     * path.
     */
    private String iconFileName = "icon_group" + ".jpg";
    /**
     * Remote URLs returned by the upload service, not local paths. They stay empty until an upload
     * in this session succeeds; isFormValid requires both for an application, and submitGroupInfo
     * uses them to decide whether to send new images.
     */
    private String coverUrl = "";
    private String bannerUrl = "";
    private ImageView saveImg;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_group_manager;
    }

    @Override
    protected void initView() {
        nameEdit = (EditText) findViewById(R.id.group_manager_name_edit);
        coverImgView = findViewById(R.id.group_manager_cover_img_view);
        coverImg = (ImageView) findViewById(R.id.group_manager_cover_img);
        bgImgView = findViewById(R.id.group_manager_bg_img_view);
        bgImg = (ImageView) findViewById(R.id.group_manager_bg_img);
        tagEdit = (EditText) findViewById(R.id.group_manager_tag_edit);
        memberView = findViewById(R.id.group_manager_member_view);
        memberText = (TextView) findViewById(R.id.group_manager_member_tx);
        talkView = findViewById(R.id.group_manager_talk_view);
        talkText = (TextView) findViewById(R.id.group_manager_talk_tx);
        descEdit = (EditText) findViewById(R.id.group_manager_desc_edit);
        registerBtn = (Button) findViewById(R.id.group_manager_register_btn);
        photoDialog = new ImagePickDialog(this, R.style.Dialog_Style);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        initImageLoader();
        View customView = LayoutInflater.from(this).inflate(R.layout.actionbar_group_manager, null);
        saveImg = (ImageView) customView.findViewById(R.id.group_actionbar_save_img);
        ActionBar.LayoutParams rlp = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        getSupportActionBar().setCustomView(customView, rlp);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
    }

    @Override
    protected void setListener() {
        photoDialog.setImagePickClickListener(this);
        bgImgView.setOnClickListener(this);
        coverImgView.setOnClickListener(this);
        registerBtn.setOnClickListener(this);
        memberView.setOnClickListener(this);
        talkView.setOnClickListener(this);
        saveImg.setOnClickListener(this);
    }

    @Override
    protected void progressLogic() {
        initMode();
    }

    /**
     * Shared display options for the loaded group images. The default drawable is shown while
     * loading, on failure and for an empty URL, and RGB_565 uses half the memory per pixel of
     * ARGB_8888.
     */
    private void initImageLoader() {
        imageLoader = ImageLoader.getInstance();
        imageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_defaut)
                .showImageOnFail(R.drawable.ic_defaut)
                .showImageOnLoading(R.drawable.ic_defaut)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true).build();

    }

    /**
     * Chooses the mode from whether the intent has any extras at all, not from the group id key.
     * In edit mode the id is whatever getStringExtra returns, which is null if the key is absent.
     */
    private void initMode() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            isCreating = true;
            memberView.setVisibility(View.GONE);
            talkView.setVisibility(View.GONE);
            registerBtn.setVisibility(View.VISIBLE);
            getSupportActionBar().setTitle("小组申请");

        } else {
            groupId = getIntent().getStringExtra(GROUP_ID_EXTRA);
            isCreating = false;
            loadGroupInfo();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Fetches the group's admin view. The progress dialog opened in onStart is closed in onFinish,
     * which runs after both success and failure. A response the server marks unsuccessful shows
     * its error message, and a parse exception is only printed, which leaves the form empty.
     */
    private void loadGroupInfo() {
        RequestParams params = new RequestParams();
        params.put("groupid", groupId);
        ApiClient.request("http://api.app.example/group/admin_getinfo", params, new TextHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                ProgressDialogUtil.show(GroupManagerActivity.this);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String string) {
                try {
                    ResultInfo result = JSON.parseObject(string, ResultInfo.class);
                    if (result.isSuccess()) {
                        // The data field holds a JSON string, which is parsed a second time into
                        // GroupInfo.
                        groupInfo = JSON.parseObject(result.getData(), GroupInfo.class);
                        fillGroupInfo();
                    } else {
                        ToastUtils.show(GroupManagerActivity.this, result.getErrorMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String string, Throwable exception) {
                ToastUtils.show(GroupManagerActivity.this, "小组信息加载失败!");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                ProgressDialogUtil.dismiss();
            }
        });
    }

    private void fillGroupInfo() {
        // Does nothing when the data parsed to null, so the form keeps its empty state.
        if (groupInfo != null) {
            memberRole = groupInfo.getIs_member();
            // Role 2 makes the form read-only: the text fields are disabled and the picture rows
            // stop taking taps, so pickTarget can't change and no upload starts.
            if (memberRole == 2) {//小组成员
                descEdit.setEnabled(false);
                tagEdit.setEnabled(false);
                bgImgView.setClickable(false);
                coverImgView.setClickable(false);
                nameEdit.setEnabled(false);
            } else if (memberRole == 1) {
                saveImg.setVisibility(View.VISIBLE);
            }
            // Joins the tags with a full-width comma and puts none before the first: ["a", "b",
            // "c"] becomes "a，b，c". An empty list leaves the field empty.
            String tags = "";
            for (int i = 0; i < groupInfo.getTags().size(); i++) {
                if (i == 0) {
                    tags = tags + groupInfo.getTags().get(i);
                } else {
                    tags = tags + "，" + groupInfo.getTags().get(i);
                }
            }

            tagEdit.setText(tags);
            nameEdit.setText(groupInfo.getTitle());
            descEdit.setText(groupInfo.getDesc());
            memberText.setText(groupInfo.getMembernum() + "人");
            talkText.setText(groupInfo.getPostsnum() + "个");
            // The loaded images are only displayed. coverUrl and bannerUrl stay empty, so a later
            // save sends no image unless the user uploads a new one.
            imageLoader.displayImage(groupInfo.getBannerimg(), bgImg, imageOptions);
            imageLoader.displayImage(groupInfo.getCoverimg(), coverImg, imageOptions);
        }
    }

    /**
     * The check used before saving an existing group. It tests only tags and then description, and
     * the first empty one shows its own toast and returns false.
     */
    private boolean isTagAndDescFilled() {
        boolean isValid = false;
        if (tagEdit.getText().toString().length() == 0) {
            ToastUtils.show(this, "请输入标签信息!");
        } else if (descEdit.getText().toString().length() == 0) {
            ToastUtils.show(this, "请输入描述信息!");
        } else {
            isValid = true;
        }
        return isValid;
    }

    /**
     * The check for a new application, in fixed order: tags, description, name, background URL,
     * cover URL. It stops at the first missing one, so the user sees one message at a time. The
     * two image checks pass only after uploads have filled bannerUrl and coverUrl.
     */
    private boolean isFormValid() {
        boolean isValid = false;
        if (tagEdit.getText().toString().length() == 0) {
            ToastUtils.show(this, "请输入标签信息!");
        } else if (descEdit.getText().toString().length() == 0) {
            ToastUtils.show(this, "请输入描述信息!");
        } else if (nameEdit.getText().toString().length() == 0) {
            ToastUtils.show(this, "请输入小组名称");
        } else if (bannerUrl.length() == 0) {
            ToastUtils.show(this, "请输入小组背景图");
        } else if (coverUrl.length() == 0) {
            ToastUtils.show(this, "请输入小组封面");
        } else {
            isValid = true;
        }
        return isValid;
    }

    /**
     * Saves the tags, the description and any newly uploaded images for the current group id; the
     * name is not sent. No progress dialog is shown. On success the screen goes back first and
     * then shows the server's message.
     */
    private void submitGroupInfo() {
        RequestParams params = new RequestParams();
        params.put("groupid", groupId);
        params.put("tags", tagEdit.getText().toString());
        params.put("desc", descEdit.getText().toString());
        // Images are optional here. An empty URL means nothing new was uploaded this session, so
        // the field is left out rather than sent empty.
        if (coverUrl.length() > 0) {
            params.put("coverimg", coverUrl);
        }
        if (bannerUrl.length() > 0) {
            params.put("bannerimg", bannerUrl);
        }
        ApiClient.request("http://api.app.example/group/admin_setinfo", params, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String string) {
                try {
                    ResultInfo result = JSON.parseObject(string, ResultInfo.class);
                    if (result.isSuccess()) {
                        ActivityNavigator.back(GroupManagerActivity.this);
                        ToastUtils.show(GroupManagerActivity.this, result.getErrorMsg());
                    } else {
                        ToastUtils.show(GroupManagerActivity.this, result.getErrorMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String string, Throwable exception) {
                ToastUtils.show(GroupManagerActivity.this, "保存失败!");
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Asks the camera app to write the full-size photo to the shared temp file, so
     * onActivityResult reads it from there rather than from the returned intent.
     */
    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(AppConstants.IMAGE_DIR + iconFileName)));
        startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }

    /**
     * Lets the user pick any image from external media. The chosen content URI comes back in the
     * result intent's data.
     */
    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_MIME_TYPE);
        startActivityForResult(intent, REQUEST_CODE_PICK);
    }

    /**
     * Launches the system crop activity on the given image with the requested aspect ratio and
     * writes the result to the shared temp file. A width scale of 1 asks for 200×200 pixels; any
     * other value asks for 640×240, so the 3:1 background request gets 640×240.
     */
    private void cropImage(Uri uri, int widthScale, int heightScale) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, IMAGE_MIME_TYPE);
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", widthScale);
        intent.putExtra("aspectY", heightScale);
        // outputX outputY 是裁剪图片宽高
        if (widthScale == 1) {
            intent.putExtra("outputX", 200);
            intent.putExtra("outputY", 200);
        } else {
            intent.putExtra("outputX", 640);
            intent.putExtra("outputY", 240);
        }

        // This is the same path the camera used, so cropping a camera photo overwrites its own
        // source file.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(AppConstants.IMAGE_DIR + iconFileName)));
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, REQUEST_CODE_CROP);
    }

    /**
     * Uploads the cropped temp file. On success it stores the returned URL and shows it in the
     * cover or background view, chosen by pickTarget as it stands when the response arrives. A
     * missing file means the crop wrote nothing, and the upload stops here.
     */
    private void uploadCoverImage() {
        File imageFile = new File(AppConstants.IMAGE_DIR + iconFileName);
        if (!imageFile.exists()) {
            ToastUtils.show(this, "图片切割出现问题!");
        } else {
            RequestParams params = new RequestParams();
            try {
                // Can only fail if the file disappears after the exists() check. The exception is
                // printed and the request is still sent.
                params.put("iconfile", imageFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            ApiClient.request("http://api.app.example/pub/uploadimg", params, new TextHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    ProgressDialogUtil.show(GroupManagerActivity.this);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String string) {
                    try {
                        ResultInfo result = JSON.parseObject(string, ResultInfo.class);
                        if (result.isSuccess()) {
                            // The picture URL is under "picurl" in the data JSON. A missing key
                            // raises JSONException, which is caught below and leaves both URLs
                            // unchanged.
                            String image = new JSONObject(result.getData()).getString("picurl");
                            if (pickTarget == 0) {
                                coverUrl = image;
                                // Shown without imageOptions, so no placeholder drawable appears
                                // while it loads.
                                imageLoader.displayImage(image, coverImg);
                            } else {
                                bannerUrl = image;
                                imageLoader.displayImage(image, bgImg);
                            }
                            LogUtil.info(TAG, "图片上传成功:" + image);
                        } else {
                            ToastUtils.show(GroupManagerActivity.this, "图片上传失败!");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String string, Throwable exception) {
                    ToastUtils.show(GroupManagerActivity.this, "图片上传失败!");
                    ProgressDialogUtil.dismiss();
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
     * Sends a new group application with every form field and both uploaded image URLs. It is only
     * called after isFormValid passes, so none of these values is empty. On success the server's
     * message is shown and the screen goes back.
     */
    private void submitApply() {
        RequestParams params = new RequestParams();
        params.put("coverimg", coverUrl);
        params.put("bannerimg", bannerUrl);
        params.put("tags", tagEdit.getText().toString());
        params.put("desc", descEdit.getText().toString());
        params.put("title", nameEdit.getText().toString());
        ApiClient.request("http://api.app.example/group/group_apply", params, new TextHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                ProgressDialogUtil.show(GroupManagerActivity.this);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String string) {
                try {
                    ResultInfo result = JSON.parseObject(string, ResultInfo.class);
                    if (result.isSuccess()) {
                        ToastUtils.show(GroupManagerActivity.this, result.getErrorMsg());
                        ActivityNavigator.back(GroupManagerActivity.this);
                    } else {
                        ToastUtils.show(GroupManagerActivity.this, result.getErrorMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String string, Throwable exception) {
                ToastUtils.show(GroupManagerActivity.this, "申请提交失败!");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                ProgressDialogUtil.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == REQUEST_CODE_NONE) {
            return;
        }
        if (requestCode == REQUEST_CODE_CAMERA) {
            // The photo went to EXTRA_OUTPUT, so the temp file itself is cropped. The cover
            // (pickTarget 0) is cropped 1:1 and the background 3:1.
            File temp = new File(AppConstants.IMAGE_DIR + iconFileName);
            if (pickTarget == 0)
                cropImage(Uri.fromFile(temp), 1, 1);
            else
                cropImage(Uri.fromFile(temp), 3, 1);
        }

        if (requestCode == REQUEST_CODE_PICK) {
            // A gallery result carries the picked image's URI in data, and that URI is passed to
            // the crop step.
            if (pickTarget == 0)
                cropImage(data.getData(), 1, 1);
            else
                cropImage(data.getData(), 3, 1);
        }

        if (requestCode == REQUEST_CODE_CROP) {
            uploadCoverImage();
        }
    }

    @Override
    protected void onClickEvent(View button) {
        switch (button.getId()) {
        case R.id.group_manager_cover_img_view:
            pickTarget = 0;
            inputManager.hideSoftInputFromWindow(button.getWindowToken(), 0);
            photoDialog.show();
            break;
        case R.id.group_manager_bg_img_view:
            pickTarget = 1;
            inputManager.hideSoftInputFromWindow(button.getWindowToken(), 0);
            photoDialog.show();
            break;
        case R.id.group_manager_register_btn:
            if (isFormValid()) {
                submitApply();
            }
            break;
        case R.id.group_manager_member_view:
            // Only role 1 opens the member list. Any other role, including 0 before the info has
            // loaded, gets a toast instead.
            if (memberRole == 1) {
                Intent intent = new Intent(this, GroupMemberManagerActivity.class);
                intent.putExtra(GroupMemberManagerActivity.GROUP_ID_EXTRA, groupId);
                ActivityNavigator.go(this, intent);
            } else {
                ToastUtils.show(this, "只有组长才能查看小组成员!");
            }
            break;
        case R.id.group_manager_talk_view:
            // Roles 1 and 2 open the post list, and any other role gets no response. Both lists
            // receive this screen's groupId.
            if (memberRole == 1 || memberRole == 2) {
                Intent intent = new Intent(this, GroupTalkManagerActivity.class);
                intent.putExtra(GroupTalkManagerActivity.GROUP_ID_EXTRA, groupId);
                ActivityNavigator.go(this, intent);
            }
            break;
        case R.id.group_actionbar_save_img:
            // The save icon validates only tags and description before saving.
            if (isTagAndDescFilled()) {
                submitGroupInfo();
            }
            break;
        default:
            break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            ActivityNavigator.back(this);
            break;
        default:
            break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean status;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            ActivityNavigator.back(this);
            status = true;
        } else {
            status = super.onKeyDown(keyCode, event);
        }
        return status;
    }

    @Override
    public void cameraClick() {
        openCamera();
    }

    @Override
    public void galleryClick() {
        openGallery();
    }

}
