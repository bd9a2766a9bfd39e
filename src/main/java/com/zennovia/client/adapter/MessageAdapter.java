/*
 * Shows a fixed five-row message box menu, one row per message category, filled from a single
 * MessageBoxInfo snapshot. getView inflates a row or reuses one through its ViewHolder tag. It
 * then writes the category title, total count and unread count for that position, and attaches a
 * click listener that opens the activity for the category. Positions are hard-wired: 0 like, 1
 * comment, 2 contain, 3 fans, 4 subscribers, and the last row hides its divider. New counts need a
 * new adapter, or a changed MessageBoxInfo object followed by notifyDataSetChanged.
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
import com.zennovia.client.model.MessageBoxInfo;
import com.zennovia.client.ui.activity.ContributeDetailActivity;
import com.zennovia.client.ui.activity.MessageCommentActivity;
import com.zennovia.client.ui.activity.MessageFavActivity;
import com.zennovia.client.ui.activity.MessageLikeActivity;
import com.zennovia.client.ui.activity.MyFansActivity;
import com.zennovia.client.ui.activity.SubscriptionMessageActivity;

public class MessageAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Source of every count shown; it is read on each getView call and dereferenced without null
     * checks, so it and each of its five category objects must be non-null whenever rows are
     * bound.
     */
    private MessageBoxInfo messageBoxInfo;

    /**
     * The context serves both to build the inflater and, later, to start activities from row
     * clicks.
     */
    public MessageAdapter(Context context,MessageBoxInfo messageBoxInfo){
        this.messageBoxInfo = messageBoxInfo;
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Caches a row's child views so a recycled row skips findViewById; it is stored as the row's
     * tag.
     */
    private class ViewHolder{
        private TextView titleText;
        private TextView unreadCountText;
        private TextView totalCountText;
        private View lineView;
    }

    @Override
    public int getCount() {
        // Always five rows, matching the five cases in getView's switch; a larger count would send
        // extra rows to the default branch, which sets no text.
        return 5;
    }

    @Override
    public Object getItem(int position) {
        // There is no backing item list; rows are identified by position alone.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means no recycled row is available, so a new one is inflated using
        // parent for layout params but not attached, because the list attaches it itself.
        if(convertView == null){
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_message,parent,false);
            viewHolder.titleText = (TextView) convertView.findViewById(R.id.adapter_message_title_tx);
            viewHolder.unreadCountText = (TextView) convertView.findViewById(R.id.adapter_message_unread_count_tx);
            viewHolder.totalCountText = (TextView) convertView.findViewById(R.id.adapter_message_total_count_tx);
            viewHolder.lineView = convertView.findViewById(R.id.adapter_message_line_img);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Only the last row hides its divider; the VISIBLE branch is needed because a view
        // recycled from row 4 would otherwise keep its divider hidden.
        if(position == 4){
            viewHolder.lineView.setVisibility(View.GONE);
        }else {
            viewHolder.lineView.setVisibility(View.VISIBLE);
        }

        switch (position){
            //喜欢消息
            case 0:
                viewHolder.titleText.setText("喜欢");
                // Concatenating with an empty string turns the count into text; an int passed
                // straight to setText would be taken as a string resource id.
                viewHolder.totalCountText.setText(""+messageBoxInfo.getLike().getTotal());
                // The unread badge appears only for a count above zero, and both branches set
                // visibility because the row may be recycled; unread 3 shows "3", while unread 0
                // hides the badge.
                if(messageBoxInfo.getLike().getUnread() > 0){
                    viewHolder.unreadCountText.setVisibility(View.VISIBLE);
                    viewHolder.unreadCountText.setText(""+messageBoxInfo.getLike().getUnread());
                }else{
                    viewHolder.unreadCountText.setVisibility(View.GONE);
                }
                // Each bind replaces the row's click listener, so a recycled row opens the
                // category of its current position.
                goToLike(convertView);
                break;
            //评论消息
            case 1:
                viewHolder.titleText.setText("评论");
                viewHolder.totalCountText.setText(""+messageBoxInfo.getComment().getTotal());
                if(messageBoxInfo.getComment().getUnread() > 0){
                    viewHolder.unreadCountText.setText(""+messageBoxInfo.getComment().getUnread());
                    viewHolder.unreadCountText.setVisibility(View.VISIBLE);
                }else {
                    viewHolder.unreadCountText.setVisibility(View.GONE);
                }
                goToComment(convertView);
                break;
            //收藏消息
            case 2:
                viewHolder.titleText.setText("收录");
                viewHolder.totalCountText.setText(""+messageBoxInfo.getContain().getTotal());
                if(messageBoxInfo.getContain().getUnread() > 0){
                    viewHolder.unreadCountText.setText(""+messageBoxInfo.getContain().getUnread());
                    viewHolder.unreadCountText.setVisibility(View.VISIBLE);
                }else {
                    viewHolder.unreadCountText.setVisibility(View.GONE);
                }
                goToFav(convertView);
                break;
            //我的粉丝
            case 3:
                viewHolder.titleText.setText("粉丝");
                viewHolder.totalCountText.setText(""+messageBoxInfo.getFans().getTotal());
                if(messageBoxInfo.getFans().getUnread() > 0){
                    viewHolder.unreadCountText.setVisibility(View.VISIBLE);
                    viewHolder.unreadCountText.setText(""+messageBoxInfo.getFans().getUnread());
                }else{
                    viewHolder.unreadCountText.setVisibility(View.GONE);
                }
                goToFans(convertView);
                break;
            //订阅
            case 4:
                viewHolder.titleText.setText("订阅");
                viewHolder.totalCountText.setText("" + messageBoxInfo.getSubscribers().getTotal());
                if(messageBoxInfo.getSubscribers().getUnread() > 0){
                    viewHolder.unreadCountText.setVisibility(View.VISIBLE);
                    viewHolder.unreadCountText.setText(""+messageBoxInfo.getSubscribers().getUnread());
                }else{
                    viewHolder.unreadCountText.setVisibility(View.GONE);
                }
                gotoSubscription(convertView);
                break;
            // Not reached while getCount returns five.
            default:  break;
        }

        return convertView;
    }

    private void goToContributeMessage(View v,final boolean type){
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(mContext,ContributeDetailActivity.class);
                mIntent.putExtra("extra_type",type);
                mContext.startActivity(mIntent);
            }
        });
    }

    /**
     * Opens the like list with no extras; the comment, contain and subscription handlers follow
     * the same pattern with their own target activity.
     */
    private void goToLike(View v){
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(mContext,MessageLikeActivity.class);
                mContext.startActivity(mIntent);
            }
        });
    }

    private void goToComment(View v){
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(mContext,MessageCommentActivity.class);
                mContext.startActivity(mIntent);
            }
        });
    }

    private void gotoSubscription(View v){
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(mContext,SubscriptionMessageActivity.class);
                mContext.startActivity(mIntent);
            }
        });
    }

    private void goToFav(View v){
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(mContext,MessageFavActivity.class);
                mContext.startActivity(mIntent);
            }
        });
    }

    /**
     * Unlike the other category handlers, this one passes extra_type 1 to the fans screen.
     */
    private void goToFans(View v){
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(mContext,MyFansActivity.class);
                mIntent.putExtra("extra_type",1);
                mContext.startActivity(mIntent);
            }
        });
    }

}
