/*
 * Feeds a RecyclerView of chat rooms whose row 0 is always a create-room entry, with each later
 * row showing the NewFeedItemInfo at position minus one. getItemViewType picks the row kind from
 * the position, and onCreateViewHolder inflates the matching layout. onBindViewHolder fills a room
 * row with either a voice clip or a text description, an ended or ongoing status, the author's
 * avatar, name and badge, and click handlers. The field currentPosition is shared by all rows and
 * records the data index of the last voice row tapped; playback callbacks check that the holder
 * still shows that row before touching it.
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
import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.model.NewFeedItemInfo;
import com.zennovia.client.ui.activity.MyCafeActivity;
import com.zennovia.client.ui.activity.WriteTimeLineActivity;
import com.zennovia.client.utils.DialogUtil;
import com.zennovia.client.utils.VoicePlayerUtil;
import com.zennovia.client.utils.SchemeRouter;
import com.zennovia.client.view.WaveView.WaveformView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class HomeChatRoomListRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    
    /**
     * Used for activity launches, resources, assets and Glide; layouts are inflated from the
     * parent's context instead.
     */
    private Context mContext;
    
    private static final String TAG = HomeChatRoomListRecycleAdapter.class.getSimpleName();
    
    /**
     * View-type codes returned by getItemViewType; only position 0 gets CREATE_ROOM.
     */
    private static final int CREATE_ROOM = 0;
    private static final int SHOW_ROOM = 1;
    
    /**
     * Held as passed in, not copied, so the caller's list decides the row count each time
     * getItemCount runs.
     */
    private List<NewFeedItemInfo> data;
    
    /**
     * One router, built once from the context, serves the detail-URL clicks of every row.
     */
    private SchemeRouter pushUtil;
    
    
    public HomeChatRoomListRecycleAdapter(Context context, List<NewFeedItemInfo> data) {
        this.data = data;
        this.mContext = context;
        
        pushUtil = new SchemeRouter(mContext);
    }
    
    @Override
    public int getItemCount() {
        // One row per room after the create-room row at position 0; a null list lays out no rows.
        return data == null ? 0 : data.size() + 1;
    }
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder holder = null;
        if (viewType == CREATE_ROOM) {
            // attachToRoot is false because RecyclerView attaches the row itself.
            View view = inflater.inflate(R.layout.adapter_home_create_chat_room, parent, false);
            holder = new ViewHolderCreate(view);
        } else {
            View view = inflater.inflate(R.layout.adapter_home_chat_room_list, parent, false);
            holder = new ViewHolder(view);
        }
        
        return holder;
    }
    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (position == 0) {
            // The cast holds because getItemViewType returns CREATE_ROOM only for position 0.
            ViewHolderCreate holder = (ViewHolderCreate) viewHolder;
            // The listener is reinstalled on each bind, replacing the previous one.
            holder.createRoomView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A logged-out user gets the login dialog, and no screen is opened.
                    if (!GlobalApp.mApp.isLogin()) {
                        DialogUtil.showNotLoginDialog(mContext);
                        return;
                    }
                    
                    Intent intent = new Intent(mContext, WriteTimeLineActivity.class);
                    intent.putExtra("extra_type", "extra_type_chatroom");
                    mContext.startActivity(intent);
                }
            });
        } else {
            // the first row is the create-room entry
            int dataIndex = position - 1;
            // Example: adapter position 3 reads data index 2.
            NewFeedItemInfo info = data.get(dataIndex);
            // A voice clip wins over the description: when both exist, only the voice view is
            // shown and the text is hidden.
            if(!TextUtils.isEmpty(info.getContent().getVoice())){
                ((ViewHolder)viewHolder).voiceView.setVisibility(View.VISIBLE);
                ((ViewHolder)viewHolder).contentTextView.setVisibility(View.GONE);
                ((ViewHolder)viewHolder).contentTextView.setVisibility(View.GONE);
                showVoice((ViewHolder)viewHolder,dataIndex,info);
            }else{
                ((ViewHolder)viewHolder).voiceView.setVisibility(View.GONE);
                // Without voice, the description shows only if it is non-empty, so such a row can
                // end up with neither voice nor text.
                if(!TextUtils.isEmpty(info.getContent().getDesc())){
                    ((ViewHolder)viewHolder).contentTextView.setVisibility(View.VISIBLE);
                    ((ViewHolder)viewHolder).contentTextView.setText(info.getContent().getDesc());
                }else{
                    ((ViewHolder)viewHolder).contentTextView.setVisibility(View.GONE);
                }
            }
            
            // The end time is in seconds. 1000l makes the product a long, so 3,000,000 s becomes
            // 3,000,000,000 ms rather than wrapping past the int range. An end time equal to now
            // already counts as ended, and ended rows hide the animated GIF.
            if (info.getContent().getTalkEndTime() * 1000l <= System.currentTimeMillis()) {
                ((ViewHolder)viewHolder).statusTextView.setText("已结束");
                ((ViewHolder)viewHolder).statusTextView.setTextColor(mContext.getResources().getColor(R.color.color_d2d2d2));
                ((ViewHolder)viewHolder).statusImageView.setImageResource(R.drawable.ic_gray_point);
                ((ViewHolder)viewHolder).gifImageView.setVisibility(View.GONE);
            } else {
                ((ViewHolder)viewHolder).statusTextView.setText("进行中");
                ((ViewHolder)viewHolder).statusTextView.setTextColor(mContext.getResources().getColor(R.color.color_57ad68));
                ((ViewHolder)viewHolder).statusImageView.setImageResource(R.drawable.ic_green_point);
                ((ViewHolder)viewHolder).gifImageView.setVisibility(View.VISIBLE);
                // A fresh GifDrawable is decoded from assets into the shared field on every
                // ongoing-row bind. If that throws, the next line sets the previous drawable, or
                // null.
                loadingGif();
                ((ViewHolder)viewHolder).gifImageView.setImageDrawable(gifDrawable);
            }
            ((ViewHolder)viewHolder).nameTextView.setText(info.getUserInfo().getUname());
            
            // Avatar load errors are caught, so the badge and click handlers below are still set.
            try {
                Glide.with(mContext).load(info.getUserInfo().getIcon()).dontAnimate()
                        .into(((ViewHolder) viewHolder).avatarImageView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            ((ViewHolder)viewHolder).plusImageView.setVisibility(TextUtils.isEmpty(info.getUserInfo().getPlus()) ? View.GONE : View.VISIBLE);
            
            // Avatar and name both open MyCafeActivity for the same uid.
            goToCafe(((ViewHolder)viewHolder).avatarImageView,info.getUserInfo().getUid());
            goToCafe(((ViewHolder)viewHolder).nameTextView,info.getUserInfo().getUid());
            
            // A tap anywhere on the row routes its detail URL through the shared SchemeRouter.
            goToChatRoom(((ViewHolder)viewHolder).chatRoomView,info.getContent().getDetailUrl());
        }
    }
    
    /**
     * Shared by all rows; loadingGif overwrites it before each use.
     */
    private GifDrawable gifDrawable;
    private void loadingGif(){
        try{
            // Loads the GIF from the app's assets folder and starts its animation immediately.
            gifDrawable = new GifDrawable( mContext.getAssets(), "chatroom_header.gif" );
            gifDrawable.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Holds the data index (adapter position minus one) of the last voice row tapped, and is -1
     * until any tap. Playback ending never resets it.
     */
    private int currentPosition = -1;
    
    /**
     * Sets the duration label, installs the tap handler through the other overload, then draws the
     * idle or active look depending on whether this row is currentPosition. The two overloads
     * differ only in parameter order.
     */
    private void showVoice(ViewHolder holder,final int position,final NewFeedItemInfo info) {
        holder.voiceTimeTextView.setText(getVoiceTime(info.getContent().getVoice()));
        showVoice(holder,info,position);
        // Example: after tapping data index 2, rebinding that row shows the waveform, while every
        // other row shows the line and the play icon. The current row keeps whatever state icon it
        // had.
        if(currentPosition != position){
            holder.voiceWaveView.setVisibility(View.GONE);
            holder.voiceLineView.setVisibility(View.VISIBLE);
            holder.voiceStateImageView.setImageResource(R.drawable.ic_voice_play_small);
        }else{
            holder.voiceLineView.setVisibility(View.GONE);
            holder.voiceWaveView.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * This overload takes info before position and only wires the click that starts playback.
     */
    private void showVoice(final ViewHolder holder,final NewFeedItemInfo info,final int position) {
        // A tap marks this row as current, swaps in the waveform and starts playback. The
        // callbacks update the holder captured here while it still shows this row.
        holder.voiceStateImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before play, so that a rebind during playback redraws this row with the
                // waveform.
                currentPosition = position;
                holder.voiceWaveView.setVisibility(View.VISIBLE);
                holder.voiceLineView.setVisibility(View.GONE);
                VoicePlayerUtil.getInstance().play(info.getContent().getVoice(),new VoicePlayerUtil.VoiceCallBack() {
                    @Override
                    public void onStart() {
                        // The holder may have been recycled for another row by the time playback
                        // calls back. position + 1 is this row's adapter position (data index 2
                        // expects 3), and any mismatch, including a detached holder's -1, skips
                        // the update.
                        if (holder.getAdapterPosition() != position + 1) return;
                        holder.voiceStateImageView.setImageResource(R.drawable.ic_voice_pause_small);
                    }
                    
                    @Override
                    public void onPlay() {
                        if (holder.getAdapterPosition() != position + 1) return;
                        holder.voiceWaveView.start();
                    }
                    
                    @Override
                    public void onPause() {
                        if (holder.getAdapterPosition() != position + 1) return;
                        holder.voiceStateImageView.setImageResource(R.drawable.ic_voice_play_small);
                        holder.voiceWaveView.stop();
                    }
                    
                    @Override
                    public void onStop() {
                        if (holder.getAdapterPosition() != position + 1) return;
                        holder.voiceStateImageView.setImageResource(R.drawable.ic_voice_play_small);
                        // Stopping restores the full clip length in the label.
                        holder.voiceTimeTextView.setText(getVoiceTime(info.getContent().getVoice()));
                        holder.voiceWaveView.stop();
                    }
                    
                    @Override
                    public void onProgress(String progress) {
        
                    }
                });
            }
        });
    }
    
    /**
     * Reads the clip length from the voice string: the text after the last underscore, cut at the
     * first dot, plus two apostrophes. Example: "x_15.amr" gives "15''", and a string with no
     * underscore gives "00''".
     */
    private String getVoiceTime(String voice) {
        int index = voice.lastIndexOf('_');
        String time = "00''";
        if (index != -1) {
            time = voice.substring(index + 1).split("\\.")[0] + "''";
        }
        
        return time;
    }
    
    /**
     * Binds a click that opens MyCafeActivity with the uid as extra_id.
     */
    private void goToCafe(View view,final String userId){
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MyCafeActivity.class);
                intent.putExtra("extra_id", userId);
                mContext.startActivity(intent);
            }
        });
    }
    
    private void goToChatRoom(View view,final String detailUrl){
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pushUtil.route( detailUrl );
            }
        });
    }
    
    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the create row, so an empty but non-null list still shows just that
        // row, since getItemCount returns 1.
        return position == 0 ? CREATE_ROOM : SHOW_ROOM;
    }
    
    /**
     * Room-row holder; the view binder assigns its package-private fields during the constructor.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        
        @BindView( R.id.adapter_home_chat_room_avatar_imageView )
        CircleImageView avatarImageView;
    
        @BindView(R.id.adapter_home_feed_list_header_plus_imageView)
        ImageView plusImageView;
        
        @BindView( R.id.adapter_home_chat_room_name_textView )
        TextView nameTextView;
    
        @BindView( R.id.adapter_home_chat_room_content_textView )
        TextView contentTextView;
        
        @BindView(R.id.layout_voice_view_voice_state_img)
        ImageView voiceStateImageView;
        
        @BindView(R.id.layout_voice_view_voice_wave_view)
        WaveformView voiceWaveView;
        
        @BindView( R.id.layout_voice_view_voice_line_view )
        View voiceLineView;
        
        @BindView(R.id.layout_voice_view_voice_time_tx)
        TextView voiceTimeTextView;
    
        @BindView( R.id.layout_voice_view_voice_view )
        RelativeLayout voiceView;
        
        @BindView(R.id.adapter_home_chat_room_view)
        View chatRoomView;
    
        @BindView(R.id.adapter_home_chat_room_status_textView)
        TextView statusTextView;
        
        @BindView(R.id.adapter_home_chat_room_status_imageView)
        ImageView statusImageView;
        
        @BindView(R.id.adapter_home_chat_room_avatar_gif)
        GifImageView gifImageView;
        
        ViewHolder(View view) {
            super(view);
            // Binding runs in the constructor, so every field is set before onBindViewHolder reads
            // it.
            ButterKnife.bind( this,view );
        }
    }
    
    class ViewHolderCreate extends RecyclerView.ViewHolder {
        
        @BindView(R.id.adapter_create_home_chat_room_view)
        View createRoomView;
        
        ViewHolderCreate(View view) {
            super(view);
            // Binds createRoomView, the view that gets the create-room click handler.
            ButterKnife.bind(this, view);
        }
    }
    
}
