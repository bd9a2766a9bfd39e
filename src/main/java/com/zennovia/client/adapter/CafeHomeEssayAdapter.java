/*
 * Binds one collection per row, showing its name, a tag/contents/subscribers line, an official
 * badge and a cover. A view holder stored in the row's tag lets recycled rows skip the view
 * lookups. Clicking the cover opens EssaysActivity with the item's id and then records an
 * analytics event.
 */
package com.zennovia.client.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zennovia.client.R;
import com.zennovia.client.model.CollInfo;
import com.zennovia.client.ui.activity.EssaysActivity;
import com.zennovia.client.utils.AnalyticsUtil;

import java.util.List;

/**
 * 合集列表Adapter
 */
public class CafeHomeEssayAdapter extends BaseAdapter {

    private Context mContext;
    private List<CollInfo> data;
    private LayoutInflater mInflater;

    public CafeHomeEssayAdapter(Context context, List<CollInfo> data) {
        this.data = data;
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
        return data == null || data.size() == 0 ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        CollInfo item;
        CafeHomeEssayViewHolder holder = null;
        if (view == null) {
            holder = new CafeHomeEssayViewHolder();
            view = mInflater.inflate(R.layout.adapter_cafe_home_essay, parent, false);
            holder.officialImg = (ImageView) view.findViewById(R.id.adapter_cafe_home_essay_official_img_left);
            holder.coverImg = (ImageView) view.findViewById(R.id.adapter_cafe_home_essay_img);
            holder.nameTx = (TextView) view.findViewById(R.id.adapter_cafe_home_essay_name);
            holder.desTx = (TextView) view.findViewById(R.id.adapter_cafe_home_essay_des);
            view.setTag(holder);
        } else {
            holder = (CafeHomeEssayViewHolder) view.getTag();
        }

        item = data.get(position);
        holder.nameTx.setText(item.getName());
        // Example: tag t with 12 contents and 30 subscribers reads t/12内容/30订阅.
        holder.desTx.setText(item.getTag() + "/" + item.getContains() + "内容/" + item.getSubscribes() + "订阅");
        // The badge is set both ways so that a recycled row does not keep it from an earlier item.
        if (item.getIsOfficial() > 0){
        	holder.officialImg.setVisibility(View.VISIBLE);
        }else {
        	holder.officialImg.setVisibility(View.GONE);
        }
        // The default drawable is used both while the image loads and when loading fails, and
        // dontAnimate shows the image without a transition.
        Glide.with(mContext).load(item.getCoverimg())
        		.dontAnimate().placeholder(R.drawable.ic_essay_default).error(R.drawable.ic_essay_default)
                .into(holder.coverImg);
        goToEssays(holder.coverImg, position);


        return view;
    }

    /**
     * Replaces the cover's listener on each bind. The item id is read when the click happens, and
     * the analytics event is sent after the activity is started.
     */
    private void goToEssays(View v, final int position) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(mContext, EssaysActivity.class);
                intent.putExtra("extra_id", data.get(position).getId());
                mContext.startActivity(intent);
                AnalyticsUtil.trackEvent("px4_personalcenter_pianMagazineclick");
            }
        });
    }

    private static class CafeHomeEssayViewHolder {

        public ImageView officialImg;
        public ImageView coverImg;
        public TextView nameTx;
        private TextView desTx;

    }

}
