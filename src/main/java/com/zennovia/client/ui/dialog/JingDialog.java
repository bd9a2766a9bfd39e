/*
 * A dialog that shows one JingInfo's cover image and offers three actions: save the image to the
 * gallery, open JingActivity, or close. The constructor inflates the layout, loads the cover
 * through the shared ImageLoader with disk and memory caching, and wires the buttons and the root
 * view. saveImage downloads nothing. It looks in AppConstants.PIC_DIR for a file whose name
 * MD5FileNameGenerator derives from the image URL, copies that file into the image folder,
 * registers the copy with MediaStore and logs an analytics event.
 */
package com.zennovia.client.ui.dialog;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zennovia.client.R;
import com.zennovia.client.common.AppConstants;
import com.zennovia.client.model.JingInfo;
import com.zennovia.client.ui.activity.JingActivity;
import com.zennovia.client.utils.AnalyticsUtil;
import com.zennovia.client.utils.FileUtil;
import com.zennovia.client.utils.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class JingDialog extends Dialog implements View.OnClickListener {
    private ImageView coverImageView;
    private ImageView downloadImageView;
    private ImageView playImageView;
    private ImageView closeImageView;
    private View rootView;
    /**
     * Must be non-null when the constructor runs, because initView reads its image URL.
     */
    private JingInfo jingInfo;
    private Context mContext;
    /**
     * Gives a file name that depends only on the URL, so the same URL always gives the same name;
     * saveImage relies on this to find the file.
     */
    private com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator fileNameGenerator;//生成图片名字
    private ImageLoader imageLoader;
    private DisplayImageOptions options;//图片选项

    public JingDialog(Context context, int resId, JingInfo jing) {
        super(context, resId);

        this.jingInfo = jing;
        this.mContext = context;

        setContentView(R.layout.dialog_jing);

        setCanceledOnTouchOutside(true);

        initView();

        setListener();
    }

    private void initView() {
        fileNameGenerator = new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator();
        imageLoader = ImageLoader.getInstance();
        // The empty-URL, failure and loading states all show the same default drawable; RGB_565
        // uses two bytes per pixel instead of four and has no alpha.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_jing_default)
                .showImageOnFail(R.drawable.ic_jing_default)
                .showImageOnLoading(R.drawable.ic_jing_default)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();


        coverImageView = (ImageView) findViewById(R.id.dialog_jing_cover_img);
        downloadImageView = (ImageView) findViewById(R.id.dialog_jing_download_img);
        playImageView = (ImageView) findViewById(R.id.dialog_jing_play_img);
        closeImageView = (ImageView) findViewById(R.id.dialog_jing_close_img);
        rootView = findViewById(R.id.dialog_jing_root_view);

        // Loads asynchronously, so the placeholder may still be showing when the dialog appears.
        imageLoader.displayImage(jingInfo.getImg(), coverImageView, options);
    }

    private void setListener() {
        downloadImageView.setOnClickListener(this);
        playImageView.setOnClickListener(this);
        closeImageView.setOnClickListener(this);
        // A tap on the root view closes the dialog. The cover has its own listener, and onClick
        // has no case for it, so a tap on the cover is consumed there and does not close the
        // dialog.
        rootView.setOnClickListener(this);
        coverImageView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Unlike the other cases, saving leaves the dialog open.
            case R.id.dialog_jing_download_img://下载精选图片
                if (jingInfo != null)
                    saveImage();
                break;
            case R.id.dialog_jing_play_img://播放精选
                dismiss();
                Intent intent = new Intent(mContext, JingActivity.class);
                mContext.startActivity(intent);
                break;
            case R.id.dialog_jing_root_view:
                dismiss();
                break;
            case R.id.dialog_jing_close_img:
                dismiss();
                break;
        }
    }

    //保存精选图片
    private void saveImage() {
        String filename = fileNameGenerator.generate(jingInfo.getImg());
        // The path is built by string concatenation, so PIC_DIR must end with a path separator.
        File file = new File(AppConstants.PIC_DIR + filename);

        // If no file has that name there is nothing to copy; the method returns without tracking
        // an event.
        if (!file.exists()) {
            ToastUtils.showToast(mContext, "保存失败!");
            return;
        }

        // The .jpg suffix is added here, and the MIME type below is declared as JPEG to match.
        File copyFile = new File(AppConstants.IMAGE_DIR + filename + ".jpg");

        try {
            FileUtil.copyFile(file, copyFile);

            ContentValues values = new ContentValues();
            // DATE_TAKEN is the save time in milliseconds, not the time the picture was taken.
            values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            // Points MediaStore at the copy's absolute path, so the gallery lists the copy rather
            // than the source file.
            values.put(MediaStore.MediaColumns.DATA, copyFile.getAbsolutePath());

            mContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            ToastUtils.showToast(mContext, "图片已保存到相册");
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtils.showToast(mContext, "保存失败!");
            return;
        }

        // Reached only after a successful copy. The missing-file and IOException cases
        // return before the event is tracked.
        HashMap<String, String> map = new HashMap<String, String>();
        // The event records the MD5-derived file name, not the URL.
        map.put("name", filename);

        AnalyticsUtil.trackEvent("pk4_jingjing_download", map);
    }
}
