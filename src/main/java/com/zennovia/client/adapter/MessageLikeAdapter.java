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

import com.bumptech.glide.Glide;
import com.zennovia.client.R;
import com.zennovia.client.model.ContentInfo;
import com.zennovia.client.model.FeedItemInfo;
import com.zennovia.client.model.TingInfo;
import com.zennovia.client.player.PlayList;
import com.zennovia.client.player.PlayerService;
import com.zennovia.client.ui.activity.FeedDetailActivity;
import com.zennovia.client.ui.activity.MyCafeActivity;
import com.zennovia.client.utils.DateUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists like messages. Each row binds its own click targets, so unlike the comment list no state
 * is shared between rows.
 */
public class MessageLikeAdapter extends BaseAdapter {

    private List<FeedItemInfo> data;
    private Context mContext;
    private LayoutInflater mInflater;

    private int unreadCount;

    public MessageLikeAdapter(Context context, List<FeedItemInfo> data, int unreadCount){
        // The caller's list is kept, not copied.
        this.data = data;
        this.mContext = context;
        mInflater = LayoutInflater.from(context);

        this.unreadCount = unreadCount;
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

        MessageLikeViewHolder viewHolder;

        if (null == convertView) {

            viewHolder = new MessageLikeViewHolder();

            convertView = mInflater.inflate(R.layout.adapter_message_like, parent, false);

            viewHolder.nameTx = (TextView) convertView.findViewById(R.id.adapter_message_like_name_tx);
            viewHolder.actionTx = (TextView) convertView.findViewById(R.id.adapter_message_like_action_tx);
            viewHolder.timeTx = (TextView) convertView.findViewById(R.id.adapter_message_like_time_tx);
            viewHolder.descTx = (TextView) convertView.findViewById(R.id.adapter_message_like_desc_tx);
            viewHolder.headImg = (CircleImageView) convertView.findViewById(R.id.adapter_message_like_head_img);
            viewHolder.messageView = convertView.findViewById(R.id.adapter_message_view);
            viewHolder.redDotImg = (ImageView) convertView.findViewById(R.id.adapter_message_like_red_dot_imageView);
            viewHolder.plusImg = (ImageView) convertView.findViewById(R.id.adapter_message_like_plus_imageView);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (MessageLikeViewHolder)convertView.getTag();
        }

        FeedItemInfo info = data.get(position);

        try {
            Glide.with(mContext).load(info.getUserinfo().getIcon()).into(viewHolder.headImg);
        } catch (Exception e) {
            e.printStackTrace();
        }

        viewHolder.plusImg.setVisibility(TextUtils.isEmpty(info.getUserinfo().getPlus()) ? View.GONE : View.VISIBLE);

        viewHolder.nameTx.setText(info.getUserinfo().getUname());
        // addtime is in seconds. The L suffix makes the millisecond product a long.
        viewHolder.timeTx.setText(DateUtil.formatRelative(info.getAddtime() * 1000L));

        // The first unreadCount rows are treated as unread. Both branches set visibility so
        // recycled rows lose a stale dot.
        if (position < unreadCount) {
            viewHolder.redDotImg.setVisibility(View.VISIBLE);
        } else {
            viewHolder.redDotImg.setVisibility(View.GONE);
        }

        // Every bind installs a fresh listener, so a recycled head image always opens the current
        // row's user.
        goToCafe(viewHolder.headImg, info.getUserinfo().getUid());

        viewHolder.actionTx.setText(info.getDesc());

        // Types 1, 9, 14, 15 and 24 open the detail view as "article", type 2 as "timeline" and
        // type 25 as "music". Type 3 shows text only and gets no click listener. Type 17 plays the
        // ting. Other types set neither the description nor a listener.
        switch (info.getContent().getType()) {
            case 1:
            case 9:
            case 14:
            case 15:
            case 24:
                showContent(viewHolder, info.getContent());
                gotoContent(viewHolder.messageView, info.getContent().getId(), "article");
                break;
            case 2:
                showContent(viewHolder, info.getContent());
                gotoContent(viewHolder.messageView, info.getContent().getId(), "timeline");
                break;
            case 3:
                showContent(viewHolder, info.getContent());
                break;
            case 17:
                showTing(viewHolder, info.getTingInfo());
                gotoTing(viewHolder.messageView, info.getTingInfo(), info.getTingInfo().getTingid());
                break;
            case 25:
                showContent(viewHolder, info.getContent());
                gotoContent(viewHolder.messageView, info.getContent().getId(), "music");
                break;

        }

        return convertView;
    }

    private void showContent(MessageLikeViewHolder viewHolder, ContentInfo contentInfo) {
        // Prefers the title and falls back to the text when the title is null or empty.
        viewHolder.descTx.setText(TextUtils.isEmpty(contentInfo.getTitle()) ? contentInfo.getText() : contentInfo.getTitle());
    }

    private void showTing(MessageLikeViewHolder viewHolder, TingInfo tingInfo) {
        viewHolder.descTx.setText(tingInfo.getTitle());
    }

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

    private void gotoContent(View view, final String id, final String type) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, FeedDetailActivity.class);
                intent.putExtra("extra_id", id);
                intent.putExtra("extra_type", type);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Plays only the tapped ting, as a one-item list started at index 0, so no other tings are
     * queued. The list is built before the thread starts. id is the ting id passed to the
     * detail view.
     */
    private void gotoTing(View view, final TingInfo tingInfo, final String id) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final List<TingInfo> list = new ArrayList<TingInfo>();
                list.add(tingInfo);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        PlayList.getInstance().setList(list);
                        PlayList.getInstance().playAt(0);
                        Intent ser = new Intent(mContext, PlayerService.class);
                        ser.setAction("com.zennovia.player.start");
                        mContext.startService(ser);

                        Intent intent = new Intent(mContext, FeedDetailActivity.class);
                        intent.putExtra("extra_id", id);
                        intent.putExtra("extra_type", "ting");
                        mContext.startActivity(intent);
                    }
                }).start();

            }
        });
    }


    private class MessageLikeViewHolder{

        private TextView nameTx;
        private TextView timeTx;
        private TextView actionTx;
        private TextView descTx;
        private CircleImageView headImg;
        private View messageView;
        private ImageView redDotImg;
        private ImageView plusImg;
    }
}
