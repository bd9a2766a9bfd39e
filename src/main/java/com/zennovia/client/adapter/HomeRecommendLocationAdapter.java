/*
 * Shows home recommendations as rows of cover, title and summary, and each row opens its item's
 * URL through SchemeRouter when tapped. getView reuses rows through a ViewHolder stored in the
 * row's tag and rebinds the text, image and click listener on every call.
 */
package com.zennovia.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.zennovia.client.R;
import com.zennovia.client.model.HomeHeadInfo;
import com.zennovia.client.utils.SchemeRouter;

import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class HomeRecommendLocationAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Kept by reference, so getCount and getView follow the owner's list directly.
     */
    private List<HomeHeadInfo> data;
    private SchemeRouter pushUtil;

    public HomeRecommendLocationAdapter(Context context, List<HomeHeadInfo> data) {
        super();
        this.mContext = context;
        this.data = data;
        this.mInflater = LayoutInflater.from(mContext);
        pushUtil = new SchemeRouter(mContext);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (view == null) {
            // Inflated with the parent so its layout params apply, but not attached; the list adds
            // the returned view.
            view = mInflater.inflate(R.layout.adapter_home_recommend_location, viewGroup, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        HomeHeadInfo info = data.get(position);
        // A failure here, such as a null item, is caught and printed, and the remaining steps for
        // this row are skipped.
        try {
            holder.adapterHomeRecommendDescTextView.setText(info.getSummary());

            holder.adapterHomeRecommendTitleTextView.setText(info.getTitle());
            // No placeholder or error image is set here. The image is center-cropped first, so the
            // rounded corners (10 and 5 as radius and margin) apply to the cropped shape.
            Glide.with(mContext)
                    .load(info.getCover())
                    .bitmapTransform(new Transformation[]{new CenterCrop(mContext), new RoundedCornersTransformation(mContext, 10, 5)})
                    .into(holder.adapterHomeRecommendCoverImg);

            // Set on each bind, so a reused row routes to its current item's URL.
            gotoDetail(holder.adapterHomeRecommendView, info.getUrl());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    private void gotoDetail(View layout, final String url) {
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pushUtil.route(url);
            }
        });
    }

    /**
     * ButterKnife.bind fills these fields from the row layout's IDs; adapterHomeRecommendView is
     * the tappable row container.
     */
    static class ViewHolder {
        @BindView(R.id.adapter_home_recommend_img)
        ImageView adapterHomeRecommendCoverImg;
        @BindView(R.id.adapter_home_recommend_title_tx)
        TextView adapterHomeRecommendTitleTextView;
        @BindView(R.id.adapter_home_recommend_desc_tx)
        TextView adapterHomeRecommendDescTextView;
        @BindView(R.id.adapter_home_recommend_layout)
        View adapterHomeRecommendView;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
