/*
 * Shows a RecyclerView list of TagInfo entries, each row with the tag name, a count line, a cover
 * image and a divider. onBindViewHolder fills a recycled TagHolder from data at that position. It
 * loads the cover through cacheImage and attaches a click handler that opens TagDetailActivity for
 * that tag. The type given at construction plays no part in display; each click passes it on as
 * extra_type.
 */
package com.zennovia.client.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zennovia.client.R;
import com.zennovia.client.model.TagInfo;
import com.zennovia.client.ui.activity.TagDetailActivity;
import com.zennovia.client.utils.AnalyticsUtil;

import java.util.List;

public class HotTopicChannelAdapter extends RecyclerView.Adapter<HotTopicChannelAdapter.TagHolder> {

    private LayoutInflater mInflater;
    private List<TagInfo> data;
    private Context mContext;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;
    /**
     * Passed unchanged to TagDetailActivity on every row click.
     */
    private int type;

    public HotTopicChannelAdapter(Context context, List<TagInfo> data, int type) {
        this.mContext = context;
        this.data = data;
        this.type = type;
        mInflater = LayoutInflater.from(mContext);
        imageLoader = ImageLoader.getInstance();
        // Covers show the default drawable while loading, on failure and for an empty url, and are
        // cached both in memory and on disk.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_default)
                .showImageOnFail(R.drawable.ic_default)
                .showImageOnLoading(R.drawable.ic_default)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public TagHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TagHolder(mInflater.inflate(R.layout.adapter_hot_topic_channel, parent, false));
    }

    @Override
    public void onBindViewHolder(TagHolder holder, int position) {
        TagInfo tagInfo = data.get(position);
        holder.nameTextView.setText(tagInfo.getTag());
        // A count of 12 renders as "-12话题-".
        holder.countTextView.setText("-" + tagInfo.getCount() + "话题-");
        // The last row hides its divider. Every other row must set it visible again, because the
        // holder may have been a recycled last row.
        if (position == data.size() - 1) {
            holder.divideView.setVisibility(View.GONE);
        } else {
            holder.divideView.setVisibility(View.VISIBLE);
        }
        cacheImage(tagInfo.getCover(), holder.coverImageView);
        goToTagDetail(holder, tagInfo);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    private void goToTagDetail(TagHolder holder, final TagInfo tagInfo) {
        // A new listener is set on each bind, so a recycled holder always carries the tag of the
        // item it now shows.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, TagDetailActivity.class);
                intent.putExtra("extra_tag", tagInfo.getTag());
                intent.putExtra("extra_type", type);
                mContext.startActivity(intent);
            }
        });
        AnalyticsUtil.trackEvent("px4_Topic_topicChannels");
    }

    // Reloads the image only when the view is not already showing this url
    private void cacheImage(String cover, ImageView view) {
        // The view's tag holds the url last requested for it. Rebinding "a.jpg" to a view tagged
        // "a.jpg" does nothing. Binding "b.jpg" cancels any pending load, starts the new one and
        // retags the view. When both cover and tag are null, TextUtils.equals is true and nothing
        // loads.
        Object tag = view.getTag();
        String loadedCover = null;
        if (tag != null) {
            loadedCover = tag.toString();
        }
        if (!TextUtils.equals(cover, loadedCover)) {
            imageLoader.cancelDisplayTask(view);
            imageLoader.displayImage(cover, view, options);
            view.setTag(cover);
        }
    }

    /**
     * Looks up the row's views once at inflation, so binding needs no repeated findViewById calls.
     */
    public static class TagHolder extends RecyclerView.ViewHolder {

        public View rootView;
        public TextView nameTextView;
        public ImageView coverImageView;
        public TextView countTextView;
        private View divideView;

        public TagHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.adapter_hot_channel);
            nameTextView = (TextView) itemView.findViewById(R.id.adapter_hot_channel_name_tx);
            coverImageView = (ImageView) itemView.findViewById(R.id.adapter_hot_channel_cover_img);
            countTextView = (TextView) itemView.findViewById(R.id.adapter_hot_channel_count_tx);
            divideView = itemView.findViewById(R.id.adapter_hot_channel_divide);
        }
    }

}
