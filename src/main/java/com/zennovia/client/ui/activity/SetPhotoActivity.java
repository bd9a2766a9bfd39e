package com.zennovia.client.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.TextHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennovia.client.R;
import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.ui.dialog.ImagePickDialog.ImagePickClickListener;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.model.UserInfo;
import com.zennovia.client.common.AppConstants;
import com.zennovia.client.ui.dialog.ImagePickDialog;
import com.zennovia.client.util.ActivityNavigator;
import com.zennovia.client.utils.LogUtil;
import com.zennovia.client.utils.PreferenceUtils;
import com.zennovia.client.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;

import cz.msebera.android.httpclient.Header;
import org.json.JSONObject;

public class SetPhotoActivity extends Activity implements OnClickListener, ImagePickClickListener{
	public static final String EXTRA_URL = "url";
	public static final String EXTRA_LOCAL = "local";
	public static final String EXTRA_TYPE = "type";
	public static final int TYPE_HEAD = 0;
	public static final int TYPE_COVER = 1;
	/**
	 * Request codes for the activities started here; REQUEST_NONE is compared with resultCode,
	 * where 0 equals RESULT_CANCELED.
	 */
	private static final int REQUEST_CHANGE_COVER = 22;
	private static final int REQUEST_NONE = 0;
	private static final int REQUEST_CAPTURE = 1;
	private static final int REQUEST_PICK = 2;
	private static final int REQUEST_CROP = 3;
	private static final String IMAGE_MIME_TYPE = "image/*";
	private static final String TAG = SetPhotoActivity.class.getSimpleName();

	private int type;
	private String url = "";
	/**
	 * Empty while an upload is pending; saveCover refuses to post until the upload callback fills
	 * it.
	 */
	private String uploadedUrl = "";
	/**
	 * Set only when a crop result returns; saving a head image needs it.
	 */
	private boolean photoTaken = false;
	/**
	 * One fixed file shared by the camera output, the crop output and the head upload, so each new
	 * pick overwrites the last.
	 */
	private String photoFileName = "icon_head.jpg";

	private ImageView coverImage;
	private Button setButton;
	private Button saveButton;

	private ImageLoader imageLoader;
	private ImagePickDialog avatarDialog;  //选择头像对话框

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_photo);

		// initViews creates the buttons and avatarDialog that initListeners registers on, so it
		// must run first.
		initViews();
		initListeners();
	}

	private void initListeners() {
		saveButton.setOnClickListener(this);
		setButton.setOnClickListener(this);

		avatarDialog.setImagePickClickListener(this);
	}

	private void initViews() {
		imageLoader = ImageLoader.getInstance();
		avatarDialog = new ImagePickDialog(this, R.style.Dialog_Style);

		setButton = (Button) this.findViewById(R.id.btn_set);
		saveButton = (Button) this.findViewById(R.id.btn_save);
		coverImage = (ImageView) this.findViewById(R.id.iv_cover);
		Intent intent = this.getIntent();

		loadIntentData(intent);
	}

	private void loadIntentData(Intent intent) {
		url = intent.getStringExtra(EXTRA_URL);
		// Type defaults to head when the extra is absent.
		type = intent.getIntExtra(EXTRA_TYPE, TYPE_HEAD);

		//设置设置按钮提示文字
		setButton.setText(type == TYPE_HEAD ? "更换头像" : "更换封面");

		if((url.startsWith("file:///"))){
			imageLoader.displayImage(url, coverImage); //加载本地图片
			// Clearing uploadedUrl before the upload makes save wait for the new URL; the file
			// uploaded is the EXTRA_LOCAL path, not the URL.
			uploadedUrl = "";
			uploadPhoto(intent.getStringExtra(EXTRA_LOCAL)); //上传本地图片到服务器
		}else{
			imageLoader.displayImage(url, coverImage);
			uploadedUrl = url;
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			ActivityNavigator.finishActivity(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_set:
			if(type == TYPE_HEAD){
				avatarDialog.show();
			}else{
				Intent i = new Intent(this,ChangeMyCoverActivity.class);
				ActivityNavigator.startForResult(this, i,REQUEST_CHANGE_COVER);
			}
			break;
		case R.id.btn_save:
			// A head save without a cropped photo does nothing; a cover save always goes to
			// saveCover, which checks the upload.
			if(photoTaken && type == TYPE_HEAD){
				saveIcon(AppConstants.FILE_DIR + photoFileName);
			}else if(type != TYPE_HEAD){
				saveCover();
			}
			break;
		}
	}

	private void startCrop(Uri uri) {
		// Requests a square 1:1 crop scaled to 200x200, written back over the same file and
		// reported as REQUEST_CROP.
		Intent i = new Intent("com.android.camera.action.CROP");
		i.setDataAndType(uri, IMAGE_MIME_TYPE);
		i.putExtra("crop", "true");
		i.putExtra("aspectX", 1);
		i.putExtra("aspectY", 1);								
		i.putExtra("outputX", 200);
		i.putExtra("outputY", 200);
		i.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(AppConstants.FILE_DIR + photoFileName)));
		i.putExtra("noFaceDetection", true);
		startActivityForResult(i, REQUEST_CROP);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled result (code 0) skips every branch, so photoTaken and the image stay as they
		// were.
		if (resultCode == REQUEST_NONE) {
			return;
		}

		// 拍照
		if (requestCode == REQUEST_CAPTURE) {
			// The camera wrote to the shared file, so that file is handed to the crop.
			startCrop(Uri.fromFile(new File(AppConstants.FILE_DIR + photoFileName)));
		}

		// 从相册中选择
		if (requestCode == REQUEST_PICK) {
			// The gallery returns a content URI in data, which is cropped into the shared file.
			startCrop(data.getData());
		}

		// 最终拿到裁剪后的图片
		if (requestCode == REQUEST_CROP) {
			photoTaken = true;
			imageLoader.displayImage("file://" + AppConstants.FILE_DIR + photoFileName, coverImage);//加载裁剪后的图片
		}

		if(requestCode == REQUEST_CHANGE_COVER){
			// The cover picker's result intent is read as a fresh start intent, with its url and
			// type extras.
			loadIntentData(data);
		}
	}

	private void saveCover() {
		if (uploadedUrl == null || uploadedUrl.length() == 0) {
			ToastUtils.show(SetPhotoActivity.this, "图片尚未上传完成");
			return;
		}
		RequestParams params = new RequestParams();
		params.put("picurl", uploadedUrl);

		ApiClient.post("http://api2.example/user/set_coverimg", params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				try {
					ResultInfo info = JSON.parseObject(content,ResultInfo.class);
					if(info.isSuccess()){
						// The cached user info is updated and saved as JSON before the result is
						// returned.
						UserInfo ui = GlobalApp.mApp.getUserInfo();
						ui.setCoverimg(uploadedUrl);
						PreferenceUtils.putString("com.zennovia.client.userinfo", JSON.toJSONString(ui));
						finishWithResult(uploadedUrl); //将上传的封面url地址返回
					}else{
						ToastUtils.show(SetPhotoActivity.this, info.getErrorMsg());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,String content, Throwable error) {
			}
		});
	}

	private void uploadPhoto(String path) {
		RequestParams params = new RequestParams();
		try {
			// A missing file is only logged, and the request is still posted.
			params.put("iconfile", new File(path));
		} catch (FileNotFoundException e) {
			LogUtil.e(TAG,"文件不存在.....");
			e.printStackTrace();
		}

		ApiClient.post("http://api2.example/pub/uploadimg", params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				try {
					ResultInfo info = JSON.parseObject(content,ResultInfo.class);
					if(info.isSuccess()){
						JSONObject object = new JSONObject(info.getData());
						// The server's picurl becomes the URL that saveCover will post.
						uploadedUrl = object.getString("picurl");
					}else{
						ToastUtils.show(SetPhotoActivity.this, info.getErrorMsg());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1,String arg2, Throwable arg3) {
				ToastUtils.show(SetPhotoActivity.this, "图片上传失败");
			}
		});
	}

	private void saveIcon(String path) {
		RequestParams params = new RequestParams();
		try {
			// Uploads the cropped head file; on success the server's iconurl is cached in UserInfo
			// and returned.
			params.put("iconfile", new File(path));
		} catch (FileNotFoundException e) {
			LogUtil.e(TAG,"文件不存在.....");
			e.printStackTrace();
		}

		ApiClient.post("http://api2.example/user/edit_icon", params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				try {
					ResultInfo info = JSON.parseObject(content,ResultInfo.class);
					if(info.isSuccess()){
						JSONObject object = new JSONObject(info.getData());
						String iconUrl = object.getString("iconurl");
						
						UserInfo ui = GlobalApp.mApp.getUserInfo();
						ui.setIcon(iconUrl);
						PreferenceUtils.putString("com.zennovia.client.userinfo", JSON.toJSONString(ui));
						finishWithResult(iconUrl); //将上传的头像url地址返回
					}else{
						ToastUtils.show(SetPhotoActivity.this, info.getErrorMsg());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2,Throwable arg3) {
			}
		});
	}
	
	private void finishWithResult(String url) {
		// Both head and cover URLs are returned under the "iconurl" key with RESULT_OK.
		Intent data = new Intent(SetPhotoActivity.this,MyHomePageActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("iconurl", url);
		data.putExtras(bundle);
		setResult(RESULT_OK, data);
		ActivityNavigator.finishActivity(SetPhotoActivity.this);
	}

	private void openCamera() {
		Intent intent = new Intent();
        // The camera writes the full photo into the shared file, which onActivityResult then sends
        // to the crop.
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        //下面这句指定调用相机拍照后的照片存储的路径
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(AppConstants.FILE_DIR + photoFileName)));
        startActivityForResult(intent, REQUEST_CAPTURE);
	}
	
	@Override
	public void cameraClick() {
		// The picker dialog is dismissed before the camera starts.
		avatarDialog.cancel();
		openCamera();
	}

	private void openGallery() {
		// Picks any image from external storage; the result arrives as REQUEST_PICK.
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,IMAGE_MIME_TYPE);
		startActivityForResult(intent, REQUEST_PICK);
	}

	@Override
	public void galleryClick() {
		avatarDialog.cancel();
		openGallery();
	}
}
