/*
 * Pages through a fixed onboarding guide with one page per drawable id in pics. Each page is
 * inflated fresh, with a background image and a title and description chosen by its position. The
 * fourth page hides the texts and shows a button that calls start() on the hosting
 * PicGuideActivity. Pages are added to the container in instantiateItem and removed in
 * destroyItem, with the page view itself serving as the key object.
 */
package com.zennovia.client.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennovia.client.R;
import com.zennovia.client.ui.activity.PicGuideActivity;

public class GuidePagerAdapter extends PagerAdapter{
    private Context mContext;
    private LayoutInflater mInflater;
    private int[] pics;

    /**
     * context must be a PicGuideActivity, because the page button casts it to that type.
     */
    public GuidePagerAdapter(Context context,int[] pics){
        this.mContext = context;
        this.pics = pics;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return pics.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // An identity check is enough, since instantiateItem returns the inflated page view itself
        // as the key.
        return view==o;

    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The page is inflated without a root and attached to the container further below.
        View imageLayout = mInflater.inflate(R.layout.adapter_pic_guide,null);
        ImageView imageView = (ImageView)imageLayout.findViewById(R.id.adapter_guide_img);
        ImageView button = (ImageView)imageLayout.findViewById(R.id.adapter_guide_button_imageView);
        TextView title = (TextView)imageLayout.findViewById(R.id.adapter_guide_title);
        TextView des = (TextView)imageLayout.findViewById(R.id.adapter_guide_des);
        View lineView = imageLayout.findViewById(R.id.adapter_guide_line);

        // Texts are set only for positions 0 to 3; any other position keeps the layout's default
        // visibility for the title, description, line and button, while still showing
        // pics[position].
        switch (position){
            case 0:
                title.setText("发现新朋友");
                des.setText("通过文章、电台、音乐、图片\n结识有趣的灵魂");
                des.setVisibility(View.VISIBLE);
                button.setVisibility(View.GONE);
                lineView.setVisibility(View.VISIBLE);
                break;
            case 1:
                title.setText("随时随地有人陪");
                des.setText("发起一个十分钟的聊天室\n聊完就走了无牵挂");
                des.setVisibility(View.VISIBLE);
                button.setVisibility(View.GONE);
                lineView.setVisibility(View.VISIBLE);
                break;
            case 2:
                title.setText("晴窗小馆");
                des.setText("这里贩卖美好事物\n不只物质，还有精神");
                des.setVisibility(View.VISIBLE);
                button.setVisibility(View.GONE);
                lineView.setVisibility(View.VISIBLE);
                break;
            case 3:
                title.setVisibility(View.GONE);
                button.setVisibility(View.VISIBLE);
                des.setVisibility(View.GONE);
                lineView.setVisibility(View.GONE);
                break;
        }

        imageView.setImageResource(pics[position]);
        // The listener is set on every page, but the button is made visible only on page 3.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PicGuideActivity)mContext).start();
            }
        });
        // The page must be added to the container before it is returned; destroyItem later removes
        // it using the same object.
        container.addView(imageLayout);
        return imageLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }
}
