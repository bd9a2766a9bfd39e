/*
 * Lists ting search results with a cover, title and author, and plays a ting when its play icon is
 * tapped. As rows are bound, each distinct ting id is appended once to idList and its TingInfo to
 * tingInfoList, which keeps the two lists index-aligned. The queue therefore holds only rows bound
 * so far, in first-bound order. A tap, on a new thread, loads that queue into the shared PlayList
 * under its lock and selects the tapped ting, then starts PlayerService with the start action and
 * opens PlayerActivity.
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

import java.util.ArrayList;
import java.util.List;

public class SearchTingAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<TingInfo> data;
    /**
     * Playback queue built up from bound rows; it is never cleared in this class.
     */
    private List<TingInfo> tingInfoList;
    /**
     * Ting ids matching tingInfoList index for index.
     */
    private List<String> idList;

    public SearchTingAdapter(Context context, List<TingInfo> data) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        this.data = data;
        tingInfoList = new ArrayList<>();
        idList = new ArrayList<>();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        TingViewHolder holder;
        if (convertView == null) {
            holder = new TingViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_search_ting, parent, false);
            holder.coverImg = (ImageView) convertView.findViewById(R.id.adapter_search_ting_cover_img);
            holder.titleTx = (TextView) convertView.findViewById(R.id.adapter_search_ting_title_tx);
            holder.authorTx = (TextView) convertView.findViewById(R.id.adapter_search_ting_author_tx);
            holder.playImg = (ImageView) convertView.findViewById(R.id.adapter_search_ting_play_img);
            convertView.setTag(holder);
        } else {
            holder = (TingViewHolder) convertView.getTag();
        }
        TingInfo info = data.get(position);
        holder.titleTx.setText(info.getTitle());
        // Assumes every ting carries user info.
        holder.authorTx.setText("by: " + info.getUserinfo().getUname());
        // Loading on each bind replaces the cover a recycled row still shows.
        Glide.with(mContext).load(info.getImgUrl()).dontAnimate().into(holder.coverImg);
        // collect each ting once so it can be queued in the player
        if (!idList.contains(info.getTingid())) {
            idList.add(info.getTingid());
            tingInfoList.add(info);
        }
        // Only the play icon gets the listener, rebound on each bind, so a recycled icon plays its
        // current row.
        playTing(holder.playImg, position);
        return convertView;
    }

    /**
     * playAt receives the queue index of the row's ting id, looked up in idList, because
     * tingInfoList holds one entry per distinct ting id rather than one per row.
     * Example: if rows 0 and 1 share a ting id, row 2's ting sits at queue index 1.
     */
    private void playTing(View view, final int position) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The lock keeps setList and playAt together for other code that locks the
                        // same PlayList instance.
                        synchronized (PlayList.getInstance()) {
                            PlayList.getInstance().setList(tingInfoList);
                            PlayList.getInstance().playAt(idList.indexOf(data.get(position).getTingid()));
                        }
                        Intent service = new Intent(mContext, PlayerService.class);
                        // Sent only after the queue and index are set, so the service starts with
                        // the tapped ting selected.
                        service.setAction("com.zennovia.player.start");
                        mContext.startService(service);

                        Intent intent = new Intent(mContext, PlayerActivity.class);
                        mContext.startActivity(intent);
                    }
                }).start();
            }
        });
    }

    private class TingViewHolder {
        private ImageView coverImg;
        private TextView titleTx;
        private TextView authorTx;
        private ImageView playImg;
    }
}
