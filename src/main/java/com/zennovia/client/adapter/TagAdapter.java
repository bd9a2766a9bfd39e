/*
 * Binds tag entries to RecyclerView rows showing a name, an item count and a cover image. Tapping
 * a row's root view opens TagDetailActivity with the tag text and the adapter's type.
 * onCreateViewHolder inflates a row, and TagHolder looks up its views once. onBindViewHolder then
 * fills those views from the list each time a holder is bound to a position.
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

import java.util.List;

public class TagAdapter extends RecyclerView.Adapter<TagAdapter.TagHolder> {

    private LayoutInflater mInflater;
    private Context mContext;
    private List<TagInfo> data;
    /**
     * Not used for display; it is only forwarded as "extra_type" to the detail screen.
     */
    private int type;

    public TagAdapter(Context context, List<TagInfo> data, int type) {
        this.mContext = context;
        this.data = data;
        this.type = type;
        mInflater = LayoutInflater.from(mContext);

    }

    @Override
    public TagHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.adapter_tag, parent, false);
        return new TagHolder(view);
    }

    @Override
    public void onBindViewHolder(TagHolder holder, int position) {
        final TagInfo info = data.get(position);
        holder.nameTextView.setText(info.getTag());
        // The count is shown with a fixed text suffix appended.
        holder.countTextView.setText(info.getCount() + "条");
        // Exceptions thrown while starting the Glide load are caught and printed instead of
        // propagating out of onBindViewHolder.
        try {
            Glide.with(mContext).load(info.getImg()).dontAnimate().into(holder.coverImageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Holders are reused across positions, so the listener is rebound on each bind to keep the
        // click tied to the item the holder now shows.
        goToTagDetail(holder, info);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public static class TagHolder extends RecyclerView.ViewHolder {

        /**
         * This is the click target; the layout must contain adapter_tag_root_view, or
         * goToTagDetail fails on a null view.
         */
        public View rootView;
        public TextView nameTextView;
        public ImageView coverImageView;
        public TextView countTextView;

        public TagHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.adapter_tag_root_view);
            nameTextView = (TextView) itemView.findViewById(R.id.adapter_tag_name_tx);
            coverImageView = (ImageView) itemView.findViewById(R.id.adapter_tag_cover_img);
            countTextView = (TextView) itemView.findViewById(R.id.adapter_tag_count_tx);

        }
    }

    private void goToTagDetail(TagHolder holder, final TagInfo info) {
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, TagDetailActivity.class);
                intent.putExtra("extra_tag", info.getTag());
                intent.putExtra("extra_type", type);
                mContext.startActivity(intent);
            }
        });
    }
}
