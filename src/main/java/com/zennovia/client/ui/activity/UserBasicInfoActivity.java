/*
 * Shows the signed-in user's profile and space details and lets the user edit the name,
 * description, gender, space name, avatar and cover. The user comes from GlobalApp, and the
 * CafeInfo comes from the intent or is fetched from the server before setData fills the views.
 * Text edits arrive through the EditDialog and SexDialog callbacks (getText, sex), which snapshot
 * the old values with rememberState, update the model and views at once, then post through
 * saveUserInfo; restoreState puts the snapshot back if the request fails. Image edits run from the
 * pick dialog through a permission check, the camera or gallery, and a system crop into a fixed
 * file, and onActivityResult then shows and uploads that file. Successful saves write the user
 * JSON to preferences and send broadcasts so other screens can refresh.
 */
package com.zennovia.client.ui.activity;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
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
import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.common.AppConstants;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.model.CafeInfo;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.model.UrlInfo;
import com.zennovia.client.model.UserInfo;
import com.zennovia.client.ui.dialog.EditDialog;
import com.zennovia.client.ui.dialog.ImagePickDialog;
import com.zennovia.client.ui.dialog.ProgressDialogUtil;
import com.zennovia.client.ui.dialog.SexDialog;
import com.zennovia.client.utils.DialogUtil;
import com.zennovia.client.utils.FileUtil;
import com.zennovia.client.utils.LogUtil;
import com.zennovia.client.utils.NetworkUtils;
import com.zennovia.client.utils.PreferenceUtils;
import com.zennovia.client.utils.ToastUtils;
import com.tbruyelle.rxpermissions.Permission;
import com.tbruyelle.rxpermissions.RxPermissions;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Date;

import lib.image.compress.core.CompressorBuilder;

import rx.functions.Action1;

/**
 * 用户基本信息
 */
public class UserBasicInfoActivity extends BaseActivity implements EditDialog.EditDialogInterface, SexDialog.SexUtilListener {
	private static final String TAG = UserBasicInfoActivity.class.getSimpleName();

	// from intent
	/** CafeInfo */
	public static final String EXTRA_CAFE = "extra_cafe";

	// view
	private View backView;
	private TextView titleTextView;
	private CircleImageView headImageView;
	private ImageView njImageView;
	private ImageView authorImageView;
	private ImageView illustratorImageView;// 绘画
	private ImageView singerImageView;
	private ImageView designerImageView;
	private ImageView photographerImageView;// 摄影
	private TextView userNameTextView;
	private TextView sexTextView;
	private TextView idTextView;
	private TextView phoneTextView;
	private TextView emailTextView;
	private TextView descTextView;
	private TextView registerTimeTextView;
	private View userNameView;
	private View sexView;
	private View descView;
	private View phoneView;
	private View spaceNameView;
	private View cafeCoverView;
	private ImageView coverImageView;
	private TextView spaceNameTextView;

	// dialog
	private EditDialog editDialog;
	private SexDialog sexDialog;
	private ImagePickDialog imagePickDialog;

	/**
	 * True when the avatar was tapped, false when the cover was tapped; it picks fileName, the
	 * crop size (500 or 800 square) and, through fileName, which upload runs after the crop.
	 */
	private boolean isHandleIcon;
	/**
	 * Either "icon_head" or "icon_cover", set by the pick listener before the camera or gallery
	 * starts; the crop writes to PIC_DIR plus this name, and the CUT_PHOTO branch compares it to
	 * choose the target view and upload.
	 */
	private String fileName;
	/**
	 * The user object taken from GlobalApp in getIntentData; edits change it before the request is
	 * sent, and it is serialized into preferences after a successful save or upload.
	 */
	private UserInfo userInfo;
	/**
	 * Null until it arrives in the intent or the fetch succeeds, which is why rememberState,
	 * restoreState and the space-name edit check it first.
	 */
	private CafeInfo cafeInfo;
	/**
	 * These four hold the values captured by rememberState just before an edit, so restoreState
	 * can roll back the model and views when saveUserInfo fails.
	 */
	private String lastUname;
	private String lastDesc;
	private int lastGender;
	private String lastSpaceName;

	/**
	 * Both paths set fileName before starting, because cutPhoto builds its output path from it and
	 * onActivityResult reads it back after the crop.
	 */
	private ImagePickDialog.ImagePickClickListener pickClickListener = new ImagePickDialog.ImagePickClickListener() {

		@Override
		public void cameraClick() {
			fileName = isHandleIcon ? "icon_head" : "icon_cover";
			getImageFromCamera();

		}

		@Override
		public void galleryClick() {
			fileName = isHandleIcon ? "icon_head" : "icon_cover";
			getImageFromGallery();

		}
	};

	/**
	 * Request codes for startActivityForResult; the camera and gallery results go through doPhoto,
	 * the crop result through the CUT_PHOTO branch, and CHANGE_MOBILE is the phone-binding screen.
	 */
	private static final int SELECT_PIC_BY_TACK_PHOTO = 1;
	// 图册选择
	private static final int SELECT_PIC_BY_PICK_PHOTO = 2;
	// 剪切图片
	private static final int CUT_PHOTO = 3;

	/**
	 * Codes for ActivityCompat.requestPermissions; permission results arrive through a different
	 * callback than onActivityResult, so sharing values with the first two activity request codes
	 * does not send them into that switch.
	 */
	private static final int CODE_FOR_CAMERA_PERMISSION = 1;
	private static final int CODE_FOR_EXTERNAL_STORAGE_PERMISSION = 2;

	private static final int CHANGE_MOBILE = 4;

	/**
	 * File path worked out from photoUri in doPhoto; it is only logged and checked for null, while
	 * the crop itself is given the URI.
	 */
	private String picPath;

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_user_basci_info;
	}

	/**
	 * Creates the pick and gender dialogs here because setListener attaches listeners to them and
	 * would fail on null dialogs.
	 */
	@Override
	protected void initView() {
		// dialog
		imagePickDialog = new ImagePickDialog(this, R.style.Dialog_Style);
		sexDialog = new SexDialog(this, R.style.Dialog_Style);

		titleTextView = (TextView) findViewById(R.id.title_bar_title_tx);
		backView = findViewById(R.id.title_bar_back_view);
		userNameTextView = (TextView) findViewById(R.id.user_basic_info_name_tx);
		userNameView = findViewById(R.id.user_basic_info_name_layout);
		sexView = findViewById(R.id.user_basic_info_sex_layout);
		sexTextView = (TextView) findViewById(R.id.user_basic_info_sex_tx);
		headImageView = (CircleImageView) findViewById(R.id.user_basic_info_head_img);
		idTextView = (TextView) findViewById(R.id.user_basic_info_id_tx);
		descTextView = (TextView) findViewById(R.id.user_basic_info_desc_tx);
		phoneTextView = (TextView) findViewById(R.id.user_basic_info_phone_tx);
		emailTextView = (TextView) findViewById(R.id.user_basic_info_email_tx);
		registerTimeTextView = (TextView) findViewById(R.id.user_basic_info_register_time_tx);
		descView = findViewById(R.id.user_basic_info_desc_layout);
		phoneView = findViewById(R.id.user_basic_info_phone_layout);
		njImageView = (ImageView) findViewById(R.id.fragment_personal_nj_img);
		authorImageView = (ImageView) findViewById(R.id.fragment_personal_author_img);
		singerImageView = (ImageView) findViewById(R.id.fragment_personal_singer_img);
		illustratorImageView = (ImageView) findViewById(R.id.fragment_personal_illustrator_img);
		photographerImageView = (ImageView) findViewById(R.id.fragment_personal_photographer_img);
		designerImageView = (ImageView) findViewById(R.id.fragment_personal_designer__img);
		spaceNameTextView = (TextView) findViewById(R.id.user_basic_info_space_name_tx);
		coverImageView = (ImageView) findViewById(R.id.user_basic_info_background_cover);
		spaceNameView = findViewById(R.id.user_basic_info_space_name_layout);
		cafeCoverView = findViewById(R.id.user_basic_info_background_view);
	}

	@Override
	protected void setListener() {
		// Every clickable row passes this activity as the listener, so all taps end up in
		// onClickEvent and are told apart by view id.
		backView.setOnClickListener(this);
		userNameView.setOnClickListener(this);
		sexView.setOnClickListener(this);
		imagePickDialog.setImagePickClickListener(pickClickListener);
		headImageView.setOnClickListener(this);
		descView.setOnClickListener(this);
		phoneView.setOnClickListener(this);
		sexDialog.setSexUtilListener(this);
		spaceNameView.setOnClickListener(this);
		cafeCoverView.setOnClickListener(this);

	}

	@Override
	protected void progressLogic() {
		getIntentData();
	}

	@Override
	protected void onClickEvent(View v) {
		// The three text rows each build a fresh EditDialog, fill it with the row's current text
		// and tag it with the row's TextView id; getText later matches that tag to decide which
		// field changed and which request to send.
		switch (v.getId()) {
		case R.id.user_basic_info_space_name_layout:
			editDialog = new EditDialog(this, R.style.Dialog_Style, 12);
			editDialog.setEditDialogListener(this);
			editDialog.setEditText(spaceNameTextView.getText().toString());
			editDialog.setTag(spaceNameTextView.getId());
			editDialog.show();
			break;
		case R.id.title_bar_back_view:
			finish();
			break;
		case R.id.user_basic_info_head_img:
			// Set before the dialog opens so the pick listener names the file icon_head and the
			// crop uses the avatar size.
			isHandleIcon = true;
			imagePickDialog.show();
			break;
		case R.id.user_basic_info_name_layout:
			editDialog = new EditDialog(this, R.style.Dialog_Style, 8);
			editDialog.setEditDialogListener(this);
			editDialog.setEditText(userNameTextView.getText().toString());
			editDialog.setTag(userNameTextView.getId());
			editDialog.show();
			break;
		case R.id.user_basic_info_sex_layout:
			// The dialog is given the current gender view; its choice comes back through sex(),
			// which compares it with this view's text.
			sexDialog.setSexTextView(sexTextView);
			sexDialog.show();
			break;
		case R.id.user_basic_info_desc_layout:
			editDialog = new EditDialog(this, R.style.Dialog_Style, 36);
			editDialog.setEditDialogListener(this);
			editDialog.setEditText(descTextView.getText().toString());
			editDialog.setTag(descTextView.getId());
			editDialog.show();
			break;
		case R.id.user_basic_info_background_view:
			isHandleIcon = false;
			imagePickDialog.show();
			break;
		case R.id.user_basic_info_phone_layout:
			Intent intent = new Intent(this, BindPhoneActivity.class);
			// Type 1 is sent when the global user has no mobile and type 2 when one is bound; both
			// pass userInfo, and the new number returns in the CHANGE_MOBILE result.
			if(TextUtils.isEmpty(GlobalApp.mApp.getUserInfo().getMobile())) {
				intent.putExtra("extra_type", 1);
				intent.putExtra("extra_user_info", userInfo);
			} else {
				intent.putExtra("extra_type", 2);
				intent.putExtra("extra_user_info", userInfo);
			}
			startActivityForResult(intent, CHANGE_MOBILE);
			break;
		default:
			break;
		}

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)  
	{  
        // Only RESULT_OK results load an image. A cancelled camera, gallery or crop leaves the
        // current image and upload untouched.
        if(resultCode == RESULT_OK)  
        {  
            switch(requestCode)  
            {  
	           // For a camera capture the image is already at photoUri from takePhoto, so data is
	           // not needed; doPhoto reads data only for a gallery pick.
	           case SELECT_PIC_BY_TACK_PHOTO:
	        	   doPhoto(requestCode,data);
	        	   break;
	           case SELECT_PIC_BY_PICK_PHOTO:
	        	   doPhoto(requestCode,data);
	               break;
	           case CUT_PHOTO:
	               // Caching is turned off because every crop overwrites the same file path, and a
	               // cached image for that path would keep showing the previous picture.
	               try {
	            	   if (fileName.equals("icon_head")) {
	 					  Glide.with(this).load(new File(AppConstants.PIC_DIR + "icon_head")).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(headImageView);
	 					  uploadHead();
	            	   } else if (fileName.equals("icon_cover")) {
	                   	  Glide.with(this).load(new File(AppConstants.PIC_DIR + "icon_cover")).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(coverImageView);
	                      upLoadCover();
	            	   }
				   } catch (Exception e) {
					   e.printStackTrace();
				   }
	               break;
	            case CHANGE_MOBILE:
	            	// The phone-binding screen returns the new number under the extra "mobile",
	            	// and only the view is updated here.
	            	String mobile = data.getStringExtra("mobile");
	            	phoneTextView.setText(mobile);
	        	    break;
            default:
                break;  
            }  
        } else if (requestCode == SELECT_PIC_BY_TACK_PHOTO && photoUri != null) {
            // A cancelled capture removes the empty entry inserted in takePhoto.
            getContentResolver().delete(photoUri, null, null);
        }
        super.onActivityResult(requestCode, resultCode, data);  
	}  

	
	/**
	 * A gallery pick replaces photoUri with the URI from data, while a capture keeps the URI
	 * inserted by takePhoto. A "file" scheme gives the path directly, and a "content" scheme is
	 * resolved through FileUtil.getPath. Cropping starts only when a path was found; otherwise a
	 * toast reports a bad image file.
	 */
	private void doPhoto(int requestCode, Intent data)
    {   
        if(requestCode == SELECT_PIC_BY_PICK_PHOTO)  //从相册取图片
        {  
            if(data == null)  
            {  
            	ToastUtils.showToast(this, "选择图片出错");  
                return;
            }  
            photoUri = data.getData();  
            if (photoUri == null) {
            	
            	ToastUtils.showToast(this, "选择图片出错");  
                return; 
            }
        }
        String pathHead = "file";
        String pathString = photoUri.getScheme();
        if (pathString.equalsIgnoreCase(pathHead))  
        {
            picPath = photoUri.getPath();
        }else if (pathString.equalsIgnoreCase("content")) {
            picPath = FileUtil.getPath(this, photoUri);
		}
        LogUtil.log(TAG, picPath);
        // A null path stops the flow before the crop, even though cutPhoto is handed the URI and
        // not this path.
        if (picPath != null ) 
        {
        	
			 LogUtil.log(TAG, "imagePath = "+ picPath);
			 cutPhoto(photoUri);
		}else 
        {
			 ToastUtils.showToast(this, "选择图片文件不正确");  
		}
    }  
	/**
     * 剪切图片
     */
	private void cutPhoto(Uri uri) {
		// 调用系统中自带的图片剪裁
        Intent intent = new Intent("com.android.camera.action.CROP");
        // Requests a 1:1 crop scaled to 500x500 for the avatar or 800x800 for the cover, with the
        // result written to the file whose name was chosen in the pick listener.
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // X方向上的比例
        intent.putExtra("aspectX", 1);
        // Y方向上的比例
        intent.putExtra("aspectY", 1);
        // 裁剪区的宽
        intent.putExtra("outputX", isHandleIcon? 500 : 800);
        // 裁剪区的高
        intent.putExtra("outputY", isHandleIcon? 500 : 800);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        // The crop app writes to this file, and the CUT_PHOTO branch and both uploads read from
        // the same PIC_DIR path.
        intent.putExtra("output", Uri.fromFile(new File(AppConstants.PIC_DIR + fileName)));
        startActivityForResult(intent, CUT_PHOTO);
	}
    /**
     * 获取图库图片
     */
    private void getImageFromGallery() {
		// requestEach emits one Permission per requested name, here only storage, so
		// onGalleryPermission runs once per request.
		new RxPermissions(this)
		        .requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
		        .subscribe(new Action1<Permission>() {
					@Override
					public void call(Permission permissionResult) {
						onGalleryPermission(permissionResult);
					}
		        });
	}
    
    /**
     * Granted opens the system image picker. A denial that still allows a rationale asks again
     * through ActivityCompat. A denial with no rationale, which Android reports after "don't ask
     * again", shows a dialog whose confirm button opens the app settings.
     */
    private void onGalleryPermission(Permission permissionResult) {
        if (permissionResult.granted) {
        	Intent intent = new Intent(Intent.ACTION_PICK, null);
        	intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        	startActivityForResult(intent, SELECT_PIC_BY_PICK_PHOTO);
		} else if (permissionResult.shouldShowRequestPermissionRationale) {
			String[] permissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
			ActivityCompat.requestPermissions(UserBasicInfoActivity.this, permissions, CODE_FOR_EXTERNAL_STORAGE_PERMISSION);
		} else {
			DialogUtil.showCustomConfirmDialog(UserBasicInfoActivity.this, new DialogUtil.ConfirmListener() {
		 		 @Override
		 		 public void sure() {
		 			 NetworkUtils.openAppSettings(UserBasicInfoActivity.this);
		 		 }
		 		 
		 		 @Override
		 		 public void cancel() {
		 			 
		 		 }
		 	 }, "温馨提示", "去设置", "取消", "为避免影响部分功能使用，请在【权限管理】界面打开【手机存储空间】权限");
		}
    }
    
    /**
     * 调用照相机
     */
    private void getImageFromCamera() {
    	// request merges both permissions into a single Boolean that is true only when storage and
    	// camera are both granted.
    	new RxPermissions(this)
		   .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
		   .subscribe(new Action1<Boolean>() {
			   @Override
			   public void call(Boolean granted) {
				   onCameraPermission(granted);
			   }
		   });
    }
    
	private void onCameraPermission(Boolean granted) {
        if (granted) {
        	takePhoto();
		} else {
			// shouldShowRequestPermissionRationale is false both for a granted permission and for
			// one denied with "don't ask again". For example, storage granted plus camera
			// permanently denied makes both checks false, so the settings dialog appears and the
			// method returns.
			if (!ActivityCompat.shouldShowRequestPermissionRationale(UserBasicInfoActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) 
		 		&& !ActivityCompat.shouldShowRequestPermissionRationale(UserBasicInfoActivity.this, Manifest.permission.CAMERA)) {
		 		DialogUtil.showCustomConfirmDialog(UserBasicInfoActivity.this, new DialogUtil.ConfirmListener() {
		 			 @Override
		 			 public void sure() {
		 				 NetworkUtils.openAppSettings(UserBasicInfoActivity.this);
		 			 }
		 			 
		 			 @Override
		 			 public void cancel() {
		 				 
		 			 }
		 		 }, "温馨提示", "去设置", "取消", "为避免影响部分功能使用，请在【权限管理】界面打开【手机存储空间】和【拍照】权限");
		 		 
		 		 return;
			}
		 		 
		 	// Otherwise each permission that still allows a rationale is requested again on its
		 	// own, both using CODE_FOR_CAMERA_PERMISSION.
		 	if (ActivityCompat.shouldShowRequestPermissionRationale(UserBasicInfoActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
		 		 String[] permissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
				 ActivityCompat.requestPermissions(UserBasicInfoActivity.this, permissions, CODE_FOR_CAMERA_PERMISSION);
			 }

			 if (ActivityCompat.shouldShowRequestPermissionRationale(UserBasicInfoActivity.this, Manifest.permission.CAMERA)) {
				 String[] permissions = { Manifest.permission.CAMERA };
				 ActivityCompat.requestPermissions(UserBasicInfoActivity.this, permissions, CODE_FOR_CAMERA_PERMISSION);
			 }
        }
    }

	/**
	 * Inserts an empty MediaStore image row to get a content URI for the camera to write into;
	 * photoUri is kept so doPhoto can crop it or the cancel branch can delete it. Exceptions from
	 * the insert or from starting the camera are caught and shown as a toast.
	 */
	private void takePhoto() {
		try {
			// 判断是否挂载了SD卡
			String storageState = Environment.getExternalStorageState();
			if (storageState.equals(Environment.MEDIA_MOUNTED)) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

				ContentValues contentValues = new ContentValues();
				photoUri =getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri); //指定拍摄照片的储存路径
				startActivityForResult(intent, SELECT_PIC_BY_TACK_PHOTO);
			} else {

				ToastUtils.showToast(this, "内存卡不存在");
			}
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtils.showToast(this, "请去应用管理里面去开启示例的相机相关权限!");
		}
		

	}

	/**
	 * 获取intent 数据
	 */
	private void getIntentData() {
		cafeInfo = (CafeInfo) getIntent().getSerializableExtra(EXTRA_CAFE);
		userInfo = GlobalApp.mApp.getUserInfo();

		// setData and setAuthentication read cafeInfo, so with no extra the space info is fetched
		// first and setData runs only after it parses.
		if (cafeInfo == null) {
			getCafeInfo();
		} else {
			setData();
		}
	}

	/**
	 * 获取cafe info
	 */
	private void getCafeInfo() {
		RequestParams requestParams = new RequestParams();
		requestParams.put("uid", GlobalApp.mApp.getUserInfo().getUid());
		// Posts only the uid; a network failure shows a toast and leaves the screen unfilled.
		ApiClient.post("https://api5.app.example/version5.0/space/info.php", requestParams, new TextHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				ToastUtils.showToast(UserBasicInfoActivity.this, "获取空间信息失败");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					ResultInfo responseInfo = JSON.parseObject(responseString, ResultInfo.class);

					if (responseInfo.isSuccess()) {
						// 数据获取成功业务在此处理
						cafeInfo = JSON.parseObject(responseInfo.getData(), CafeInfo.class);

						// The user is attached to the parsed CafeInfo because setAuthentication
						// reads the badge flags through cafeInfo.getUserinfo().
						if (cafeInfo != null) {
							cafeInfo.setUserinfo(userInfo);
							setData();
						}
					} else {
						// 返回code不正确
						ToastUtils.showToast(UserBasicInfoActivity.this, responseInfo.getErrorMsg());

					}

				} catch (Exception e) {
					// Parse errors are only printed, so a malformed response leaves the views
					// empty with no toast.
					e.printStackTrace();

				}
			}

		});

	}

	/**
	 * 更新主页数据
	 */
	private void setData() {

		// Fills every view from userInfo and cafeInfo; the phone and email come from the global
		// user object.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

		titleTextView.setText(userInfo.getUname());
		userNameTextView.setText(userInfo.getUname());
		idTextView.setText(userInfo.getUid());
		descTextView.setText(userInfo.getDesc());
		phoneTextView.setText(GlobalApp.mApp.getUserInfo().getMobile());
		emailTextView.setText(GlobalApp.mApp.getUserInfo().getEmail());
		spaceNameTextView.setText(cafeInfo.getSpaceName());
		// addtime is treated as seconds and multiplied by 1000 to get the milliseconds Date
		// expects; the long literal makes the product long, so an int seconds value does not
		// overflow.
		registerTimeTextView.setText(sdf.format(new Date(Long.valueOf(userInfo.getAddtime() * 1000L))));

		// Gender 2 or higher shows female and anything else, including 0 or unset, shows male,
		// which matches the 1 and 2 sent by sex().
		if (userInfo.getGender() > 1) {
			sexTextView.setText("女");
		} else {
			sexTextView.setText("男");
		}

		try {
			/** 加载头像和封面 */
			Glide.with(this).load(userInfo.getIcon()).into(headImageView);
			Glide.with(this).load(userInfo.getCoverimg()).into(coverImageView);
		} catch (Exception e) {
			e.printStackTrace();
		}
		setAuthentication();

	}

	/**
	 * Badges are only switched to VISIBLE and never hidden here, so any badge not set stays as the
	 * layout defines it.
	 */
	private void setAuthentication() {
		// 设置作者
		if (cafeInfo.getUserinfo().isAuthor()) {
			authorImageView.setVisibility(View.VISIBLE);
		}
		if (cafeInfo.getUserinfo().isNJ()) {
			njImageView.setVisibility(View.VISIBLE);
		}
		// 音乐人
		if (cafeInfo.getUserinfo().isMusician()) {
			singerImageView.setVisibility(View.VISIBLE);
		}
		// 摄影
		if (cafeInfo.getUserinfo().isCamerist()) {
			photographerImageView.setVisibility(View.VISIBLE);
		}
		// 绘画
		if (cafeInfo.getUserinfo().isIllustrator()) {
			illustratorImageView.setVisibility(View.VISIBLE);
		}
		// 设计
		if (cafeInfo.getUserinfo().isDesigner()) {
			designerImageView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 上传头像
	 */
	private void uploadHead() {
		// The progress dialog shown here is dismissed in onFinish once the request ends, or
		// directly on the early return, because no request runs then. The cropped file is sent as
		// "icon", and the returned URL becomes the user's icon.
		ProgressDialogUtil.show(this);
		RequestParams requestParams = new RequestParams();

		try {
			requestParams.put("icon", new File(AppConstants.PIC_DIR + "icon_head"));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			ProgressDialogUtil.dismiss();
			return;
		}
		NetworkUtils.prepareUpload();

		// A failed upload shows nothing, and the avatar view keeps the local cropped image even
		// though the server copy is unchanged.
		ApiClient.post("https://api5.app.example/version5.0/user/uploadIcon.php", requestParams, new TextHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					ResultInfo responseInfo = JSON.parseObject(responseString, ResultInfo.class);
					if (responseInfo.isSuccess()) {
						UrlInfo urlInfo = JSON.parseObject(responseInfo.getData(), UrlInfo.class);
						ToastUtils.showToast(UserBasicInfoActivity.this, "操作成功");
						userInfo.setIcon(urlInfo.getUrl());
						// 将新的用户信息保存到sharedPreference
						PreferenceUtils.putString("com.zennovia.client.userinfo", JSON.toJSONString(userInfo));
						// 发送广播
						Intent intent = new Intent();
						intent.setAction("user_login_complete");
						sendBroadcast(intent);
						
						// The result intent is the same one broadcast as user_login_complete, so
						// the caller sees RESULT_OK after an avatar change.
						setResult(RESULT_OK, intent);
					} else {
						// 返回code不正确
						ToastUtils.showToast(UserBasicInfoActivity.this, responseInfo.getErrorMsg());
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

	/**
	 * Compresses the cropped cover to at most 1920 wide and 20000 high at quality 50 before
	 * sending it as "coverimg"; a FileNotFoundException dismisses the progress dialog and skips
	 * the upload.
	 */
	private void upLoadCover() {
		ProgressDialogUtil.show(this);
		RequestParams requestParams = new RequestParams();
		try {
			File file2 = new File(AppConstants.PIC_DIR + "icon_cover");
			// 压缩封面图片后再上传
			File file = new CompressorBuilder(UserBasicInfoActivity.this).setMaxWidth(1920f).setMaxHeight(20000f).setQuality(50).build().compressToFile(file2);
			requestParams.put("coverimg", file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			ProgressDialogUtil.dismiss();
			return;
		}
		NetworkUtils.prepareUpload();

		ApiClient.post("https://api5.app.example/version5.0/user/uploadCoverimg.php", requestParams, new TextHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					ResultInfo responseInfo = JSON.parseObject(responseString, ResultInfo.class);
					if (responseInfo.isSuccess()) {

						UrlInfo urlInfo = JSON.parseObject(responseInfo.getData(), UrlInfo.class);
						userInfo.setCoverimg(urlInfo.getUrl());

						// 将新的用户信息保存到sharedPreference
						PreferenceUtils.putString("com.zennovia.client.userinfo", JSON.toJSONString(userInfo));
						// The updated user is put back on cafeInfo so the "new_cafe" broadcast
						// carries the new cover URL.
						cafeInfo.setUserinfo(userInfo);

						// 发送广播
						Intent intent = new Intent();
						intent.putExtra(EXTRA_CAFE, cafeInfo);
						intent.setAction("new_cafe");
						sendBroadcast(intent);
					} else {
						// 返回code不正确
						ToastUtils.showToast(UserBasicInfoActivity.this, responseInfo.getErrorMsg());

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

	/**
	 * 修改用户信息
	 */
	private void saveUserInfo(final String url, final RequestParams requestParams) {
		// Callers have already changed the model and views before calling this. Only onFailure
		// calls restoreState; a response whose isSuccess is false shows the server message and
		// keeps the edited values. On success the user JSON is stored, and both "new_cafe" (with
		// cafeInfo) and "user_login_complete" are broadcast.
		ProgressDialogUtil.show(this);
		ApiClient.post(url, requestParams, new TextHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				ToastUtils.showToast(UserBasicInfoActivity.this, "保存失败");
				restoreState();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					ResultInfo responseInfo = JSON.parseObject(responseString, ResultInfo.class);
					if (responseInfo.isSuccess()) {
						PreferenceUtils.putString("com.zennovia.client.userinfo", JSON.toJSONString(userInfo));
						ToastUtils.showToast(UserBasicInfoActivity.this, "操作成功");
						cafeInfo.setUserinfo(userInfo);

						// 发送广播
						Intent intent = new Intent();
						intent.putExtra(EXTRA_CAFE, cafeInfo);
						intent.setAction("new_cafe");
						sendBroadcast(intent);
						
						Intent intent2 = new Intent();
				        intent2.setAction("user_login_complete");
				        sendBroadcast(intent2);
						
						// The second broadcast intent doubles as the activity result, so the
						// caller gets RESULT_OK after any saved edit.
						setResult(RESULT_OK, intent2);
					} else {
						// 返回code不正确
						ToastUtils.showToast(UserBasicInfoActivity.this, responseInfo.getErrorMsg());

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

	/**
	 * Called at the start of getText and sex, before any field is changed, so the snapshot always
	 * holds the pre-edit values; lastSpaceName stays null when no cafeInfo is loaded.
	 */
	private void rememberState() {
		lastUname = userInfo.getUname();
		lastDesc = userInfo.getDesc();
		lastGender = userInfo.getGender();
		lastSpaceName = cafeInfo != null ? cafeInfo.getSpaceName() : null;
	}

	/**
	 * Writes all four saved values back to the model and views even though only one field was
	 * edited; the untouched ones receive the same values they already had. The gender text uses
	 * the same rule as setData.
	 */
	private void restoreState() {
		userInfo.setUname(lastUname);
		userInfo.setDesc(lastDesc);
		userInfo.setGender(lastGender);
		titleTextView.setText(lastUname);
		userNameTextView.setText(lastUname);
		descTextView.setText(lastDesc);
		sexTextView.setText(lastGender > 1 ? "女" : "男");
		if (cafeInfo != null) {
			cafeInfo.setSpaceName(lastSpaceName);
			spaceNameTextView.setText(lastSpaceName);
		}
	}

	/**
	 * Finds the edited field from the dialog tag, and unchanged text sends nothing. For example,
	 * changing the name from A to B saves A in lastUname, shows B in the name and title views, and
	 * posts uname=B; if the request fails, restoreState shows A again.
	 */
	@Override
	public void getText(String str, int id) {
		RequestParams requestParams = new RequestParams();
		rememberState();

		if (id == descTextView.getId()) {
			if (!str.equals(descTextView.getText().toString())) {
				
				descTextView.setText(str);
				userInfo.setDesc(str);
				requestParams.put("desc", str);
				saveUserInfo("https://api5.app.example/version5.0/user/modifyInfo.php", requestParams);
			}
		} else if (id == userNameTextView.getId()) {
			if (!str.equals(userNameTextView.getText().toString())) {
				
				userNameTextView.setText(str);
				userInfo.setUname(str);
				titleTextView.setText(str);
				requestParams.put("uname", str);
				saveUserInfo("https://api5.app.example/version5.0/user/modifyInfo.php", requestParams);
			}
		} else if (id == spaceNameTextView.getId()) {
			// The space name can be saved only once cafeInfo exists, since its spaceid goes with
			// the new name to the space endpoint and not the user one.
			if (cafeInfo != null && !str.equals(spaceNameTextView.getText().toString())) {
				requestParams.put("spaceid", cafeInfo.getSpaceid());
				cafeInfo.setSpaceName(str);
				spaceNameTextView.setText(str);
				requestParams.put("name", str);
				saveUserInfo("https://api5.app.example/version5.0/space/modify.php", requestParams);
			}
		}

	}

	/**
	 * "男" maps to gender 1 and "女" to 2, matching the >1 rule in setData; picking the gender
	 * already shown, or any other string, sends no request.
	 */
	@Override
	public void sex(String str) {
		RequestParams requestParams = new RequestParams();
		rememberState();
		// 不是当前的性别
		if (!str.equals(sexTextView.getText().toString())) {
			if (str.equals("男")) {
				requestParams.put("gender", 1);
				userInfo.setGender(1);
				sexTextView.setText("男");
				saveUserInfo("https://api5.app.example/version5.0/user/modifyInfo.php", requestParams);
			} else if (str.equals("女")) {
				requestParams.put("gender", 2);
				userInfo.setGender(2);
				sexTextView.setText("女");
				saveUserInfo("https://api5.app.example/version5.0/user/modifyInfo.php", requestParams);
			}
		}
	}

}
