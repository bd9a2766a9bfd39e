/*
 * Binds a list of TagInfo entries to RecyclerView rows, each with a cover image and an optional
 * count, and opens TagDetailActivity when a cover is tapped. onCreateViewHolder inflates the row
 * and ViewHolder caches its two views. onBindViewHolder fills them from the entry at that position
 * and attaches a new click listener, which also reports the row position to AnalyticsUtil. The
 * list is kept by reference, so the caller must notify the adapter after changing it.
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
import com.zennovia.client.model.TagInfo;
import com.zennovia.client.ui.activity.TagDetailActivity;
import com.zennovia.client.utils.AnalyticsUtil;

import java.util.HashMap;
import java.util.List;

public class MusicChannelAdapter extends RecyclerView.Adapter<MusicChannelAdapter.ViewHolder> {
    private Context mContext;
    private LayoutInflater mInflater;
    private List<TagInfo> data;

    public MusicChannelAdapter(Context context, List<TagInfo> list) {
        this.mContext = context;
        this.data = list;
        mInflater = LayoutInflater.from(context);
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = mInflater.inflate(R.layout.adapter_music_channel, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final TagInfo tag = data.get(position);
        // Both branches set visibility because a recycled holder keeps whatever visibility its
        // last row left. A count of zero or less hides the label.
        if (tag.getCount() > 0) {
            holder.countTextView.setVisibility(View.VISIBLE);
            // The count is followed by a fixed suffix character, so 12 shows as "12" plus that
            // suffix.
            holder.countTextView.setText(tag.getCount() + "首");
        } else {
            holder.countTextView.setVisibility(View.GONE);
        }
        try{
            // Any exception from starting the Glide load is printed and swallowed, so one bad
            // cover does not stop the row from binding.
            Glide.with(mContext).load(tag.getCover()).dontAnimate().into(holder.coverImageView);
        }catch (Exception e) {
            e.printStackTrace();
        }

        // The listener is attached on every bind so it captures this row's tag and position, not
        // those of the row the holder showed before.
        goToTagDetail(holder, tag, position);

    }

    private void goToTagDetail(ViewHolder holder, final TagInfo tag, final int position) {
        holder.coverImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, TagDetailActivity.class);
                intent.putExtra("extra_tag", tag.getTag());
                // The fixed type 3 is passed along with the tag, and TagDetailActivity reads it
                // under "extra_type".
                intent.putExtra("extra_type", 3);
                mContext.startActivity(intent);

                HashMap<String, String> map = new HashMap<>();
                // The row's zero-based position is sent as the "type" value, so the third channel
                // reports "2".
                map.put("type", String.valueOf(position));
                AnalyticsUtil.trackEvent("px4_Music_musicChannels", map);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView coverImageView;
        public TextView countTextView;

        public ViewHolder(View itemView) {
            super(itemView);
            countTextView = (TextView) itemView.findViewById(R.id.adapter_music_channel_count_tx);
            coverImageView = (ImageView) itemView.findViewById(R.id.adapter_music_channel_cover_img);
        }
    }
}
