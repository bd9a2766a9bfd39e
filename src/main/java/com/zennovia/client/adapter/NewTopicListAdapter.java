/*
 * Fills a list of recent topics, one row per ContentInfo, and opens the topic screen when a row is
 * tapped. getView inflates a row only when there is no view to recycle and keeps its ViewHolder in
 * the view's tag. It then rewrites every field from the item at that position: author and
 * participant count, optional cover image, title, and which of the two tag icons shows. goToTopic
 * attaches a fresh click listener on each bind. The list passed to the constructor is held
 * directly, so changes to it appear once the adapter is notified.
 */
package com.zennovia.client.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.zennovia.client.R;
import com.zennovia.client.model.ContentInfo;
import com.zennovia.client.ui.activity.TopicActivity;
import com.zennovia.client.utils.AnalyticsUtil;
import com.zennovia.client.utils.NumberFormatUtil;

import java.util.List;

public class NewTopicListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context mContext;
    private List<ContentInfo> data;

    public NewTopicListAdapter(Context context, List<ContentInfo> data) {
        this.mContext = context;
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
        // Ids are just positions, so they do not stay with an item when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Recycled rows reuse the holder stored in their tag, which skips inflation and view
        // lookups.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_new_topic_list, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ContentInfo contentInfo = data.get(position);
        // Author name and participant count share one line, separated by a bar and followed by a
        // fixed suffix; the count is formatted by NumberFormatUtil first.
        holder.mNameAndJoinTextView.setText("by: " + contentInfo.getUserinfo().getUname() + " | "
                + NumberFormatUtil.formatCount(contentInfo.getTopicUsers()) + "片客参与");
        // Both branches set visibility, so a recycled row never keeps the cover state of the item
        // it showed before; GONE also removes the cover's space.
        if (!TextUtils.isEmpty(contentInfo.getCoverimg())) {
            holder.mCoverImg.setVisibility(View.VISIBLE);
            Glide.with(mContext).load(data.get(position).getCoverimg()).dontAnimate().into(holder.mCoverImg);
        } else {
            holder.mCoverImg.setVisibility(View.GONE);
        }
        holder.mTitleTextView.setText(contentInfo.getTitle());
        // A null or empty vote list marks the item as a plain topic. Exactly one of the two tag
        // icons is visible, and INVISIBLE keeps the hidden icon's space so the layout does not
        // shift.
        if (contentInfo.getVote() == null || contentInfo.getVote().size() == 0) {
            holder.mVoteTagImageView.setVisibility(View.INVISIBLE);
            holder.mTopicTagImageView.setVisibility(View.VISIBLE);
        } else {
            holder.mVoteTagImageView.setVisibility(View.VISIBLE);
            holder.mTopicTagImageView.setVisibility(View.INVISIBLE);
        }
        // The listener is replaced on every bind so a recycled row opens the item it now shows.
        goToTopic(holder.topicView, position);
        return convertView;
    }

    /**
     * The click reads data.get(position) when it happens, starts TopicActivity with that item's id
     * under "extra_id", and then records an analytics event.
     */
    private void goToTopic(View view, final int position) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, TopicActivity.class);
                intent.putExtra("extra_id", data.get(position).getId());
                mContext.startActivity(intent);
                AnalyticsUtil.trackEvent("px4_Topic_latestTopic");
            }
        });
    }


    /**
     * Holds the row's child views; ButterKnife.bind fills the annotated fields through the
     * generated binder, so each id here must exist in the inflated row layout.
     */
    static class ViewHolder {
        @BindView(R.id.adapter_new_topic_list_cover_img)
        ImageView mCoverImg;
        @BindView(R.id.adapter_new_topic_list_topic_tag_imageView)
        ImageView mTopicTagImageView;
        @BindView(R.id.adapter_new_topic_list_vote_tag_imageView)
        ImageView mVoteTagImageView;
        @BindView(R.id.adapter_new_topic_list_title_textView)
        TextView mTitleTextView;
        @BindView(R.id.adapter_new_topic_list_name_and_join_textView)
        TextView mNameAndJoinTextView;
        @BindView(R.id.adapter_new_topic_layout)
        View topicView;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
