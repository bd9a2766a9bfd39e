/*
 * Pages through a list of image addresses, one image per page, loaded with Universal Image Loader
 * using disk and memory caching. instantiateItem inflates a page and starts the load, with a round
 * progress bar tracking the download percentage. Once the bitmap arrives, it attaches
 * PhotoViewAttacher for zooming. Tapping the photo or the page finishes the host activity, so the
 * context must be an Activity for those casts to succeed.
 */
package com.zennovia.client.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.zennovia.client.R;
import com.zennovia.client.utils.NetworkUtils;
import com.zennovia.client.view.RoundProgressBar;
import com.zennovia.client.view.photoview.PhotoViewAttacher;

import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {
    private Context mContext;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    private LayoutInflater mInflater;

    private List<String> images;

    public ImagePagerAdapter(Context context, List<String> images) {
        this.mContext = context;
        this.images = images;
        mInflater = LayoutInflater.from(mContext);
        imageLoader = ImageLoader.getInstance();
        // Built once and shared by every page. EXACTLY scales the image down to the target size,
        // and RGB_565 uses two bytes per pixel instead of four. A null or empty address shows
        // ic_default.
        options = new DisplayImageOptions.Builder().
                showImageForEmptyUri(R.drawable.ic_default).
                cacheOnDisk(true).
                cacheInMemory(true).
                imageScaleType(ImageScaleType.EXACTLY).
                bitmapConfig(Bitmap.Config.RGB_565).
                build();
    }

    @Override
    public int getCount() {
        // A null list gives zero pages. instantiateItem still reads images directly, so it relies
        // on this count being zero.
        return images != null ? images.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the page's root view as its key, so identity is the whole check.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated without a parent; the view is added to the container by hand further down.
        View view = mInflater.inflate(R.layout.adapter_image_pager, null);
        final ImageView imageView = (ImageView) view.findViewById(R.id.adapter_image_pager_img);
        final RoundProgressBar progressBar = (RoundProgressBar) view.findViewById(R.id.adapter_image_pager_loading_progress);

        // Failure and cancellation leave the progress bar as it was. Only a completed load hides
        // it.
        imageLoader.displayImage(images.get(position), imageView, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                // Zoom handling is attached only once a bitmap is shown. Until then the page-wide
                // click listener is the only tap handler.
                PhotoViewAttacher attacher = new PhotoViewAttacher(imageView);
                attacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                    @Override
                    public void onPhotoTap(View view, float x, float y) {
                        NetworkUtils.finishActivity((Activity) mContext);
                    }
                });
                // update makes the attacher recompute its layout for the drawable that was just
                // set.
                attacher.update();
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        }, new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String s, View view, int current, int total) {
                // Percent of bytes received: 250 of 1000 gives 25. Multiplying before dividing
                // stops integer division from turning every partial value into 0.
                int progress = current * 100 / total;
                progressBar.setProgress(progress);
            }
        });

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetworkUtils.finishActivity((Activity) mContext);
            }
        });

        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same root view that instantiateItem added and returned as the key.
        container.removeView((View) object);
    }
}
