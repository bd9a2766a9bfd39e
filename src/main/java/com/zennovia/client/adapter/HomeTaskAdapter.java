/*
 * Lists home tasks with a name, description and icon, and tapping anywhere on a row sends its URL
 * to SchemeRouter. Rows are reused through a ViewHolder in the view tag, and the text, icon and
 * listener are reset on every getView call.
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

import com.zennovia.client.R;
import com.zennovia.client.model.HomeHeadInfo;
import com.zennovia.client.utils.SchemeRouter;

import java.util.List;

public class HomeTaskAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Kept by reference; the count and items come straight from the owner's list.
     */
    private List<HomeHeadInfo> data;
    private SchemeRouter pushUtil;

    public HomeTaskAdapter(Context context, List<HomeHeadInfo> data) {
        super();
        this.mContext = context;
        this.data = data;
        this.mInflater = LayoutInflater.from(mContext);
        this.pushUtil = new SchemeRouter(mContext);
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
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (view == null) {
            view = mInflater.inflate(R.layout.adapter_home_task, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        HomeHeadInfo info = data.get(i);

        holder.adapterHomeTaskDescTx.setText(info.getDesc());
        holder.adapterHomeTaskNameTx.setText(info.getTitle());

        // The icon depends only on position: position 1 gets ic_task, and every other position, 0
        // included, gets ic_sun_small, whatever the item.
        if (i == 1) {
            holder.adapterHomeTaskIconImg.setImageResource(R.drawable.ic_task);
        } else {
            holder.adapterHomeTaskIconImg.setImageResource(R.drawable.ic_sun_small);
        }

        // The listener goes on the whole row view and is replaced on each bind, so a reused row
        // opens its current item's URL.
        gotoDetail(view, info.getUrl());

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
     * Filled by ButterKnife.bind from the row layout's IDs.
     */
    static class ViewHolder {
        @BindView(R.id.adapter_home_task_icon_img)
        ImageView adapterHomeTaskIconImg;
        @BindView(R.id.adapter_home_task_desc_tx)
        TextView adapterHomeTaskDescTx;
        @BindView(R.id.adapter_home_task_name_tx)
        TextView adapterHomeTaskNameTx;


        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
