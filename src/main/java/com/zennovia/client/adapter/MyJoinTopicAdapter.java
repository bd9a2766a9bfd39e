/*
 * Lists topics the user has joined, each row showing the joined content, the topic title and a
 * relative time, and opens the topic when the row is clicked. getView reuses rows through a static
 * ViewHolder tag and rebinds the click listener on every call.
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
import com.zennovia.client.model.JoinTopicInfo;
import com.zennovia.client.ui.activity.TopicActivity;
import com.zennovia.client.utils.DateUtil;

import java.util.List;

public class MyJoinTopicAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<JoinTopicInfo> data;

    public MyJoinTopicAdapter(Context context,List<JoinTopicInfo> data){
        mContext = context;
        this.data = data;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Static, so holders keep no reference to the adapter instance.
     */
    private static class ViewHolder{
        private TextView contentText;
        private TextView nameText;
        private TextView timeText;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if(convertView == null){
            convertView = mInflater.inflate(R.layout.adapter_my_join_topic,parent,false);
            viewHolder = new ViewHolder();
            viewHolder.contentText = (TextView) convertView.findViewById(R.id.adapter_my_join_topic_content_tx);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.adapter_my_join_topic_name_tx);
            viewHolder.timeText = (TextView) convertView.findViewById(R.id.adapter_my_join_topic_time_tx);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        JoinTopicInfo info = data.get(position);
        viewHolder.contentText.setText(info.getContent());
        viewHolder.nameText.setText(info.getTopicTitle());
        // The 1000L literal makes the product a long, so a value such as 3,000,000 becomes
        // 3,000,000,000 without int overflow.
        viewHolder.timeText.setText(DateUtil.formatRelative(info.getAddtime() * 1000L));

        // The listener is replaced on every bind so a recycled row opens its current topic.
        goToTopic(convertView,position);
        return convertView;
    }

    /**
     * Captures only the position and reads data at click time, so the topic id sent under extra_id
     * comes from whatever item sits at that index when tapped.
     */
    private void goToTopic(View view,final int position){
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(mContext,TopicActivity.class);
                mIntent.putExtra("extra_id",data.get(position).getTopicid());
                mContext.startActivity(mIntent);
            }
        });
    }
}
