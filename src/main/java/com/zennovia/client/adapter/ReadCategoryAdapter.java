/*
 * Feeds a RecyclerView with reading categories and opens ReadListActivity for the tapped category.
 * Each row shows an image, a name, and an English name followed by the item total.
 * onCreateViewHolder inflates a row, and its holder looks up the three views once.
 * onBindViewHolder fills them for a position and attaches a click listener. That listener logs two
 * analytics events before starting the list screen with the category's type and name.
 */
package com.zennovia.client.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zennovia.client.R;
import com.zennovia.client.model.ReadCategoryInfo;
import com.zennovia.client.ui.activity.ReadListActivity;
import com.zennovia.client.utils.AnalyticsUtil;

import java.util.HashMap;
import java.util.List;

public class ReadCategoryAdapter extends RecyclerView.Adapter<ReadCategoryAdapter.ReadCategoryViewHolder> {
    private Context mContext;
    private List<ReadCategoryInfo> data;
    private LayoutInflater mInflater;

    public ReadCategoryAdapter(Context mContext, List<ReadCategoryInfo> data) {
        this.mContext = mContext;
        this.data = data;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public ReadCategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = mInflater.inflate(R.layout.adapter_read_category, parent, false);
        // Each holder is created once per inflated row and later rebound to other positions.
        ReadCategoryViewHolder viewHolder = new ReadCategoryViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ReadCategoryViewHolder holder, int position) {
        ReadCategoryInfo readCategoryInfo = data.get(position);
        holder.nameTextView.setText(readCategoryInfo.getTypeName());
        // The English name, the total and fixed text are joined into one label. Example: English
        // name "Poetry" with total 12 gives "Poetry  共12篇".
        holder.ennameTextView.setText(readCategoryInfo.getTypeEnName() + "  共" + readCategoryInfo.getTotal() + "篇");
        // Errors thrown by the Glide call are caught and logged, so the row keeps its text.
        try {
            Glide.with(mContext)
                    .load(readCategoryInfo.getImg())
                    .dontAnimate()
                    .into(holder.coverImageView);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The listener is replaced on every bind because holders are recycled across positions;
        // otherwise it would open the category bound earlier.
        goToArticleList(holder, readCategoryInfo);
    }

    @Override
    public int getItemCount() {
        // Read on each call, so the count follows the shared list, which is not copied.
        return data.size();
    }

    /**
     * A static nested class, so it holds no reference to the adapter. The three views are found
     * once in the constructor and reused on every bind.
     */
    static class ReadCategoryViewHolder extends RecyclerView.ViewHolder {
        public ImageView coverImageView;
        public TextView nameTextView;
        public TextView ennameTextView;

        public ReadCategoryViewHolder(View itemView) {
            super(itemView);
            coverImageView = (ImageView) itemView.findViewById(R.id.adapter_read_category_cover_img);
            nameTextView = (TextView) itemView.findViewById(R.id.adapter_read_category_name_tx);
            ennameTextView = (TextView) itemView.findViewById(R.id.adapter_read_category_enname_tx);
        }
    }

    /**
     * Sends the category name under the key "type" to both event names. It then passes the
     * category type and name as extras to ReadListActivity.
     */
    private void goToArticleList(ReadCategoryViewHolder holder, final ReadCategoryInfo readCategoryInfo) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("type", readCategoryInfo.getTypeName());
                AnalyticsUtil.trackEvent("pk4_read_index_type", map);
                AnalyticsUtil.trackEvent("pk4_new_read_type", map);
                Intent i = new Intent(mContext, ReadListActivity.class);
                i.putExtra("extra_type", readCategoryInfo.getType());
                i.putExtra("extra_name", readCategoryInfo.getTypeName());
                mContext.startActivity(i);
            }
        });
    }

}
