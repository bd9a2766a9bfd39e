/*
 * Binds subscription notices to list rows, each saying that a user subscribed to the current
 * user's collection or radio. getView reuses a cached holder, fills name, date and avatar, then
 * uses the notice type to choose between the collection and the radio fields. It re-attaches click
 * listeners on every bind: the avatar opens the subscriber's cafe page and the name opens the
 * essays screen or the radio screen.
 */
package com.zennovia.client.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zennovia.client.R;
import com.zennovia.client.model.MessageSubscriptionInfo;
import com.zennovia.client.ui.activity.EssaysActivity;
import com.zennovia.client.ui.activity.MyCafeActivity;
import com.zennovia.client.ui.activity.RadioActivity;
import com.zennovia.client.utils.DateUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * 消息界面“订阅”界面的Adapter
 *
 */
public class MessageSubscriptionAdapter extends BaseAdapter{

    private List<MessageSubscriptionInfo> data;
    private Context mContext;
    private LayoutInflater mInflater;

    public MessageSubscriptionAdapter(Context context, List<MessageSubscriptionInfo> data){
        this.mContext = context;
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
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        MessageSubscriptionViewHolder viewHolder;

        // Inflation and view lookups happen only when no recycled view is given; otherwise the
        // holder stored in the tag is reused.
        if (null == convertView){

            viewHolder = new MessageSubscriptionViewHolder();

            convertView = mInflater.inflate(R.layout.adapter_message_subscription, parent, false);

            viewHolder.headImg = (CircleImageView) convertView.findViewById(R.id.adapter_message_subscription_header_img);
            viewHolder.collNameTx = (TextView) convertView.findViewById(R.id.adapter_message_subscription_collName_tx);
            viewHolder.nameTx = (TextView) convertView.findViewById(R.id.adapter_message_subscription_name_tx);
            viewHolder.timeTx = (TextView) convertView.findViewById(R.id.adapter_message_subscription_time_tx);
            viewHolder.descTx = (TextView) convertView.findViewById(R.id.adapter_message_subscription_desc_tx);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (MessageSubscriptionViewHolder) convertView.getTag();
        }

        MessageSubscriptionInfo info = data.get(position);

        viewHolder.nameTx.setText(info.getSubscriber().getUname());
        // addtime is in seconds; multiplying by 1000L yields a long millisecond value before it is
        // formatted as a dashed date.
        viewHolder.timeTx.setText(DateUtil.formatDashDate(info.getAddtime()*1000L));

        // A failure while loading the avatar is printed and the row is still returned.
        try {
            Glide.with(mContext).load(info.getSubscriber().getIcon()).into(viewHolder.headImg);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Types above 1 are collection subscriptions and read getCollInfo; type 1 or lower reads
        // getRadioInfo. For example type 2 shows the collection name and type 1 the radio title;
        // the other info object is not read in either branch.
        if (info.getType() > 1) {
            viewHolder.collNameTx.setText(info.getCollInfo().getName());
            viewHolder.descTx.setText("订阅了你的片刊 : ");
        } else {
            viewHolder.collNameTx.setText(info.getRadioInfo().getTitle());
            viewHolder.descTx.setText("订阅了你的电台 :");
        }

        // Listeners are replaced on every bind so a recycled row opens its current item rather
        // than an earlier one.
        if (info.getType() > 1){
            gotoEssays(info.getCollInfo().getId(), viewHolder.collNameTx);
        } else {
            gotoRadio(info.getRadioInfo().getId(), viewHolder.collNameTx);
        }

        goToCafe(viewHolder.headImg, info.getSubscriber().getUid());

        return convertView;
    }

    /**
     * Each call replaces the view's listener, capturing this row's user id.
     */
    private void goToCafe(View view, final String userId ) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MyCafeActivity.class);
                intent.putExtra("extra_id", userId);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * The collection id is captured per bind; a later bind on the same view overwrites the
     * listener.
     */
    private void gotoEssays(final String essayId, View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, EssaysActivity.class);
                intent.putExtra("extra_id", essayId);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * The radio screen reads its id under extra_radio_id, unlike the extra_id key used for the
     * cafe and essays screens.
     */
    private void gotoRadio(final String radioId, View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, RadioActivity.class);
                intent.putExtra("extra_radio_id", radioId);
                mContext.startActivity(intent);
            }
        });
    }
    /**
     * Cached view references kept in each row's tag so getView skips repeated lookups.
     */
    private class MessageSubscriptionViewHolder{

        private CircleImageView headImg;
        private TextView collNameTx;
        private TextView nameTx;
        private TextView timeTx;
        private TextView descTx;
    }

}
