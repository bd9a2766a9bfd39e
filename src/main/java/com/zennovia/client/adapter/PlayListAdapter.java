/*
 * Shows the current playlist with a title and author per row, a marker on the row at index and
 * alternating row backgrounds. Tapping a row, on a new thread, moves the shared PlayList to that
 * position, starts PlayerService with the start action and records the position as index. A
 * message to the Handler then redraws the list so the marker follows, notifies the player
 * service's play callback of the switch and calls loadImage on the hosting PlayListActivity, so
 * the Context must be that activity.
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
import android.widget.TextView;

import com.zennovia.client.R;
import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.model.TingInfo;
import com.zennovia.client.player.PlayList;
import com.zennovia.client.player.PlayerService;
import com.zennovia.client.ui.activity.PlayListActivity;

import java.util.List;

public class PlayListAdapter extends BaseAdapter {

    private PlayListHandler myHandler;
    private Context mContext;
    private List<TingInfo> data;
    private LayoutInflater mInflater;

    /**
     * Position of the marked row; -1 matches no position, so no marker shows until setIndex is
     * called.
     */
    private int index = -1;

    public PlayListAdapter(Context mContext, List<TingInfo> data) {
        this.mContext = mContext;
        this.data = data;
        mInflater = LayoutInflater.from(mContext);
        // Created in the constructor, so the Handler uses the Looper of the constructing thread,
        // which must have one.
        myHandler = new PlayListHandler();
    }

    public void setIndex(int index) {
        this.index = index;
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
        PlayListHolder holder = null;
        if (convertView == null) {
            holder = new PlayListHolder();
            convertView = mInflater.inflate(R.layout.adapter_play_list, parent, false);

            holder.indexView = convertView.findViewById(R.id.adapter_play_list_index_view);
            holder.titleTextView = (TextView) convertView.findViewById(R.id.adapter_play_list_title_tx);
            holder.authorTextView = (TextView) convertView.findViewById(R.id.adapter_play_list_author_tx);
            convertView.setTag(holder);
        } else {
            holder = (PlayListHolder) convertView.getTag();
        }

        if (position == index) {
            holder.indexView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the marker's space in every row.
            holder.indexView.setVisibility(View.INVISIBLE);
        }

        // Even positions are transparent and odd ones use the other colour, so rows 0, 1, 2 go
        // transparent, coloured, transparent; both branches set a background, so a recycled row
        // never keeps an old one.
        if (position % 2 == 0) {
            convertView.setBackgroundResource(R.color.transparent);
        } else {
            convertView.setBackgroundResource(R.color.color_1affffff);
        }

        TingInfo ting = data.get(position);
        holder.titleTextView.setText(ting.getTitle());
        holder.authorTextView.setText(ting.getUserinfo().getUname());
        startPlay(convertView, position);
        return convertView;
    }

    /**
     * 开启播放
     */
    private void startPlay(View view, final int position) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Unlike the other adapters this does not call setList, so the tap plays
                        // whatever item sits at that position in the list PlayList already holds.
                        PlayList.getInstance().playAt(position);
                        // 开启服务
                        Intent intent = new Intent(mContext, PlayerService.class);
                        intent.setAction("com.zennovia.player.start");
                        mContext.startService(intent);
                        // index is written on the worker thread; the redraw that reads it runs
                        // later through the Handler.
                        setIndex(position);
                        myHandler.sendEmptyMessage(0);

                    }
                }).start();
            }
        });
    }


    private class PlayListHolder {
        private View indexView;
        private TextView titleTextView;
        private TextView authorTextView;
    }

    private class PlayListHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Redrawing first moves the marker to the new index before the callback and the image
            // reload.
            notifyDataSetChanged();
            GlobalApp.mApp.getPlayerService().getPlayCallBack().onSwitch();
            ((PlayListActivity)mContext).loadImage();
        }
    }
}
