/*
 * Lists tag channels in a RecyclerView and appends one extra more cell after the last tag. Each
 * tag cell shows the tag name, a count with a label chosen by channel type, and a cover loaded
 * with Glide; tapping it opens TagDetailActivity. The trailing cell hides the cover, shows the
 * more image and opens TagActivity. The type given at construction picks the count label and is
 * passed on to both activities.
 */
package com.zennovia.client.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.zennovia.client.R;
import com.zennovia.client.model.TagInfo;
import com.zennovia.client.ui.activity.TagActivity;
import com.zennovia.client.ui.activity.TagDetailActivity;
import com.zennovia.client.utils.AnalyticsUtil;

import java.util.HashMap;
import java.util.List;

public class HotChannelAdapter extends RecyclerView.Adapter<HotChannelAdapter.TagHolder> {
    private List<TagInfo> data;
    private Context mContext;

    private LayoutInflater mInflater;

    // 1: 碎片 channel, 2: 话题 channel
    private int type;

    public HotChannelAdapter(Context context, List<TagInfo> data, int type) {
        this.mContext = context;
        this.data = data;
        this.type = type;
        // The inflater comes from the constructor's context rather than the parent's and is reused
        // for every row.
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public TagHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TagHolder(mInflater.inflate(R.layout.adapter_hot_channel, parent, false));
    }

    @Override
    public void onBindViewHolder(TagHolder holder, int position) {
        // Positions below data.size() are tags, and position data.size() is the extra cell counted
        // by getItemCount. With 3 tags, positions 0 to 2 are tags and 3 is the more cell.
        if(position < data.size()) {
            final TagInfo info = data.get(position);
            holder.nameTextView.setText(info.getTag());
            // For a type other than 1 or 2 the count text is left untouched, so a recycled cell
            // keeps whatever it showed before.
            switch (type) {
                case 1:
                    holder.countTextView.setText("-" + info.getCount() + "碎片-");
                    break;
                case 2:
                    holder.countTextView.setText("-" + info.getCount() + "话题-");
                    break;
            }
            // Both visibilities are set on every bind because this holder may last have shown the
            // more cell.
            holder.moreImageView.setVisibility(View.INVISIBLE);
            holder.coverImageView.setVisibility(View.VISIBLE);

            try {
                // The default drawable shows while loading and when the load fails. Exceptions
                // thrown while starting the request are only printed.
                Glide.with(mContext).
                        load(info.getCover()).
                        placeholder(R.drawable.ic_default).
                        error(R.drawable.ic_default).
                        into(holder.coverImageView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            goToTagDetail(holder, info);
        } else if(position == data.size()) {
            goToMoreTags(holder);
            // The texts are blanked because this holder may have shown a tag before.
            holder.countTextView.setText("");
            holder.nameTextView.setText("");
            holder.coverImageView.setVisibility(View.INVISIBLE);
            holder.moreImageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // One more than the number of tags, for the trailing cell, so an empty list still shows
        // the more cell.
        return data.size() + 1;
    }

    /**
     * 跳转到标签详情页
     */
    private void goToTagDetail(TagHolder holder, final TagInfo info) {
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, TagDetailActivity.class);
                intent.putExtra("extra_tag", info.getTag());
                // type is read from the adapter field at click time and tells the detail screen
                // which channel kind the tag belongs to.
                intent.putExtra("extra_type", type);
                mContext.startActivity(intent);
                // The channel-content event is sent only when the tag has text, since that text
                // becomes its name attribute.
                if(!android.text.TextUtils.isEmpty(info.getTag())) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("name", info.getTag());
                    AnalyticsUtil.trackEvent("px4_Topic_topicChannelcontent", map);
                }
            }
        });
        // This event fires each time a tag cell is bound, including rebinds while scrolling, not
        // when it is clicked.
        AnalyticsUtil.trackEvent("px4_Topic_topicChannels");
    }

    /**
     * 跳转到更多标签
     */
    private void goToMoreTags(TagHolder holder) {
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, TagActivity.class);
                // Only types 1 and 2 start TagActivity. With any other type the click does
                // nothing.
                switch (type) {
                    case 1:
                        intent.putExtra("extra_type", 1);
                        mContext.startActivity(intent);
                        break;
                    case 2:
                        intent.putExtra("extra_type", 2);
                        mContext.startActivity(intent);
                        break;
                }
            }
        });
    }

    /**
     * 热门标签item
     */
    static class TagHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.adapter_hot_channel_cover_img)
        ImageView coverImageView;
        @BindView(R.id.adapter_hot_channel_name_tx)
        TextView nameTextView;
        @BindView(R.id.adapter_hot_channel_count_tx)
        TextView countTextView;
        @BindView(R.id.adapter_hot_channel)
        View rootView;
        @BindView(R.id.adapter_hot_channel_more_imageView)
        ImageView moreImageView;

        TagHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

    }
}
