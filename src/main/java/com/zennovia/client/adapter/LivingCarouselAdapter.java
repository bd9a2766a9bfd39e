/*
 * Shows carousel images in a ViewPager that loops without end. getCount reports Integer.MAX_VALUE
 * and instantiateItem maps each position back onto the data list with a modulo. Each page inflates
 * a layout, loads its image through Universal Image Loader with one shared options set, and
 * attaches a click listener. When clicked, the listener reads the item's link and opens an
 * article, a product detail or a product list screen. The data list must not be empty, since the
 * modulo would then divide by zero.
 */
package com.zennovia.client.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennovia.client.R;
import com.zennovia.client.model.CarouselInfo;
import com.zennovia.client.shopping.view.ProductDetailActivity;
import com.zennovia.client.shopping.view.ProductListActivity;
import com.zennovia.client.ui.activity.ArticleActivity;

import java.util.List;

public class LivingCarouselAdapter extends PagerAdapter {


    /**
     * Held by reference, so changes to the caller's list show up in pages created afterwards.
     */
    private List<CarouselInfo> data;

    private LayoutInflater mInflater;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private Context mContext;

    public LivingCarouselAdapter(Context context, List<CarouselInfo> data) {
        this.mContext = context;
        this.data = data;
        mInflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();
        // The default drawable shows while loading, on failure and for an empty URI. Images are
        // cached in memory and on disk, and are decoded as RGB_565, which uses 2 bytes per pixel
        // instead of 4 for ARGB_8888.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_default)
                .showImageOnFail(R.drawable.ic_default)
                .showImageOnLoading(R.drawable.ic_default)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }


    @Override
    public int getCount() {

        // The real item is picked by modulo in instantiateItem, so this huge count only lets the
        // user keep swiping in either direction.
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {

        // Each page object is the inflated root view itself, so identity is enough.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        // The object is the view returned by instantiateItem, so removing it detaches that page.
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Wraps large positions onto the list; for example, position 7 with 3 items gives index 1.
        CarouselInfo carouselInfo = data.get(position % data.size());
        // A fresh view per page means the ImageView tag starts null, so cacheImage always loads
        // unless the URL is null.
        View view = mInflater.inflate(R.layout.adapter_living_carouse, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.adapter_living_carousel_img);
        cacheImage(carouselInfo.getImg(), imageView);
        container.addView(view);
        gotoProductInfo(imageView, carouselInfo.getUrl());
        return view;
    }


    /**
     * 根据链接地址加载图片
     */
    private void cacheImage(String url, ImageView albumImage) {

        // The tag holds the last URL requested for this view. A new load starts only when the URL
        // differs from it. TextUtils.equals treats two nulls as equal, so a null URL with no tag
        // loads nothing.
        Object tag = albumImage.getTag();
        String oldUrl = null;
        if (tag != null) {
            oldUrl = tag.toString();
        }

        if (!TextUtils.equals(url, oldUrl)) {
            // Cancelling first stops an earlier, slower request from replacing the new image.
            imageLoader.cancelDisplayTask(albumImage);
            imageLoader.displayImage(url, albumImage, options);
            albumImage.setTag(url);
        }
    }

    /**
     * The link is read only when the page is clicked, and it must be non-null because contains is
     * called on it.
     */
    private void gotoProductInfo(View v, final String url) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (url.contains("zennovia://article/")) {
                    int index = url.lastIndexOf('/');
                    if (index != -1) {
                        String articleId = url.substring(index + 1);
                        gotoArticle(articleId);
                    }
                } else {
                    Intent intent = new Intent();
                    // The second-to-last segment is the link type and the last is the id; for
                    // example, ".../info/123" gives "info" and "123". Split drops trailing empty
                    // strings, so a trailing slash gives the same result.
                    String temp[] = url.split("/");
                    // With fewer than two segments there is no type segment, so the click does
                    // nothing.
                    if (temp.length < 2) {
                        return;
                    }
                    String type = temp[temp.length - 2];
                    String jumpUrl;
                    // Any type other than these three is ignored.
                    if (type.equals("info")) {
                        jumpUrl = "http://mall.example/#!/proInfo/" + temp[temp.length - 1];
                        intent.setClass(mContext, ProductDetailActivity.class);
                        // The product screen gets both the bare id and the built page address.
                        intent.putExtra("extra_id", temp[temp.length - 1]);
                        intent.putExtra("extra_url", jumpUrl);
                        mContext.startActivity(intent);
                    } else if (type.equals("cateList")) {
                        jumpUrl = "http://mall.example/#!/proList/cate/" + temp[temp.length - 1];
                        intent.setClass(mContext, ProductListActivity.class);
                        intent.putExtra("extra_url", jumpUrl);
                        mContext.startActivity(intent);
                    } else if (type.equals("recommendList")) {
                        jumpUrl = "http://mall.example/#!/proList/recommend/" + temp[temp.length - 1];
                        intent.setClass(mContext, ProductListActivity.class);
                        intent.putExtra("extra_url", jumpUrl);
                        mContext.startActivity(intent);
                    }
                }
            }
        });
    }

    private void gotoArticle(String articleId) {
        Intent intent = new Intent(mContext, ArticleActivity.class);
        intent.putExtra("extra_id", articleId);
        mContext.startActivity(intent);
    }
}
