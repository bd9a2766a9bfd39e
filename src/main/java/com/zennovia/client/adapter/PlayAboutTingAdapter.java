/*
 * Shows related items as cover-and-title rows, and a tap on a cover starts playback of that item.
 * On a new background thread, the tap loads this adapter's list into the shared PlayList, selects
 * the tapped position and starts PlayerService with the start action. That thread then messages a
 * Handler, which tells the player service's play callback that the track switched and asks the
 * hosting PlayerActivity to update its current item, so the adapter's Context must be a
 * PlayerActivity.
 */
package com.zennovia.client.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zennovia.client.R;
import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.model.TingInfo;
import com.zennovia.client.player.PlayList;
import com.zennovia.client.player.PlayerService;
import com.zennovia.client.ui.activity.PlayerActivity;

import java.util.List;

public class PlayAboutTingAdapter extends BaseAdapter {

    /**
     * A Handler built without a Looper argument binds to the Looper of the thread that creates the
     * adapter, so the adapter must be built on a thread with a Looper, and handleMessage runs
     * there.
     */
    private PlayAboutTingHandler myHandler = new PlayAboutTingHandler();
    private Context mContext;
    private List<TingInfo> data;
    private LayoutInflater mInflater;

    public PlayAboutTingAdapter(Context context, List<TingInfo> data) {
        this.mContext = context;
        this.data = data;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return this.data.size();
    }

    @Override
    public Object getItem(int position) {
        return this.data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final PlayAboutTingHolder holder;
        if (convertView == null) {
            holder = new PlayAboutTingHolder();
            convertView = mInflater.inflate(R.layout.adapter_play_about_ting, parent, false);

            holder.coverImageView = (ImageView) convertView.findViewById(R.id.adapter_play_about_ting_cover_img);
            holder.titleTextView = (TextView) convertView.findViewById(R.id.adapter_play_about_ting_name_tx);
            convertView.setTag(holder);
        } else {
            holder = (PlayAboutTingHolder) convertView.getTag();
        }
        TingInfo ting = data.get(position);
        holder.titleTextView.setText(ting.getTitle());
        // Image load errors are printed and the row is still returned.
        try {
            Glide.with(mContext)
                        .load(ting.getImgUrl()).into(holder.coverImageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only the cover is clickable, and its listener is replaced on every bind, so it carries
        // the row's current position.
        startPlay(holder.coverImageView, position);
        return convertView;
    }

    private class PlayAboutTingHolder {
        private ImageView coverImageView;
        private TextView titleTextView;
    }

    private void startPlay(View view, final int position) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // setList replaces whatever the shared playlist held with this adapter's
                        // data before playAt picks the row, so the order of these two calls
                        // matters.
                        PlayList.getInstance().setList(data);
                        PlayList.getInstance().playAt(position);
                        // 开启服务
                        Intent intent = new Intent(mContext, PlayerService.class);
                        intent.setAction("com.zennovia.player.start");
                        mContext.startService(intent);
                        // The message hands the UI follow-up back to the Handler's thread once the
                        // service start has been requested.
                        myHandler.sendEmptyMessage(0);

                    }
                }).start();
            }
        });
    }

    private class PlayAboutTingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            GlobalApp.mApp.getPlayerService().getPlayCallBack().onSwitch();
            ((PlayerActivity)mContext).setCurrentItem();
        }
    }
}
