/*
 * Feeds a grid of read categories. Each cell shows a category's cover image, name and English
 * name, and a tap opens ReadListActivity for that category. getCount caps the grid at nine cells,
 * so getView is only asked for the first nine entries of the list passed in. The list is held by
 * reference, so changes the caller makes to it show once the adapter is told to refresh. Row views
 * are recycled through a holder stored as the view's tag.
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
import com.zennovia.client.model.ReadCategoryInfo;
import com.zennovia.client.ui.activity.ReadListActivity;
import com.zennovia.client.utils.AnalyticsUtil;

import java.util.HashMap;
import java.util.List;

public class ReadCategoryGridAdapter extends BaseAdapter {

    private Context mContext;
    private List<ReadCategoryInfo> data;
    private LayoutInflater mInflater;

    public ReadCategoryGridAdapter(Context context, List<ReadCategoryInfo> data) {
        mContext = context;
        this.data = data;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Caps the count at nine. A list of 12 categories shows 9 cells, a list of 4 shows 4, and
        // an empty list shows none.
        return data.size() <= 9 ? data.size() : 9;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        CategoryGridViewHolder holder;
        if (convertView == null) {
            holder = new CategoryGridViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_read_category_grid, parent, false);
            holder.coverImage = (ImageView) convertView.findViewById(R.id.adapter_read_category_grid_cover_img);
            holder.nameText = (TextView) convertView.findViewById(R.id.adapter_read_category_grid_name_tx);
            holder.enNameText = (TextView) convertView.findViewById(R.id.adapter_read_category_grid_enname_tx);
            // The holder rides on the view's tag so that a recycled view skips the findViewById
            // lookups and takes the else branch.
            convertView.setTag(holder);
        } else {
            holder = (CategoryGridViewHolder) convertView.getTag();
        }

        final ReadCategoryInfo info = data.get(position);
        // A failure while starting the image load is printed and swallowed, so the name texts
        // below are still bound.
        try {
            Glide.with(mContext)
                    .load(info.getImg())
                    .dontAnimate()
                    .into(holder.coverImage);
        } catch (Exception e) {
            e.printStackTrace();
        }

        holder.nameText.setText(info.getTypeName());
        holder.enNameText.setText(info.getTypeEnName());
        // The click listener is set again on every bind because a recycled view would otherwise
        // still open the category it showed before.
        goToArticleList(convertView, info);

        return convertView;
    }

    private class CategoryGridViewHolder {
        private ImageView coverImage;
        private TextView nameText;
        private TextView enNameText;
    }

    /**
     * 去具体类型的文章列表界面
     */
    private void goToArticleList(View convertView, final ReadCategoryInfo info) {
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ReadListActivity.class);
                // The activity receives the category's type and display name as extras.
                intent.putExtra("extra_type", info.getType());
                intent.putExtra("extra_name", info.getTypeName());
                mContext.startActivity(intent);

                // The same map, holding the category name, is sent under two event names on each
                // tap, after the activity has been started.
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("type", info.getTypeName());
                AnalyticsUtil.trackEvent("pk4_read_index_type", map);
                AnalyticsUtil.trackEvent("pk4_new_read_type", map);
            }
        });
    }
}
