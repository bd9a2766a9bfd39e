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
import com.zennovia.client.config.StoragePaths;
import com.zennovia.client.net.HttpClient;
import com.zennovia.client.util.ActivityNavigator;
import com.zennovia.client.util.AppLog;
import com.zennovia.client.util.AvatarDialog;
import com.zennovia.client.util.DialogUtils;
import com.zennovia.client.util.ToastUtil;
import com.zennovia.client.model.GroupInfo;
import com.zennovia.client.model.ResultInfo;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupManagerActivity extends BaseActivity implements AvatarDialog.AvatarPickListener {

    public static final String GROUP_ID_EXTRA = "groupId";
    private static final int REQUEST_CODE_NONE = 0;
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
    private AvatarDialog photoDialog;
    private boolean isCreating;
    private String groupId = "";
    private GroupInfo groupInfo;
    // 0: cover image, 1: background image
    private int pickTarget;
    private int memberRole;
    private InputMethodManager inputManager;
    private String iconFileName = "icon_group" + ".jpg";
    private String coverUrl = "";
    private String bannerUrl = "";
    private ImageView saveImg;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_manager;
    }

    @Override
    protected void initViews() {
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
        photoDialog = new AvatarDialog(this, R.style.Dialog_Style);

        getSupportActionBar().c(true);
        inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        initImageLoader();
        View customView = LayoutInflater.from(this).inflate(R.layout.actionbar_group_manager, null);
        saveImg = (ImageView) customView.findViewById(R.id.group_actionbar_save_img);
        ActionBar.LayoutParams rlp = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        getSupportActionBar().setCustomView(customView, rlp);
        getSupportActionBar().c(true);
        getSupportActionBar().e(true);
        getSupportActionBar().d(true);
    }

    @Override
    protected void initListeners() {
        photoDialog.setPickListener(this);
        bgImgView.setOnClickListener(this);
        coverImgView.setOnClickListener(this);
        registerBtn.setOnClickListener(this);
        memberView.setOnClickListener(this);
        talkView.setOnClickListener(this);
        saveImg.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        initMode();
    }

    private void initImageLoader() {
        imageLoader = ImageLoader.getInstance();
        imageOptions = new DisplayImageOptions.Builder()
                .c(R.drawable.ic_defaut)
                .d(R.drawable.ic_defaut)
                .b(R.drawable.ic_defaut)
                .d(true)
                .b(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .e(true).d();

    }

    private void initMode() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            isCreating = true;
            memberView.setVisibility(View.GONE);
            talkView.setVisibility(View.GONE);
            registerBtn.setVisibility(View.VISIBLE);
            getSupportActionBar().a("小组申请");

        } else {
            groupId = getIntent().getStringExtra(GROUP_ID_EXTRA);
            isCreating = false;
            loadGroupInfo();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.b(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.a(this);
    }

    private void loadGroupInfo() {
        RequestParams params = new RequestParams();
        params.a("groupid", groupId);
        HttpClient.request("http://api.app.example/group/admin_getinfo", params, new TextHttpResponseHandler() {

            @Override
            public void e() {
                super.e();
                DialogUtils.showLoading(GroupManagerActivity.this);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String string) {
                try {
                    ResultInfo result = JSON.parseObject(string, ResultInfo.class);
                    if (result.isSucess()) {
                        groupInfo = JSON.parseObject(result.getData(), GroupInfo.class);
                        fillGroupInfo();
                    } else {
                        ToastUtil.show(GroupManagerActivity.this, result.getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String string, Throwable exception) {

            }

            @Override
            public void f() {
                super.f();
                DialogUtils.dismissLoading();
            }
        });
    }

    private void fillGroupInfo() {
        if (groupInfo != null) {
            memberRole = groupInfo.getIs_member();
            if (memberRole == 2) {//小组成员
                descEdit.setEnabled(false);
                tagEdit.setEnabled(false);
                bgImgView.setClickable(false);
                coverImgView.setClickable(false);
                nameEdit.setEnabled(false);
            } else if (memberRole == 1) {
                saveImg.setVisibility(View.VISIBLE);
            }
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
            imageLoader.displayImage(groupInfo.getBannerimg(), bgImg, imageOptions);
            imageLoader.displayImage(groupInfo.getCoverimg(), coverImg, imageOptions);
        }
    }

    private boolean isTagAndDescFilled() {
        boolean isValid = false;
        if (tagEdit.getText().toString().length() == 0) {
            ToastUtil.show(this, "请输入标签信息!");
        } else if (descEdit.getText().toString().length() == 0) {
            ToastUtil.show(this, "请输入描述信息!");
        } else {
            isValid = true;
        }
        return isValid;
    }

    private boolean isFormValid() {
        boolean isValid = false;
        if (tagEdit.getText().toString().length() == 0) {
            ToastUtil.show(this, "请输入标签信息!");
        } else if (descEdit.getText().toString().length() == 0) {
            ToastUtil.show(this, "请输入描述信息!");
        } else if (nameEdit.getText().toString().length() == 0) {
            ToastUtil.show(this, "请输入小组名称");
        } else if (bannerUrl.length() == 0) {
            ToastUtil.show(this, "请输入小组背景图");
        } else if (coverUrl.length() == 0) {
            ToastUtil.show(this, "请输入小组封面");
        } else {
            isValid = true;
        }
        return isValid;
    }

    private void submitGroupInfo() {
        RequestParams params = new RequestParams();
        params.a("groupid", groupId);
        params.a("tags", tagEdit.getText().toString());
        params.a("desc", descEdit.getText().toString());
        if (coverUrl.length() > 0) {
            params.a("coverimg", coverUrl);
        }
        if (bannerUrl.length() > 0) {
            params.a("bannerimg", bannerUrl);
        }
        HttpClient.request("http://api.app.example/group/admin_setinfo", params, new TextHttpResponseHandler() {
            @Override
            public void e() {
                super.e();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String string) {
                try {
                    ResultInfo result = JSON.parseObject(string, ResultInfo.class);
                    if (result.isSucess()) {
                        ActivityNavigator.back(GroupManagerActivity.this);
                        ToastUtil.show(GroupManagerActivity.this, result.getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String string, Throwable exception) {

            }

            @Override
            public void f() {
                super.f();
            }
        });
    }

    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(StoragePaths.imageDir + iconFileName)));
        startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }

    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_MIME_TYPE);
        startActivityForResult(intent, REQUEST_CODE_PICK);
    }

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

        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(StoragePaths.imageDir + iconFileName)));
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, REQUEST_CODE_CROP);
    }

    private void uploadCoverImage() {
        File imageFile = new File(StoragePaths.imageDir + iconFileName);
        if (!imageFile.exists()) {
            ToastUtil.show(this, "图片切割出现问题!");
        } else {
            RequestParams params = new RequestParams();
            try {
                params.put("iconfile", imageFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            HttpClient.request("http://api.app.example/pub/uploadimg", params, new TextHttpResponseHandler() {
                @Override
                public void e() {
                    super.e();
                    DialogUtils.showLoading(GroupManagerActivity.this);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String string) {
                    try {
                        ResultInfo result = JSON.parseObject(string, ResultInfo.class);
                        if (result.isSucess()) {
                            String image = new JSONObject(result.getData()).getString("picurl");
                            if (pickTarget == 0) {
                                coverUrl = image;
                                imageLoader.displayImage(image, coverImg);
                            } else {
                                bannerUrl = image;
                                imageLoader.displayImage(image, bgImg);
                            }
                            AppLog.info(TAG, "图片上传成功:" + image);
                        } else {
                            ToastUtil.show(GroupManagerActivity.this, "图片上传失败!");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String string, Throwable exception) {
                    ToastUtil.show(GroupManagerActivity.this, "图片上传失败!");
                    DialogUtils.dismissLoading();
                }

                @Override
                public void f() {
                    super.f();
                    DialogUtils.dismissLoading();
                }
            });
        }

    }

    private void submitApply() {
        RequestParams params = new RequestParams();
        params.a("coverimg", coverUrl);
        params.a("bannerimg", bannerUrl);
        params.a("tags", tagEdit.getText().toString());
        params.a("desc", descEdit.getText().toString());
        params.a("title", nameEdit.getText().toString());
        HttpClient.request("http://api.app.example/group/group_apply", params, new TextHttpResponseHandler() {

            @Override
            public void e() {
                super.e();
                DialogUtils.showLoading(GroupManagerActivity.this);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String string) {
                try {
                    ResultInfo result = JSON.parseObject(string, ResultInfo.class);
                    if (result.isSucess()) {
                        ToastUtil.show(GroupManagerActivity.this, result.getMessage());
                        ActivityNavigator.back(GroupManagerActivity.this);
                    } else {
                        ToastUtil.show(GroupManagerActivity.this, result.getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String string, Throwable exception) {

            }

            @Override
            public void f() {
                super.f();
                DialogUtils.dismissLoading();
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
            File temp = new File(StoragePaths.imageDir + iconFileName);
            if (pickTarget == 0)
                cropImage(Uri.fromFile(temp), 1, 1);
            else
                cropImage(Uri.fromFile(temp), 3, 1);
        }

        if (requestCode == REQUEST_CODE_PICK) {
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
    protected void handleClick(View button) {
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
            if (memberRole == 1) {
                Intent intent = new Intent(this, GroupMemberManagerActivity.class);
                intent.putExtra(GroupMemberManagerActivity.GROUP_ID_EXTRA, groupId);
                ActivityNavigator.go(this, intent);
            } else {
                ToastUtil.show(this, "只有组长才能查看小组成员!");
            }
            break;
        case R.id.group_manager_talk_view:
            if (memberRole == 1 || memberRole == 2) {
                Intent intent = new Intent(this, GroupTalkManagerActivity.class);
                intent.putExtra(GroupTalkManagerActivity.GROUP_ID_EXTRA, groupId);
                ActivityNavigator.go(this, intent);
            }
            break;
        case R.id.group_actionbar_save_img:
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
    public void onCameraSelected() {
        openCamera();
    }

    @Override
    public void onGallerySelected() {
        openGallery();
    }

}
