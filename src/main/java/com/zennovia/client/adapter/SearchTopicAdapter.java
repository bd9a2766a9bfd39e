/*
 * Lists topic search results as title and description rows. Tapping either text opens
 * FeedDetailActivity for that item with type article. Listeners are rebound on every getView, so a
 * recycled row opens the item it now shows.
 */
package com.zennovia.client.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zennovia.client.R;
import com.zennovia.client.model.ContentInfo;
import com.zennovia.client.ui.activity.FeedDetailActivity;

import java.util.List;

public class SearchTopicAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<ContentInfo> data;

    public SearchTopicAdapter(Context context, List<ContentInfo> data) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        this.data = data;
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
        TopicViewHolder holder;
        if (convertView == null) {
            holder = new TopicViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_search_topic, parent, false);
            holder.titleTx = (TextView) convertView.findViewById(R.id.adapter_search_topic_title_tx);
            holder.descTx = (TextView) convertView.findViewById(R.id.adapter_search_topic_desc_tx);
            convertView.setTag(holder);
        } else {
            holder = (TopicViewHolder) convertView.getTag();
        }
        ContentInfo info = data.get(position);
        holder.titleTx.setText(info.getTitle());
        holder.descTx.setText(info.getText());

        // Only the two text views respond to taps, and other parts of the row have no listener
        // here.
        goToTopic(holder.descTx, position);
        goToTopic(holder.titleTx, position);
        return convertView;
    }

    private void goToTopic(View view, final int position) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, FeedDetailActivity.class);
                // The item is read from data at click time, so it must still sit at the captured
                // position when tapped.
                intent.putExtra("extra_id", data.get(position).getId());
                intent.putExtra("extra_type", "article");
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Views found once per inflated row and reused on later binds.
     */
    private class TopicViewHolder {
        private TextView titleTx;
        private TextView descTx;
    }

}
