/*
 * Shows TingInfo items in a grid with title, author and image, and starts playback of the whole
 * list from the tapped cell. A tap sets the PlayList singleton to this list and position on a
 * background thread, then starts PlayerService and opens PlayerActivity from that thread. The type
 * given at construction only selects which analytics event the tap records.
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
import com.zennovia.client.model.TingInfo;
import com.zennovia.client.player.PlayList;
import com.zennovia.client.player.PlayerService;
import com.zennovia.client.ui.activity.PlayerActivity;
import com.zennovia.client.utils.AnalyticsUtil;

import java.util.List;

public class RadioTingGridAdapter extends BaseAdapter {
    private Context mContext;
    private List<TingInfo> data;
    private LayoutInflater mInflater;
    /**
     * Values 1, 2 and 3 each select one analytics event on tap; any other value records none.
     */
    private int type;

    public RadioTingGridAdapter(Context mContext, List<TingInfo> data,int type) {
        this.mContext = mContext;
        this.data = data;
        mInflater = LayoutInflater.from(mContext);
        this.type = type;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Always returns null. This adapter reads items straight from data by position in getView.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every cell reports id 0, whatever its position.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new cell inflates the layout and caches three views in the tag; a recycled cell reads
        // them back.
        RadioTingGridViewHolder holder;
        if (convertView == null) {
            holder = new RadioTingGridViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_radio_ting_grid, parent, false);
            holder.authorTextView = (TextView) convertView.findViewById(R.id.adapter_radio_ting_grid_author_tx);
            holder.titleTextView = (TextView) convertView.findViewById(R.id.adapter_radio_ting_grid_title_tx);
            holder.coverImageView = (ImageView) convertView.findViewById(R.id.adapter_radio_ting_grid_cover_img);
            convertView.setTag(holder);
        } else {
            holder = (RadioTingGridViewHolder) convertView.getTag();
        }

        final TingInfo tingInfo = data.get(position);
        holder.titleTextView.setText(tingInfo.getTitle());
        // getUserinfo() is dereferenced directly, so every item needs user info set.
        holder.authorTextView.setText(tingInfo.getUserinfo().getUname());
        // Errors thrown by the Glide call are caught and logged, so the cell still shows its title
        // and author.
        try {
            Glide.with(mContext)
                    .load(tingInfo.getImgUrl())
                    .dontAnimate()
                    .into(holder.coverImageView);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Set again on every bind so a recycled cell starts playback at the position it now shows.
        playTing(convertView,position);

        return convertView;
    }

    private class RadioTingGridViewHolder {
        private ImageView coverImageView;
        private TextView titleTextView;
        private TextView authorTextView;
    }

    private void playTing(View v, final int position){
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The list and position are set inside a block that locks the PlayList
                        // instance, so other code locking the same instance never sees the new
                        // list with the old position. The service and activity start outside the
                        // lock.
                        synchronized (PlayList.getInstance()) {
                            PlayList.getInstance().setList(data);
                            PlayList.getInstance().playAt(position);
                        }
                        Intent intent = new Intent(mContext, PlayerService.class);
                        intent.setAction("com.zennovia.player.start");
                        mContext.startService(intent);
                        Intent intent2 = new Intent(mContext, PlayerActivity.class);
                        mContext.startActivity(intent2);
                    }
                }).start();

                // Runs at once on the click thread, independent of the playback thread. Example:
                // type 2 records px4_radio_topting.
                if(type == 1){
                    AnalyticsUtil.trackEvent("px4_radio_recommendting");
                }else if(type == 2){
                    AnalyticsUtil.trackEvent("px4_radio_topting");
                }else if(type == 3){
                    AnalyticsUtil.trackEvent("px4_radio_newradio");
                }
            }
        });
    }

}
