/*
 * Lists RadioInfo entries as striped rows and opens RadioActivity with the tapped radio's id and
 * title. Each row shows a title, description, owner, play count and a hot marker on the first four
 * rows. getView reuses rows through a tagged holder. It sets every per-row attribute on each bind,
 * including background, marker visibility and click listener, so recycled rows carry no state from
 * earlier items.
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
import com.zennovia.client.utils.NumberFormatUtil;

import java.util.List;

public class RadioListAdapter extends BaseAdapter {
    private Context mContext;
    private List<RadioInfo> data;
    private LayoutInflater mInflater;

    public RadioListAdapter(Context mContext, List<RadioInfo> data) {
        this.data = data;
        this.mContext = mContext;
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
        // A new row inflates the layout and caches seven views in the tag; a recycled row reads
        // them back from the tag.
        RadioListViewHolder holder;
        if (convertView == null) {
            holder = new RadioListViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_radio_list, parent, false);
            holder.layoutView = convertView.findViewById(R.id.adapter_radio_list_layout);
            holder.coverImageView = (ImageView) convertView.findViewById(R.id.adapter_radio_list_cover_img);
            holder.titleTextView = (TextView) convertView.findViewById(R.id.adapter_radio_list_title_tx);
            holder.authorTextView = (TextView) convertView.findViewById(R.id.adapter_radio_list_author_tx);
            holder.descTextView = (TextView) convertView.findViewById(R.id.adapter_radio_list_desc_tx);
            holder.playCountTextView = (TextView) convertView.findViewById(R.id.adapter_radio_list_play_count_tx);
            holder.hotImageView = (ImageView) convertView.findViewById(R.id.adapter_radio_list_hot_img);
            convertView.setTag(holder);
        } else {
            holder = (RadioListViewHolder) convertView.getTag();
        }

        // Even positions get white and odd ones light gray, so position 0 is white, 1 gray and 2
        // white. Both branches set a color because a recycled row keeps its last background.
        if (position % 2 == 0) {
            holder.layoutView.setBackgroundResource(R.color.color_ffffff);
        } else {
            holder.layoutView.setBackgroundResource(R.color.color_f1f1f1);
        }

        final RadioInfo radioInfo = data.get(position);
        holder.titleTextView.setText(radioInfo.getTitle());
        holder.descTextView.setText(radioInfo.getDesc());
        // Prefixes the owner name with "by: ". getUserinfo() is dereferenced directly and must not
        // be null.
        holder.authorTextView.setText("by: " + radioInfo.getUserinfo().getUname());
        holder.playCountTextView.setText(NumberFormatUtil.formatCount(radioInfo.getPlays()));
        // Positions 0 to 3 show the hot marker. From position 4 on it is GONE, so it takes no
        // space. The else branch also clears the marker on recycled rows that showed it earlier.
        if (position < 4) {
            holder.hotImageView.setVisibility(View.VISIBLE);
        } else {
            holder.hotImageView.setVisibility(View.GONE);
        }

        // Loads getUserimg() into the cover view. Errors thrown by the Glide call are caught and
        // logged, so the row still returns with its text.
        try {
            Glide.with(mContext)
                    .load(radioInfo.getUserimg())
                    .dontAnimate()
                    .into(holder.coverImageView);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The listener goes on the holder's layout view, not on convertView. It is set again on
        // each bind so it opens the radio now shown.
        goToRadio(holder, radioInfo);

        return convertView;
    }

    private class RadioListViewHolder {
        public View layoutView;
        public ImageView coverImageView;
        public TextView titleTextView;
        public TextView authorTextView;
        public TextView descTextView;
        public TextView playCountTextView;
        public ImageView hotImageView;
    }

    /**
     * Sends only the radio id and title to RadioActivity and records no analytics event.
     */
    private void goToRadio(RadioListViewHolder holder, final RadioInfo radioInfo) {
        holder.layoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mContext, RadioActivity.class);
                i.putExtra("extra_radio_id", radioInfo.getId());
                i.putExtra("extra_radio_title", radioInfo.getTitle());
                mContext.startActivity(i);
            }
        });
    }

}
