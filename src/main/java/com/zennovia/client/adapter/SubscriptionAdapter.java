/*
 * Renders a list of subscriptions, each with a cover, title, last update time, subscriber count,
 * unread-count badge and first update line. A click opens RadioActivity when the subscription type
 * is 1 and EssaysActivity otherwise, passing the subscription's sid. Either click also hides the
 * badge and zeroes the item's unread count, so a later redraw keeps the badge hidden. Rows are
 * recycled through a ViewHolder kept in the view tag, so getView sets each of the holder's views
 * on every bind.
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
import com.zennovia.client.model.SubscriptionInfo;
import com.zennovia.client.ui.activity.EssaysActivity;
import com.zennovia.client.ui.activity.RadioActivity;
import com.zennovia.client.utils.NumberFormatUtil;

import java.util.List;

public class SubscriptionAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<SubscriptionInfo> data;
    private Context mContext;

    public SubscriptionAdapter(Context context, List<SubscriptionInfo> data) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_subscription, parent, false);
            viewHolder.coverImage = (ImageView) convertView.findViewById(R.id.adapter_subscription_cover_img);
            viewHolder.titleText = (TextView) convertView.findViewById(R.id.adapter_subscription_title_tx);
            viewHolder.timeText = (TextView) convertView.findViewById(R.id.adapter_subscription_time_tx);
            viewHolder.firstContentText = (TextView) convertView.findViewById(R.id.adapter_subscription_first_content);
            viewHolder.countText = (TextView) convertView.findViewById(R.id.adapter_subscription_count_tx);
            viewHolder.newText = (TextView) convertView.findViewById(R.id.adapter_subscription_new_tx);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final SubscriptionInfo info = data.get(position);
        // The line is hidden first and shown again below only when there is at least one update,
        // so a recycled row never keeps the previous item's update line.
        viewHolder.firstContentText.setVisibility(View.GONE);
        viewHolder.titleText.setText(info.getContent().getTitle());
        viewHolder.timeText.setText("最新更新于  " + info.getContent().getUpdatetimeStr());
        // The count is formatted by NumberFormatUtil and followed by a fixed text suffix.
        viewHolder.countText.setText(NumberFormatUtil.formatCount(info.getSubscribes()) + "人订阅");
        // The badge is hidden for a count of 0 or less, shows the number from 1 to 99 and is
        // capped above that; for example, 5 shows "5" and 150 shows "99+".
        if (info.getNewsNum() > 0) {
            viewHolder.newText.setVisibility(View.VISIBLE);
            if (info.getNewsNum() > 99) {
                viewHolder.newText.setText("99+");
            } else {
                viewHolder.newText.setText(info.getNewsNum() + "");
            }
        } else {
            viewHolder.newText.setVisibility(View.GONE);
        }
        Glide.with(mContext).load(info.getContent().getCoverimg()).dontAnimate().into(viewHolder.coverImage);
        // getUpdates must not return null; an empty list leaves the update line hidden.
        List<String> updates = info.getContent().getUpdates();
        if (updates.size() > 0) {
            viewHolder.firstContentText.setText(updates.get(0));
            viewHolder.firstContentText.setVisibility(View.VISIBLE);
        }
        // Type 1 routes to the radio screen, which also receives the title; any other type goes to
        // the essays screen.
        if (info.getType() == 1) {
            gotoRadio(convertView, info, viewHolder);
        } else {
            gotoEssays(convertView, info, viewHolder);
        }
        return convertView;
    }

    private class ViewHolder {
        private ImageView coverImage;
        private TextView titleText;
        private TextView timeText;
        private TextView firstContentText;
        private TextView countText;
        private TextView newText;
    }

    /**
     * Because the listener is set again on every bind, the captured info and ViewHolder always
     * match the item this row currently shows.
     */
    private void gotoEssays(View view, final SubscriptionInfo info, final ViewHolder viewHolder) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, EssaysActivity.class);
                intent.putExtra("extra_id", info.getSid());
                mContext.startActivity(intent);
                viewHolder.newText.setVisibility(View.GONE);
                // Zeroing the model's count, and not just hiding the view, keeps the badge gone
                // when the row is bound again later.
                info.setNewsNum(0);
            }
        });
    }

    private void gotoRadio(View view, final SubscriptionInfo info, final ViewHolder viewHolder) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, RadioActivity.class);
                // The radio screen takes its id and title under its own extra keys, unlike the
                // "extra_id" key sent to the essays screen.
                intent.putExtra("extra_radio_id", info.getSid());
                intent.putExtra("extra_radio_title", info.getContent().getTitle());
                mContext.startActivity(intent);
                viewHolder.newText.setVisibility(View.GONE);
                info.setNewsNum(0);
            }
        });
    }
}
