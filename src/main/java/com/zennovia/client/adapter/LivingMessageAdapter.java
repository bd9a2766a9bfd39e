/*
 * Shows a list of IM messages as chat rows, using one left-side layout for all of them. Only text
 * messages whose attrs carry status 1 are shown, with the icon, name and uid taken from the attrs
 * and the text from the message. Every other row is hidden. Tapping the name or the avatar opens
 * MyCafeActivity for that uid.
 */
package com.zennovia.client.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.bumptech.glide.Glide;
import com.zennovia.client.R;
import com.zennovia.client.ui.activity.MyCafeActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;
import java.util.Map;

public class LivingMessageAdapter extends RecyclerView.Adapter<LivingMessageAdapter.ViewHolder> {
    private List<AVIMMessage> data;

    private Context mContext;

    public LivingMessageAdapter(Context context, List<AVIMMessage> data){
        this.mContext = context;
        this.data = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the adapter's context. Every row uses the same layout because viewType is
        // not consulted.
        LayoutInflater inflater = LayoutInflater.from(mContext);
        return new ViewHolder(inflater.
                inflate(R.layout.adapter_chat_message_left, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Non-text messages and null attrs hide the row, so a reused view shows none of its
        // earlier content.
        AVIMMessage message = data.get(position);
        if(message instanceof AVIMTextMessage) {
            Map<String,Object> attrs = ((AVIMTextMessage) message).getAttrs();
            if(attrs != null) {
                // The cast unboxes the stored value, so status is expected to be an Integer in
                // attrs.
                int status = (int) attrs.get("status");
                if(status == 1) {
                    holder.rootView.setVisibility(View.VISIBLE);
                    // Visibility is restored here because a recycled holder may have been hidden
                    // for an earlier message.
                    Glide.with(mContext).load(attrs.get("icon")).into(holder.mHeadImageView);
                    holder.mNameTextView.setText((String)attrs.get("name"));
                    holder.contentTextView.setText(((AVIMTextMessage) message).getText());
                } else {
                    holder.rootView.setVisibility(View.GONE);
                }

                // Listeners are installed for any status, including rows just hidden, and each
                // bind replaces the previous row's listeners.
                gotoUserCenter(holder.mNameTextView, (String)attrs.get("uid"));
                gotoUserCenter(holder.mHeadImageView, (String)attrs.get("uid"));
            } else {
                holder.rootView.setVisibility(View.GONE);
            }
        } else {
            holder.rootView.setVisibility(View.GONE);
        }
    }

    /**
     * userId is fixed when the row is bound and reaches the activity as extra_id.
     */
    private void gotoUserCenter(View view, final String userId) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MyCafeActivity.class);
                intent.putExtra("extra_id", userId);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts every message, hidden ones included, so hidden rows keep their positions.
        return data.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.adapter_living_message_head_imageView)
        CircleImageView mHeadImageView;
        @BindView(R.id.adapter_living_message_name_textView)
        TextView mNameTextView;
        @BindView(R.id.adapter_living_message_message_textView)
        TextView contentTextView;
        @BindView(R.id.adapter_living_message_root_view)
        View rootView;

        ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
