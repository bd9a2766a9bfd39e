/*
 * Shows a chat thread in a list and chooses one of two row layouts for each letter by whether the
 * current user wrote it. getItemViewType puts letters into type 1 (own) or type 0 (the other's),
 * layoutOf inflates the matching layout from that type, and bind picks its view ids with the same
 * test, so the ids match the layout the row was inflated from.
 */
package com.zennovia.client.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zennovia.client.R;
import com.zennovia.client.model.ChatInfo;
import com.zennovia.client.model.UserInfo;

import java.util.List;

/**
 * The letters between the user and one other (ChatActivity), oldest first: the user's own
 * (myself == 1) on the right-hand chat row, the other's on the left-hand one.
 */
public class ChatAdapter extends ItemListAdapter<ChatInfo> {

    public ChatAdapter(Context context, List<ChatInfo> data) {
        // The left layout is the default that layoutOf falls back to for any letter not marked as
        // the user's own.
        super(context, R.layout.adapter_chat_message_left, data);
    }

    @Override
    public int getViewTypeCount() {
        // With two types, the list recycles left rows only as left rows and right rows only as
        // right rows.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getMyself() == 1 ? 1 : 0;
    }

    @Override
    protected int layoutOf(int position) {
        return getItemViewType(position) == 1 ? R.layout.adapter_chat_message_right : super.layoutOf(position);
    }

    @Override
    protected void bind(View row, ChatInfo chat) {
        // Example: myself 1 reads the right-hand ids, and any other value reads the left-hand
        // ones.
        boolean mine = chat.getMyself() == 1;
        TextView nameTx = (TextView) row.findViewById(mine ? R.id.adapter_chat_message_right_name_textView : R.id.adapter_living_message_name_textView);
        ImageView headImg = (ImageView) row.findViewById(mine ? R.id.adapter_chat_message_right_head_imageView : R.id.adapter_living_message_head_imageView);
        TextView messageTx = (TextView) row.findViewById(mine ? R.id.adapter_chat_message_right_message_textView : R.id.adapter_living_message_message_textView);
        UserInfo user = chat.getUserinfo();
        if (user != null) {
            nameTx.setText(user.getUname());
            Glide.with(getContext()).load(user.getIcon()).dontAnimate().into(headImg);
        }
        messageTx.setText(chat.getContent());
    }
}
