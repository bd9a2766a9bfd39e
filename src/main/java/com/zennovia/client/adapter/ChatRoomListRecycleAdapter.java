/*
 * Shows chat room feed entries in a RecyclerView, each row with avatar, name, an optional voice
 * clip and description, an optional cover image and an in-progress or ended status.
 * onCreateViewHolder inflates a row and ViewHolder binds its views. onBindViewHolder then fills
 * them from the NewFeedItemInfo at that position and wires clicks that open the poster's cafe or
 * route the row's detail URL through SchemeRouter. Voice playback goes through the VoicePlayerUtil
 * singleton. currentPosition, shared by all rows, records the last row whose play control was
 * tapped, so rebinding shows the waveform only there.
 */
package com.zennovia.client.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.zennovia.client.R;
import com.zennovia.client.model.NewFeedItemInfo;
import com.zennovia.client.ui.activity.MyCafeActivity;
import com.zennovia.client.utils.DensityUtil;
import com.zennovia.client.utils.SchemeRouter;
import com.zennovia.client.utils.VoicePlayerUtil;
import com.zennovia.client.view.WaveView.WaveformView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class ChatRoomListRecycleAdapter extends RecyclerView.Adapter<ChatRoomListRecycleAdapter.ViewHolder> {

    private static final String TAG = ChatRoomListRecycleAdapter.class.getSimpleName();
    /**
     * Held as given, not copied; null counts as an empty list in getItemCount.
     */
    private List<NewFeedItemInfo> data;
    private Context mContext;
    /**
     * -1 means no voice row has been tapped yet; any real position differs from it.
     */
    private int currentPosition = -1;
    /**
     * Shared by all rows and replaced with a freshly decoded GIF each time an in-progress row is
     * bound.
     */
    private GifDrawable gifDrawable;
    private SchemeRouter pushUtil;

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    public ChatRoomListRecycleAdapter(Context context, List<NewFeedItemInfo> data) {
        this.data = data;
        this.mContext = context;
        pushUtil = new SchemeRouter(mContext);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_chat_room_list, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final NewFeedItemInfo newFeedItemInfo = data.get(position);

        if (!TextUtils.isEmpty(newFeedItemInfo.getContent().getVoice())) {
            holder.voiceView.setVisibility(View.VISIBLE);
            // The description check below decides the final text visibility, so a row with both
            // voice and description shows both.
            holder.contentTextView.setVisibility(View.GONE);

            showVoice(holder, position, newFeedItemInfo);
        } else {
            holder.voiceView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(newFeedItemInfo.getContent().getDesc())) {
            holder.contentTextView.setVisibility(View.VISIBLE);
            holder.contentTextView.setText(newFeedItemInfo.getContent().getDesc());
        } else {
            holder.contentTextView.setVisibility(View.GONE);
        }

        holder.plusImageView.setVisibility(TextUtils.isEmpty(newFeedItemInfo.getUserInfo().getPlus()) ? View.GONE : View.VISIBLE);
        holder.nameTextView.setText(newFeedItemInfo.getUserInfo().getUname());
        // talkEndTime is in seconds, hence the scaling to milliseconds; an end time equal to the
        // current clock already counts as ended.
        if (newFeedItemInfo.getContent().getTalkEndTime() * 1000L <= System.currentTimeMillis()) {
            holder.statusTextView.setText("已结束");
            holder.statusTextView.setTextColor(mContext.getResources().getColor(R.color.color_d2d2d2));
            holder.statusImageView.setImageResource(R.drawable.ic_gray_point);
            holder.gifImageView.setVisibility(View.GONE);
        } else {
            holder.statusTextView.setText("进行中");
            holder.statusTextView.setTextColor(mContext.getResources().getColor(R.color.color_57ad68));
            holder.statusImageView.setImageResource(R.drawable.ic_green_point);
            holder.gifImageView.setVisibility(View.VISIBLE);
            // loadingGif replaces the shared field, so this row receives the newly created
            // drawable; if decoding fails, the previous drawable or null is set instead.
            loadingGif();
            holder.gifImageView.setImageDrawable(gifDrawable);
        }

        // An exception anywhere in this block, for example from missing image info, skips the
        // remaining steps, including the cafe click listeners. The chat room listener below is set
        // regardless.
        try {
            Glide.with(mContext)
                    .load(newFeedItemInfo.getUserInfo().getIcon())
                    .dontAnimate()
                    .into(holder.avatarImageView);

            if (!TextUtils.isEmpty(newFeedItemInfo.getContent().getImageInfo().getImg())) {
                holder.coverImageView.setVisibility(View.VISIBLE);
                Glide.with(mContext)
                        .load(newFeedItemInfo.getContent().getImageInfo().getImg())
                        .dontAnimate()
                        .into(holder.coverImageView);
                // The cover height is recomputed on each bind, so a recycled row never keeps the
                // previous item's height.
                ViewGroup.LayoutParams layoutParams = holder.coverImageView.getLayoutParams();
                layoutParams.height = getRealHeight(newFeedItemInfo.getContent().getImageInfo().getWidth(), newFeedItemInfo.getContent().getImageInfo().getHeight());
                holder.coverImageView.setLayoutParams(layoutParams);
            } else {
                holder.coverImageView.setVisibility(View.GONE);
            }

            goToCafe(holder.avatarImageView, newFeedItemInfo.getUserInfo().getUid());
            goToCafe(holder.nameTextView, newFeedItemInfo.getUserInfo().getUid());
        } catch (Exception e) {
            e.printStackTrace();
        }

        goToChatRoom(holder.chatRoomView, newFeedItemInfo.getContent().getDetailUrl());
    }

    /**
     * Decodes the bundled asset GIF anew and starts it. Failures are only printed and leave
     * gifDrawable unchanged.
     */
    private void loadingGif() {
        try {
            gifDrawable = new GifDrawable(mContext.getAssets(), "chatroom_header.gif");
            gifDrawable.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the duration label and attaches the play listener. It then shows the waveform or the
     * static line depending on whether this position is the last one tapped.
     */
    private void showVoice(final ViewHolder holder, final int position, final NewFeedItemInfo newFeedItemInfo) {
        // 时长
        holder.voiceTimeTextView.setText(getVoiceTime(newFeedItemInfo.getContent().getVoice()));

        // 点击事件
        showVoice(holder, newFeedItemInfo, position);

        // 波形
        if (currentPosition != position) {
            holder.voiceWaveView.setVisibility(View.GONE);
            holder.voiceLineView.setVisibility(View.VISIBLE);
            // Non-current rows go back to the play icon, since a recycled holder may still show
            // pause from another item.
            holder.voiceStateImageView.setImageResource(R.drawable.ic_voice_play_small);
        } else {
            holder.voiceLineView.setVisibility(View.GONE);
            holder.voiceWaveView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Scales the image to a width of half the screen width after subtracting 24dp, keeps its
     * aspect ratio and caps the height at 600 px. Example: 1008 px available gives a scaleWidth of
     * 504; a 1000x2000 image gives scale 0.504 and height 1008, which is capped to 600.
     */
    private int getRealHeight(int width, int height) {
        double scaleWidth = (DensityUtil.getScreenWidth(mContext) - DensityUtil.dip2px(mContext, 24.0f)) / 2.0;
        double scale = scaleWidth / ((double) width);
        int realHeight = (int) (scale * ((double) height));
        return realHeight <= 600 ? realHeight : 600;
    }

    /**
     * The click marks this row current, swaps the line for the waveform and starts playback; the
     * callbacks then toggle the icon and the waveform animation. Holder and item are captured at
     * bind time, so callbacks act on that holder even if it has since been rebound.
     */
    private void showVoice(final ViewHolder holder, final NewFeedItemInfo newFeedItemInfo, final int position) {
        holder.voiceStateImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentPosition = position;
                holder.voiceWaveView.setVisibility(View.VISIBLE);
                holder.voiceLineView.setVisibility(View.GONE);

                VoicePlayerUtil.getInstance().play(newFeedItemInfo.getContent().getVoice(), new VoicePlayerUtil.VoiceCallBack() {
                    @Override
                    public void onStart() {
                        holder.voiceStateImageView.setImageResource(R.drawable.ic_voice_pause_small);
                    }

                    @Override
                    public void onPlay() {
                        holder.voiceWaveView.start();
                    }

                    @Override
                    public void onPause() {
                        holder.voiceStateImageView.setImageResource(R.drawable.ic_voice_play_small);
                        holder.voiceWaveView.stop();
                    }

                    @Override
                    public void onStop() {
                        holder.voiceStateImageView.setImageResource(R.drawable.ic_voice_play_small);
                        // Stopping restores the duration label parsed from the voice path.
                        holder.voiceTimeTextView.setText(getVoiceTime(newFeedItemInfo.getContent().getVoice()));
                        holder.voiceWaveView.stop();
                    }

                    @Override
                    public void onProgress(String time) {
                    }
                });
            }
        });

    }

    /**
     * Reads the duration from the path: the text after the last underscore, up to the first dot,
     * followed by two apostrophes. Example: "rec_15.amr" gives "15''", and a path without an
     * underscore gives "00''".
     */
    private String getVoiceTime(String voicePath) {
        int lastIndex = voicePath.lastIndexOf('_');
        if (lastIndex != -1) {
            String temp = voicePath.substring(lastIndex + 1);
            String[] str = temp.split("\\.");
            return str[0] + "''";
        }
        return "00''";
    }

    /**
     * On click, opens MyCafeActivity with the uid under the "extra_id" key, started from the
     * adapter's context.
     */
    private void goToCafe(View v, final String uid) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MyCafeActivity.class);
                intent.putExtra("extra_id", uid);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * On click, hands the string, which callers pass as the row's detail URL, to
     * SchemeRouter.route.
     */
    private void goToChatRoom(View v, final String uid) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pushUtil.route(uid);
            }
        });
    }

    /**
     * Binding runs in the constructor, so every annotated field is set once the holder exists. A
     * missing view makes holder creation fail.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.adapter_chat_room_avatar_imageView)
        CircleImageView avatarImageView;
        @BindView(R.id.adapter_chat_room_name_textView)
        TextView nameTextView;
        @BindView(R.id.adapter_chat_room_content_textView)
        TextView contentTextView;
        @BindView(R.id.layout_voice_view_voice_state_img)
        ImageView voiceStateImageView;
        @BindView(R.id.layout_voice_view_voice_wave_view)
        WaveformView voiceWaveView;
        @BindView(R.id.layout_voice_view_voice_line_view)
        View voiceLineView;
        @BindView(R.id.layout_voice_view_voice_time_tx)
        TextView voiceTimeTextView;
        @BindView(R.id.layout_voice_view_voice_view)
        RelativeLayout voiceView;
        @BindView(R.id.adapter_chat_room_cover_imageView)
        ImageView coverImageView;
        @BindView(R.id.adapter_chat_room_view)
        View chatRoomView;
        @BindView(R.id.adapter_chat_room_status_textView)
        TextView statusTextView;
        @BindView(R.id.adapter_chat_room_status_imageView)
        ImageView statusImageView;
        @BindView(R.id.adapter_home_feed_list_header_plus_imageView)
        ImageView plusImageView;
        @BindView(R.id.adapter_chat_room_avatar_gif)
        GifImageView gifImageView;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this,itemView);
        }
    }
}
