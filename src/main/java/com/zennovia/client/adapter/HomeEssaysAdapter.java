/*
 * Supplies a ListView-style adapter for essay cards built from a list of HomeHeadInfo. getView
 * recycles row views through a holder stored in the view's tag and fills title, summary and cover.
 * It also sets a click that routes the item's URL through SchemeRouter, and builds the label from
 * the JSON in the item's detail field.
 */
package com.zennovia.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.zennovia.client.R;
import com.zennovia.client.model.CollInfo;
import com.zennovia.client.model.HomeHeadInfo;
import com.zennovia.client.utils.SchemeRouter;

import java.util.List;

public class HomeEssaysAdapter extends BaseAdapter {

    private List<HomeHeadInfo> data;
    private LayoutInflater mInflater;
    private Context mContext;
    private SchemeRouter pushUtil;

    public HomeEssaysAdapter(Context context, List<HomeHeadInfo> data) {
        this.data = data;
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
        pushUtil = new SchemeRouter(mContext);
    }

    @Override
    public int getCount() {
        // The list must be non-null; a null list makes this throw.
        return this.data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and bound only when no recycled view is offered; otherwise the
        // holder comes from the tag set here.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_home_essays, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        HomeHeadInfo info = data.get(position);

        try {
            // The label is cleared first and filled last, so if detail fails to parse, parses to
            // null or lacks userinfo, only the label stays empty; title, summary, cover and click
            // target are still set for this row.
            holder.adapterHomeEssaysTitleTx.setText(info.getTitle());
            holder.adapterHomeEssaysDescTx.setText(info.getSummary());
            holder.adapterHomeEssaysLabelTx.setText("");

            try {
                // A failing cover load is caught here, so the click and label code below still
                // run.
                Glide.with(mContext).load(info.getCover())
                        .into(holder.adapterHomeEssaysCoverImg);
            } catch (Exception e) {
                e.printStackTrace();
            }
            gotoDetail(holder.adapterHomeEssaysLayout, info.getUrl());
            // detail holds a JSON string that fastjson maps onto CollInfo.
            CollInfo collInfo = JSON.parseObject(info.getDetail(), CollInfo.class);
            // Example: tag "Art", 12 contents, 30 subscribers and uname "u1" give "Art/12内容/30订阅 X
            // u1".
            holder.adapterHomeEssaysLabelTx.setText(collInfo.getTag() + "/" + collInfo.getContains()
                    + "内容/" + collInfo.getSubscribes() + "订阅 X " + collInfo.getUserinfo().getUname());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Static, so it holds only the bound views and not the adapter.
     */
    static class ViewHolder {
        @BindView(R.id.adapter_home_essays_cover_img)
        ImageView adapterHomeEssaysCoverImg;
        @BindView(R.id.adapter_home_essays_title_tx)
        TextView adapterHomeEssaysTitleTx;
        @BindView(R.id.adapter_home_essays_label_tx)
        TextView adapterHomeEssaysLabelTx;
        @BindView(R.id.adapter_home_essays_desc_tx)
        TextView adapterHomeEssaysDescTx;
        @BindView(R.id.adapter_home_essays_layout)
        LinearLayout adapterHomeEssaysLayout;

        ViewHolder(View view) {
            // Fields are filled here, before the holder is stored in the tag.
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Each call replaces the layout's previous click listener, so a recycled row routes only its
     * current URL.
     */
    private void gotoDetail(View view, final String url) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pushUtil.route( url );
            }
        });
    }
}
