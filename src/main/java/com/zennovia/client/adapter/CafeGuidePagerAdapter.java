/*
 * Pages through a fixed set of guide screens, each showing an image from pics and the caption at
 * the same index of desc. For each page the pager calls instantiateItem, which inflates a fresh
 * view, binds it, adds it to the container and returns that view as the page key; destroyItem
 * removes the same view. Only the last page shows an extra tappable view. Tapping it forwards to
 * whichever CafeGuideListener is set at the moment of the tap.
 */
package com.zennovia.client.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zennovia.client.R;

public class CafeGuidePagerAdapter extends PagerAdapter {

    private DisplayImageOptions options;
    private ImageLoader imageLoader;
    private Context mContext;
    /**
     * Parallel to desc: page i shows pics[i] with desc[i], so desc needs at least pics.length
     * entries.
     */
    private String[] pics;
    private String[] desc;
    private LayoutInflater mInflater;
    private CafeGuideListener cafeGuideListener;

    public CafeGuidePagerAdapter(Context context, String[] pics, String[] desc) {
        this.mContext = context;
        this.pics = pics;
        this.desc = desc;
        mInflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();
        // Scales each image to exactly the view's size and decodes it as RGB_565, two bytes per
        // pixel instead of four; these options set no cache flags.
        options = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    /**
     * May be called before or after pages exist, because the click handler reads the field only
     * when tapped.
     */
    public void setCafeGuideListener(CafeGuideListener cafeGuideListener) {
        this.cafeGuideListener = cafeGuideListener;
    }

    @Override
    public int getCount() {
        return pics.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the page view itself as its
        // key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mInflater.inflate(R.layout.adapter_cafe_guide, null);
        ImageView image = (ImageView) view.findViewById(R.id.adapter_cafe_guide_img);
        TextView text = (TextView) view.findViewById(R.id.adapter_cafe_guide_tx);
        TextView get = (TextView) view.findViewById(R.id.adapter_cafe_guide_get_tx);
        // With three pics, only position 2 shows the view that triggers the listener; every other
        // page must set it GONE.
        if (position == pics.length - 1) {
            get.setVisibility(View.VISIBLE);
        } else {
            get.setVisibility(View.GONE);
        }
        text.setText(desc[position]);
        imageLoader.displayImage("drawable://" + pics[position], image, options);
        doGet(get);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    private void doGet(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cafeGuideListener != null) {
                    cafeGuideListener.get();
                }
            }
        });
    }

    public interface CafeGuideListener {

        void get();

    }

}
