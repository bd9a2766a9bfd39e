/*
 * Shows RadioInfo entries in a grid and opens RadioActivity for the tapped entry. Each cell shows
 * a title, owner name, play count and image. getView reuses cells through a tagged holder and sets
 * the click listener again on every call, so the listener carries the item currently shown. The
 * click also logs an analytics event tagged with the radio's title.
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
import com.zennovia.client.model.RadioInfo;
import com.zennovia.client.ui.activity.RadioActivity;
import com.zennovia.client.utils.AnalyticsUtil;
import com.zennovia.client.utils.NumberFormatUtil;

import java.util.HashMap;
import java.util.List;

public class RadioGridAdapter extends BaseAdapter {
    private Context mContext;
    private List<RadioInfo> data;
    private LayoutInflater mInflater;

    public RadioGridAdapter(Context mContext, List<RadioInfo> data) {
        this.mContext = mContext;
        this.data = data;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new cell inflates the layout and caches its four views in the tag; a recycled cell
        // reads them back. Every view state below is set on both paths.
        RadioGridViewHolder holder;
        if (convertView == null) {
            holder = new RadioGridViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_radio_grid, parent, false);
            holder.authorTextView = (TextView) convertView.findViewById(R.id.adapter_radio_grid_author_tx);
            holder.countTextView = (TextView) convertView.findViewById(R.id.adapter_radio_grid_count_tx);
            holder.coverImageView = (ImageView) convertView.findViewById(R.id.adapter_radio_grid_cover_img);
            holder.titleTextView = (TextView) convertView.findViewById(R.id.adapter_radio_grid_title_tx);
            convertView.setTag(holder);
        } else {
            holder = (RadioGridViewHolder) convertView.getTag();
        }

        final RadioInfo radioInfo = data.get(position);
        holder.titleTextView.setText(radioInfo.getTitle());
        // getUserinfo() is dereferenced directly, so every RadioInfo in this list needs user info
        // set.
        holder.authorTextView.setText(radioInfo.getUserinfo().getUname());
        holder.countTextView.setText(NumberFormatUtil.formatCount(radioInfo.getPlays()));
        // Loads getUserimg() into the cover view. Errors thrown by the Glide call are caught and
        // logged, leaving the cell's text bound.
        try {
            Glide.with(mContext)
                    .load(radioInfo.getUserimg())
                    .dontAnimate()
                    .into(holder.coverImageView);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Set again on every bind so a recycled cell opens the radio it now shows, not the one it
        // first displayed.
        goToRadio(convertView, radioInfo);

        return convertView;
    }

    private class RadioGridViewHolder {
        private ImageView coverImageView;
        private TextView titleTextView;
        private TextView authorTextView;
        private TextView countTextView;
    }

    /**
     * Passes the radio id and title as extras and starts RadioActivity. It then records
     * px4_radio_hotradio with the title under the key "type".
     */
    private void goToRadio(View v, final RadioInfo radioInfo) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mContext, RadioActivity.class);
                i.putExtra("extra_radio_id", radioInfo.getId());
                i.putExtra("extra_radio_title", radioInfo.getTitle());
                mContext.startActivity(i);

                HashMap<String, String> map = new HashMap<String, String>();
                map.put("type", radioInfo.getTitle());
                AnalyticsUtil.trackEvent("px4_radio_hotradio", map);
            }
        });
    }

}
