/*
 * Supplies the pages of an endlessly looping image carousel, each showing a CarouselInfo image
 * and, when positive, a participant count. getCount reports Integer.MAX_VALUE and instantiateItem
 * maps each page position back onto data with a modulo, so swiping never reaches an end. Tapping
 * an image records an analytics event chosen by the type passed to the constructor, then routes
 * the item's url through a SchemeRouter.
 */
package com.zennovia.client.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zennovia.client.R;
import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.model.CarouselInfo;
import com.zennovia.client.utils.AnalyticsUtil;
import com.zennovia.client.utils.LogUtil;
import com.zennovia.client.utils.SchemeRouter;

import java.util.HashMap;
import java.util.List;

public class CarouselAdapter extends PagerAdapter {
    private static final String TAG = CarouselAdapter.class.getSimpleName();
    private Context mContext;
    private LayoutInflater mInflater;
    private List<CarouselInfo> data;
    /**
     * Selects the analytics event names in checkType; values 1 to 4 are recognised.
     */
    private int type;
    private SchemeRouter pushUtil;

    public CarouselAdapter(Context pContext, List<CarouselInfo> pData, int pType) {
        mContext = pContext;
        data = pData;
        type = pType;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the view itself as the page key, so an identity comparison
        // matches a page to its view.
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The modulo wraps positions onto data: with 3 items, position 7 shows index 1. data must
        // be non-empty, because a size of 0 makes the modulo throw ArithmeticException.
        final CarouselInfo carouselInfo = data.get(position%data.size());
        View view = mInflater.inflate(R.layout.adapter_carousel, null);
        ImageView mImageView = (ImageView) view.findViewById(R.id.adapter_carousel_img);
        TextView countText = (TextView) view.findViewById(R.id.adapter_carousel_count_tx);
        if (carouselInfo.getTopicUsers() > 0) {
            countText.setVisibility(View.VISIBLE);
            countText.setText(carouselInfo.getTopicUsers() + "人参与");
        } else {
            countText.setVisibility(View.GONE);
        }
        try {
            // An exception from starting the load is only printed; the page is still added without
            // the image.
            Glide.with(GlobalApp.mContext).load(carouselInfo.getImg()).into(mImageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        container.addView(view);
        checkType(mImageView, carouselInfo);
        return view;
    }

    private void checkType(View pView, final CarouselInfo carouselInfo) {
        pView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = carouselInfo.getUrl();
                HashMap<String, String> eventMap = new HashMap<>();
                eventMap.put("url", url);
                String eventName = "";
                // Types 2, 3 and 4 also send an extra event without parameters, and case 4
                // continues into default, which only breaks. Any other type sends the url under an
                // empty event name.
                switch (type) {
                    case 1:
                        eventName = "pk4_today_banner";
                        break;
                    case 2:
                        eventName = "pk4_radio_banner";
                        AnalyticsUtil.trackEvent("pk4_new_radio_banner");
                        break;
                    case 3:
                        eventName = "pk4_read_banner";
                        AnalyticsUtil.trackEvent("pk4_new_read_banner");
                        break;
                    case 4:
                        eventName = "px4_Topic_banner";
                        AnalyticsUtil.trackEvent("px4_Topic_banner");
                    default:
                        break;
                }
                AnalyticsUtil.trackEvent(eventName, eventMap);
                // The router is built on the first tap of any page and reused for all later taps.
                if (pushUtil == null) {
                    pushUtil = new SchemeRouter(mContext);
                }
                pushUtil.route(url);
                LogUtil.log(TAG, url);
            }
        });
    }

}
