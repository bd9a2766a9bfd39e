package com.zennovia.client.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.TextHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zennovia.client.R;
import com.zennovia.client.adapter.CoverPhotoAdapter;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.util.ActivityNavigator;
import com.zennovia.client.model.PhotoInfo;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.view.CustomGridView;
import com.zennovia.client.common.AppConstants;
import com.zennovia.client.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.List;

import cz.msebera.android.httpclient.Header;

public class ChangeMyCoverActivity extends Activity implements View.OnClickListener{
	private ImageButton backButton;
	private CustomGridView photoGridView;

	private Button cameraButton;
	private Button pictureButton;
	
	
	private static final int REQUEST_NONE = 0;
    /**
     * Request codes tell onActivityResult which step is returning.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_PICK = 2;
    private static final int REQUEST_CROP = 3;

    private static final String IMAGE_TYPE = "image/*";
    /**
     * The same file under IMAGE_DIR is used by every capture and crop, so each new image
     * overwrites the last.
     */
    private String coverFileName = "icon_cover.jpg";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_cover);
		findViews();
		setListeners();
		// Covers are loaded after the views exist and their listeners are set, so the grid can
		// take an adapter at once.
		loadCovers();
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(ChangeMyCoverActivity.this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(ChangeMyCoverActivity.this);
	}
	private void setListeners() {
		backButton.setOnClickListener(this);
		cameraButton.setOnClickListener(this);
		pictureButton.setOnClickListener(this);
		photoGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A grid pick returns the server's picture URL directly, with no crop step.
				returnResult(((PhotoInfo) parent.getItemAtPosition(position)).getPicurl());
			}
		});
	}

	private void findViews() {
		photoGridView = (CustomGridView) findViewById(R.id.custom_grid_photo);
		backButton = (ImageButton) findViewById(R.id.mypagecommon_left_back_btn);
		cameraButton = (Button)findViewById(R.id.btn_camara);
		pictureButton = (Button)findViewById(R.id.btn_picture);
	}


	private void loadCovers() {
        // The response is a ResultInfo whose data field holds a JSON array of PhotoInfo.
        ApiClient.request("http://api2.app.example/user/get_coverimg", new RequestParams(), new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {

                // A parse error shows the same load-failed toast as a network failure.
                try {
                    ResultInfo info = JSON.parseObject(content, ResultInfo.class);

                    if (info.isSuccess()) {
                        List<PhotoInfo> listPhoto = JSON.parseArray(info.getData(), PhotoInfo.class);
                        // Each successful load replaces the grid's adapter with a new one over the
                        // parsed list.
                        photoGridView.setAdapter(new CoverPhotoAdapter(ChangeMyCoverActivity.this, listPhoto));
                    } else {
                    	ToastUtils.show(ChangeMyCoverActivity.this,info.getErrorMsg());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.show(ChangeMyCoverActivity.this, "加载失败");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
                ToastUtils.show(ChangeMyCoverActivity.this, "加载失败");
            }

        });
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			ActivityNavigator.finish(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
     * 后续步骤
     */
    private void returnResult(String coverUrl) {
    	// The intent names SetPhotoActivity but is only passed to setResult, so the caller reads
    	// its extras. The local extra always points to the cover file, even when url is a remote
    	// address.
    	Intent i = new Intent(this, SetPhotoActivity.class);
        i.putExtra("type", 1);
        i.putExtra("url", coverUrl);
        i.putExtra("local", AppConstants.IMAGE_DIR + coverFileName);

        setResult(Activity.RESULT_OK, i);

        // setResult runs before finish, so the caller receives RESULT_OK with these extras.
        ActivityNavigator.finish(this);

    }
    
    /**
     * 裁图片
     */
    private void cropImage(Uri uri) {
        // The crop is done by whatever app handles this action; the extras below set a 16:9 ratio
        // and a 1280x720 output.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, IMAGE_TYPE);

        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 16);
        intent.putExtra("aspectY", 9);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 1280);
        intent.putExtra("outputY", 720);

        // The cropped image is written over the same cover file that returnResult reports as
        // local.
        intent.putExtra("output", Uri.fromFile(new File(AppConstants.IMAGE_DIR + coverFileName)));
        intent.putExtra("noFaceDetection", true);

        startActivityForResult(intent, REQUEST_CROP);

    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code other than RESULT_CANCELED is treated as success.
        if (resultCode != RESULT_CANCELED) {

            switch (requestCode) {
                case REQUEST_CAMERA:
                    // The camera wrote its photo to the EXTRA_OUTPUT file, so the data intent is
                    // not read and that file is cropped.
                    cropImage(Uri.fromFile(new File(AppConstants.IMAGE_DIR + coverFileName)));
                    break;
                case REQUEST_PICK:
                    // The gallery returns the chosen image's content URI in data.
                    cropImage(data.getData());
                    break;
                case REQUEST_CROP:
                    returnResult("file://" + AppConstants.IMAGE_DIR + coverFileName);
                    break;
            }
        }
    }
    
    private void openCamera() {

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera is told to write its photo to the cover file, which the REQUEST_CAMERA branch
        // then crops.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(AppConstants.IMAGE_DIR + coverFileName)));
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    private void openGallery() {

        Intent intent = new Intent(Intent.ACTION_PICK, null);
        // ACTION_PICK on the external images URI, restricted to image types, opens an image
        // chooser.
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_TYPE);
        startActivityForResult(intent, REQUEST_PICK);
    }
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mypagecommon_left_back_btn:
			ActivityNavigator.finish(this);
			break;
		case R.id.btn_camara:
			openCamera();
			break;
			
		case R.id.btn_picture:
			openGallery();
			break;
		default:
			break;
		}
	}
}
