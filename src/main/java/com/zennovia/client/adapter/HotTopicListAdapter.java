/*
 * Fills a list of ContentInfo items as hot-topic rows, recycling rows through a ViewHolder kept in
 * the view tag. Rows whose isTag is 0 show the cover, title, author with participant count, and a
 * topic or vote icon, and tapping the cover opens TopicActivity. Any other isTag value hides the
 * row body. The click handler captures only the position and reads the item at that position when
 * tapped.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.zennovia.client.R;
import com.zennovia.client.model.ContentInfo;
import com.zennovia.client.ui.activity.TopicActivity;
import com.zennovia.client.utils.AnalyticsUtil;

import java.util.List;

public class HotTopicListAdapter extends BaseAdapter {
    private List<ContentInfo> data;
    private Context mContext;
    private LayoutInflater mInflater;

    public HotTopicListAdapter(Context context, List<ContentInfo> data) {
        mContext = context;
        this.data = data;
        mInflater = LayoutInflater.from(context);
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_hot_topic_list, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The local name shadows the field, so the list is reached as this.data.
        ContentInfo data = this.data.get(position);

        if (data.getIsTag() == 0) {
            // a recycled row may have been hidden for a tag item
            holder.mTopicView.setVisibility(View.VISIBLE);
            // Example: a user named x with 12 topic users gives "by: x | 12片客参与".
            holder.mAuthorNameAndCount.setText("by: " + data.getUserinfo().getUname() + " | " + data.getTopicUsers() + "片客参与");
            try {
                // The background image is preferred over the cover image. If both are empty, any
                // pending load is cancelled and the image is cleared.
                if (!TextUtils.isEmpty(data.getBgimg())) {
                    Glide.with(mContext).load(data.getBgimg()).into(holder.mCoverImageView);
                } else if (!TextUtils.isEmpty(data.getCoverimg())) {
                    Glide.with(mContext).load(data.getCoverimg()).into(holder.mCoverImageView);
                } else {
                    Glide.clear(holder.mCoverImageView);
                    holder.mCoverImageView.setImageDrawable(null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            holder.mNameTextView.setText(data.getTitle());
            // A null or empty vote list selects the topic icon, and any vote entries select the
            // vote icon.
            holder.mTopicType.setImageResource((data.getVote() == null || data.getVote().size() == 0) ? R.drawable.ic_topic_tag : R.drawable.ic_vote_tag);
            goToTopic(holder.mCoverImageView, position);
        } else {
            // GONE removes the body's space too, so a tag item's row collapses.
            holder.mTopicView.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * The position is captured instead of the item, so the id is read from data at tap time.
     */
    private void goToTopic(View mCover, final int position) {
        mCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, TopicActivity.class);
                intent.putExtra("extra_id", data.get(position).getId());
                mContext.startActivity(intent);
                // The analytics event is sent after the activity is started.
                AnalyticsUtil.trackEvent("px4_Topic_hotTopicRecommend");
            }
        });
    }

    static
    class ViewHolder {
        @BindView(R.id.adapter_hot_topic_cover_img)
        ImageView mCoverImageView;
        @BindView(R.id.adapter_hot_topic_name_textView)
        TextView mNameTextView;
        @BindView(R.id.adapter_hot_topic_author_name_and_count_textView)
        TextView mAuthorNameAndCount;
        @BindView(R.id.adapter_hot_topic_type)
        ImageView mTopicType;
        @BindView(R.id.adapter_hot_topic_view)
        RelativeLayout mTopicView;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

}
