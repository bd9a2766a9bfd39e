/*
 * Shows a swipeable full-screen gallery of image URLs passed in the launching intent, and saves
 * the visible image to the device gallery. getData reads the start index and the list,
 * setViewPager binds them to the pager and the counter, and onPageSelected keeps current in step
 * with the shown page. A click on the download icon asks for storage write permission. It then
 * downloads the current URL with Glide, copies the file into the app's image folder and registers
 * it with MediaStore.
 */
package com.zennovia.client.ui.activity;

import android.Manifest;
import android.content.ContentValues;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zennovia.client.R;
import com.zennovia.client.adapter.ImagePagerAdapter;
import com.zennovia.client.common.AppConstants;
import com.zennovia.client.utils.DialogUtil;
import com.zennovia.client.utils.FileUtil;
import com.zennovia.client.utils.NetworkUtils;
import com.zennovia.client.utils.ToastUtils;
import com.zennovia.client.view.ViewPagerFixed;
import com.tbruyelle.rxpermissions.Permission;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.File;
import java.io.IOException;
import java.util.List;

import rx.functions.Action1;

public class ImageActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

  public static final String EXTRA_KEY_POSITION = "position";
  public static final String EXTRA_KEY_IMAGE_LIST = "image_list";

  /**
   * Index of the first page to show, read from the intent; it is 0 when the extra is absent.
   */
  private int position;
  private List<String> images;
  /**
   * Index of the page on screen; saveImage uses it to pick which URL to download.
   */
  private int current;

  private ViewPagerFixed mViewPager;
  private TextView countTextView;
  private ImagePagerAdapter adapter;
  private ImageView downloadImageView;

  @Override
  protected int getLayoutResource() {
    // 全屏模式，没有状态栏
    openFullScreen();

    return R.layout.activity_image;
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  protected void onPause() {
    super.onPause();

  }

  /**
   * 必须实现的方法
   */
  @Override
  protected void initView() {
    mViewPager = (ViewPagerFixed) findViewById(R.id.image_pager);
    countTextView = (TextView) findViewById(R.id.image_count_tx);
    downloadImageView = (ImageView) findViewById(R.id.image_download_img);
  }

  @Override
  protected void setListener() {
    mViewPager.setOnPageChangeListener(this);

    downloadImageView.setOnClickListener(this);
  }

  @Override
  protected void progressLogic() {
    getData();

    setViewPager();
  }

  @Override
  protected void onClickEvent(View v) {
    saveImage();
  }


  private void getData() {
    position = getIntent().getIntExtra(EXTRA_KEY_POSITION, 0);
    // Starts equal to position so that a save before any swipe targets the opening image.
    current = position;
    images = (List<String>) getIntent().getSerializableExtra(EXTRA_KEY_IMAGE_LIST);
  }

  private void setViewPager() {
    // With a null or empty list, no adapter is set and the counter text is left unchanged.
    if (images != null && images.size() > 0) {
      adapter = new ImagePagerAdapter(this, images);

      mViewPager.setAdapter(adapter);
      mViewPager.setCurrentItem(position);

      // The counter is 1-based: a start index of 2 with 5 images shows 3/5.
      countTextView.setText(position + 1 + "/" + images.size());
    }
  }

  private void saveImage() {
    new RxPermissions(this).requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Action1<Permission>() {
      @Override public void call(Permission permissionResult) {
        // requestEach emits one result for the single permission asked. If granted, the download
        // runs. If denied but still askable, it asks again with request code 1. If denied for
        // good, it shows a dialog whose confirm button opens the app settings.
        if (permissionResult.granted) {
          // All requested permissions are granted
          if (images != null && current < images.size() && images.get(current) != null) {
            try {
              // downloadOnly fetches the image's source data into Glide's disk cache and hands
              // back the cached File, not a decoded bitmap.
              Glide.with(ImageActivity.this).load(images.get(current)).downloadOnly(new SimpleTarget<File>() {
                @Override
                public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
                  // The copy is named after the cache file with .jpg appended, inside
                  // AppConstants.IMAGE_DIR; the cache file itself stays where it is.
                  File file = new File(AppConstants.IMAGE_DIR + resource.getName() + ".jpg");
                  try {
                    FileUtil.copyFile(resource, file);

                    // 让图片可以显示在相册中
                    ContentValues values = new ContentValues();
                    // The MediaStore row points at the copied file by absolute path so the gallery
                    // can list it; a failed copy throws before this row is added and shows the
                    // failure toast instead.
                    values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                    values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
                    ImageActivity.this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                    // 界面提示
                    ToastUtils.showToast(ImageActivity.this, "图片已保存到相册");

                  } catch (IOException e) {
                    e.printStackTrace();
                    ToastUtils.showToast(ImageActivity.this, "保存失败!");
                  }
                }
              });
            } catch (Exception e) {
              e.printStackTrace();
            }
          }

        } else if (permissionResult.shouldShowRequestPermissionRationale) {
          // Denied permission without ask never again
          ActivityCompat.requestPermissions(ImageActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);

        } else {
          // Denied permission with ask never again
          // Need to go to the settings
          DialogUtil.showCustomConfirmDialog(ImageActivity.this, new DialogUtil.ConfirmListener() {
            @Override
            public void sure() {
              NetworkUtils.openAppSettings(ImageActivity.this);
            }

            @Override
            public void cancel() {

            }
          }, "温馨提示", "去设置", "取消", "为避免影响部分功能使用，请在【权限管理】界面打开【手机存储空间】权限");
        }
      }
    });
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
  }

  @Override
  public void onPageSelected(int position) {
    // Keeps current and the 1-based counter in step with the page the user swipes to.
    current = position;
    countTextView.setText(position + 1 + "/" + images.size());
  }

  @Override
  public void onPageScrollStateChanged(int state) {
  }
}
