/*
 * Shows a chat room's AVIMMessage list in a RecyclerView with four row kinds: text or image, each
 * sent either by the logged-in user or by someone else. getItemViewType picks the kind from the
 * message class and its "uid" attribute, and onCreateViewHolder inflates the matching layout.
 * onBindViewHolder then fills the row from the message's attrs map ("status", "icon", "name") and
 * from its text or file URL. Messages whose status is not shown are hidden, not removed, so
 * positions still match the list. Taps on an avatar or name go to one static OnItemClickListener,
 * and a tap on a picture opens ImageActivity with that picture's URL.
 */
package com.zennovia.client.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.messages.AVIMImageMessage;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.zennovia.client.R;
import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.ui.activity.ImageActivity;
import com.zennovia.client.ui.activity.TimelineChatRoomActivity;
import com.zennovia.client.utils.NetworkUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class TimelineChatRoomMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    /**
     * The list is stored as passed, so the caller's later changes are what getItemCount and the
     * bind methods read.
     */
    private List<AVIMMessage> data;
    /**
     * These are the values returned by getItemViewType. onCreateViewHolder tests the same numbers
     * as literals 1 to 4, so the two must stay in step.
     */
    public static final int ME_ITEM_TEXT = 1;
    public static final int OTHER_ITEM_TEXT = 2;
    public static final int ME_ITEM_IMAGE = 3;
    public static final int OTHER_ITEM_IMAGE = 4;

    public TimelineChatRoomMessageAdapter(Context context, List<AVIMMessage> data) {
        this.mContext = context;
        this.data = data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater mInflater = LayoutInflater.from(mContext);
        RecyclerView.ViewHolder viewHolder = null;
        // Any other viewType matches no branch and viewHolder stays null. This includes the 0 that
        // getItemViewType returns for messages that are neither text nor image.
        if (1 == viewType) {
            // attachToRoot is false because RecyclerView adds the row to the parent itself.
            View convertView = mInflater.inflate(R.layout.adapter_chat_message_right, parent, false);
            viewHolder = new MeTextViewHolder(convertView);

        } else if (2 == viewType) {
            View convertView = mInflater.inflate(R.layout.adapter_chat_message_left, parent, false);
            viewHolder = new OtherTextViewHolder(convertView);

        } else if (3 == viewType) {
            View convertView = mInflater.inflate(R.layout.adapter_chat_image_message_right, parent, false);
            viewHolder = new MeImageViewHolder(convertView);

        } else if (4 == viewType) {
            View convertView = mInflater.inflate(R.layout.adapter_chat_image_message_left, parent, false);
            viewHolder = new otherImageViewHolder(convertView);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AVIMMessage message = data.get(position);

        // Each branch casts the message and unboxes "status" from attrs. Any exception thrown here
        // is caught below and only printed, so the row may keep some or all of what it showed for
        // an earlier message.
        try {
            // Text rows show only status 1 and 4; any other status collapses rootView. For
            // example, status 4 shows the row with the system-message background, while status 1
            // uses the normal message background.
            if (holder instanceof MeTextViewHolder) {
                // 显示文本信息
                Map<String, Object> attrs = ((AVIMTextMessage) message).getAttrs();

                // 这条信息的状态
                if (((Integer) (attrs.get("status")) == 1 || (Integer) (attrs.get("status")) == 4)) {
                    ((MeTextViewHolder) holder).rootView.setVisibility(View.VISIBLE);

                    // Recycled holders can carry an earlier message's hidden state and background.
                    // That is why the branch sets VISIBLE again and always picks one of the two
                    // backgrounds.
                    Glide.with(mContext).load(attrs.get("icon")).into(((MeTextViewHolder) holder).mHeadImageView);
                    ((MeTextViewHolder) holder).mNameTextView.setText((String) attrs.get("name"));
                    ((MeTextViewHolder) holder).contentTextView.setText(((AVIMTextMessage) message).getText());

                    // 系统消息单独一个背景色
                    if ((Integer) attrs.get("status") == 4) {
                        ((MeTextViewHolder) holder).contentView.setBackgroundResource(R.drawable.chat_system_message_item_background);
                    } else if ((Integer) attrs.get("status") == 1) {
                        ((MeTextViewHolder) holder).contentView.setBackgroundResource(R.drawable.living_message_item_background);
                    }
                } else {
                    ((MeTextViewHolder) holder).rootView.setVisibility(View.GONE);
                }
            } else if (holder instanceof OtherTextViewHolder) {
                // 显示文本信息
                Map<String, Object> attrs = ((AVIMTextMessage) message).getAttrs();

                // 这条信息的状态
                if ((Integer) (attrs.get("status")) == 1 || (Integer) (attrs.get("status")) == 4) {
                    ((OtherTextViewHolder) holder).rootView.setVisibility(View.VISIBLE);

                    // These are the same status rules as the MeTextViewHolder branch; only the
                    // holder class and its left-side views differ.
                    Glide.with(mContext).load(attrs.get("icon")).into(((OtherTextViewHolder) holder).mHeadImageView);
                    ((OtherTextViewHolder) holder).mNameTextView.setText((String) attrs.get("name"));
                    ((OtherTextViewHolder) holder).contentTextView.setText(((AVIMTextMessage) message).getText());

                    // 系统消息单独一个背景色
                    if ((Integer) attrs.get("status") == 4) {
                        ((OtherTextViewHolder) holder).contentView.setBackgroundResource(R.drawable.chat_system_message_item_background);
                    } else if ((Integer) attrs.get("status") == 1) {
                        ((OtherTextViewHolder) holder).contentView.setBackgroundResource(R.drawable.living_message_item_background);
                    }
                } else {
                    ((OtherTextViewHolder) holder).rootView.setVisibility(View.GONE);
                }
            } else if (holder instanceof MeImageViewHolder) {
                // 显示图片信息
                Map<String, Object> attrs = ((AVIMImageMessage) message).getAttrs();
                // Image rows bind only status 1, and other statuses are hidden.
                if ((Integer) (attrs.get("status")) == 1) {
                    // Image rows show only status 1 and toggle the whole itemView instead of a
                    // rootView field. VISIBLE is set again because the holder may have been hidden
                    // for an earlier message.
                    holder.itemView.setVisibility(View.VISIBLE);
                    Glide.with(mContext).load(attrs.get("icon")).into(((MeImageViewHolder) holder).mHeadImageView);
                    // The picture is center-cropped first and then given rounded corners with
                    // radius 10 and margin 5, in the order listed in the array.
                    Glide.with(mContext).load(((AVIMImageMessage) message).getFileUrl()).bitmapTransform(new Transformation[]{new CenterCrop(mContext), new RoundedCornersTransformation(mContext, 10, 5)}).into(((MeImageViewHolder) holder).coverImageView);
                    ((MeImageViewHolder) holder).mNameTextView.setText((String) attrs.get("name"));
                    // The click listener is replaced on every bind, so a recycled cover always
                    // opens the URL of the message currently bound to it.
                    seeImage(((MeImageViewHolder) holder).coverImageView, ((AVIMImageMessage) message).getFileUrl()); // 点击看大图
                } else {
                    holder.itemView.setVisibility(View.GONE);
                }
            } else if (holder instanceof otherImageViewHolder) {
                // This runs the same steps as the MeImageViewHolder branch, on the left-side
                // layout.
                Map<String, Object> attrs = ((AVIMImageMessage) message).getAttrs();
                if ((Integer) (attrs.get("status")) == 1) {
                    holder.itemView.setVisibility(View.VISIBLE);
                    Glide.with(mContext).load(attrs.get("icon")).into(((otherImageViewHolder) holder).mHeadImageView);
                    Glide.with(mContext).load(((AVIMImageMessage) message).getFileUrl()).bitmapTransform(new Transformation[]{new CenterCrop(mContext), new RoundedCornersTransformation(mContext, 10, 5)}).into(((otherImageViewHolder) holder).coverImageView);
                    ((otherImageViewHolder) holder).mNameTextView.setText((String) attrs.get("name"));
                    seeImage(((otherImageViewHolder) holder).coverImageView, ((AVIMImageMessage) message).getFileUrl());
                } else {
                    holder.itemView.setVisibility(View.GONE);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holder for the user's own text rows. Taps on the head or name report the row position to the
     * shared listener.
     */
    static class MeTextViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @BindView(R.id.adapter_chat_message_right_head_imageView)       CircleImageView mHeadImageView;
        @BindView(R.id.adapter_chat_message_right_name_textView)        TextView mNameTextView;
        @BindView(R.id.adapter_chat_message_right_message_textView)     TextView contentTextView;
        @BindView(R.id.adapter_chat_message_right_root_view)            View rootView;
        @BindView(R.id.adapter_chat_message_right_item_view)            RelativeLayout contentView; // 根据接收的消息类型修改背景色

        MeTextViewHolder(View view) {
            super(view);
            // The @BindView fields are filled here, so the listener calls below must come after
            // this line.
            ButterKnife.bind(this, view);
            mHeadImageView.setOnClickListener(this);
            mNameTextView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns RecyclerView.NO_POSITION while the row's position is
            // unknown, and that value is passed on unchanged.
            if (null != itemClickListener) {
                itemClickListener.onClick(getAdapterPosition());
            }
        }
    }

    /**
     * Holder for other users' text rows. Its contentView is a LinearLayout, whose background is
     * swapped by status.
     */
    static class OtherTextViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @BindView(R.id.adapter_living_message_head_imageView)           CircleImageView mHeadImageView;
        @BindView(R.id.adapter_living_message_name_textView)            TextView mNameTextView;
        @BindView(R.id.adapter_living_message_message_textView)         TextView contentTextView;
        @BindView(R.id.adapter_living_message_root_view)                View rootView;
        @BindView(R.id.adapter_living_message_content_view)             LinearLayout contentView; // 修改背景色

        OtherTextViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            mHeadImageView.setOnClickListener(this);
            mNameTextView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (null != itemClickListener) {
                itemClickListener.onClick(getAdapterPosition());
            }
        }
    }

    /**
     * Holder for the user's own image rows. Picture clicks are wired per bind by seeImage, not
     * here.
     */
    static class MeImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @BindView(R.id.adapter_chat_image_message_right_head_imageView)        CircleImageView mHeadImageView;
        @BindView(R.id.adapter_chat_image_message_right_name_textView)         TextView mNameTextView;
        @BindView(R.id.adapter_chat_image_message_right_image_imageView)       ImageView coverImageView;

        MeImageViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            mHeadImageView.setOnClickListener(this);
            mNameTextView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (null != itemClickListener) {
                itemClickListener.onClick(getAdapterPosition());
            }
        }
    }

    /**
     * Holder for other users' image rows. Head and name taps report the position, as in the other
     * holders.
     */
    static class otherImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @BindView(R.id.adapter_chat_image_message_left_image_imageView)          ImageView coverImageView;
        @BindView(R.id.adapter_chat_image_message_left_head_imageView)           CircleImageView mHeadImageView;
        @BindView(R.id.adapter_chat_image_message_left_name_textView)            TextView mNameTextView;

        otherImageViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            mHeadImageView.setOnClickListener(this);
            mNameTextView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (null != itemClickListener) {
                itemClickListener.onClick(getAdapterPosition());
            }
        }
    }

    /**
     * Because this field is static, one listener serves every holder of every adapter instance.
     * The last setItemClickListener call on any instance applies, and the field is read at click
     * time.
     */
    private static OnItemClickListener itemClickListener;

    public interface OnItemClickListener {
        void onClick(int position);
    }

    public void setItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        AVIMMessage message = data.get(position);

        // msgType stays 0 for any message that is neither a text nor an image message.
        int msgType = 0;
        if (message instanceof AVIMTextMessage) {
            // uid comes from the sender's attrs. isLogin is checked first, so for a logged-out
            // user getUserInfo is never called and every message counts as someone else's.
            String uid = (String) ((AVIMTextMessage) message).getAttrs().get("uid");
            if (GlobalApp.mApp.isLogin() && uid.equals(GlobalApp.mApp.getUserInfo().getUid())) { // 已经登录了，并且当前用户uid和uid相等，才可以判定为自己发送的信息
                msgType = ME_ITEM_TEXT;

            } else {
                msgType = OTHER_ITEM_TEXT;
            }
        } else if (message instanceof AVIMImageMessage) {
            String uid = (String) ((AVIMImageMessage) message).getAttrs().get("uid");
            if (GlobalApp.mApp.isLogin() && uid.equals(GlobalApp.mApp.getUserInfo().getUid())) {
                msgType = ME_ITEM_IMAGE;

            } else {
                msgType = OTHER_ITEM_IMAGE;
            }
        }

        return msgType;
    }

    @Override
    public int getItemCount() {
        // Hidden messages are still counted, so positions match indices in data.
        return data.size();
    }

    /**
     * Sets a click listener on the picture that opens ImageActivity with a one-item list holding
     * url, at position 0. mContext is cast to TimelineChatRoomActivity for
     * NetworkUtils.startActivity, so the adapter has to be created with that activity.
     */
    private void seeImage(View view, final String url) {
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ImageActivity.class);
                List<String> list = new ArrayList<>();
                list.add(url);
                // The ArrayList is cast to Serializable so that putExtra stores it as a
                // serializable extra under "image_list".
                intent.putExtra("image_list", (Serializable) list);
                intent.putExtra("position", 0);
                NetworkUtils.startActivity((TimelineChatRoomActivity) mContext, intent);
            }
        });
    }
}
