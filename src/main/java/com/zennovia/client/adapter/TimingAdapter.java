/*
 * Lists five timer lengths (10, 20, 30, 60 and 90 minutes) and marks the chosen one with an icon.
 * The host calls setTime to mark the current timer by its length in milliseconds. Tapping a row
 * sends that length to PlayerService, moves the mark to the tapped row and closes the
 * TimingActivity. The order of lengths must be the same in setTime, getView and setTimePlayer,
 * since all three map index to length.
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

import com.zennovia.client.R;
import com.zennovia.client.player.PlayerService;
import com.zennovia.client.ui.activity.TimingActivity;

public class TimingAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Index of the marked row. -1 marks none, and this lasts until setTime gets one of the listed
     * lengths or a row is tapped.
     */
    private int index = -1;

    public TimingAdapter(Context context) {
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    private void setIndex(int i) {
        index = i;
        // notifyDataSetChanged makes the list call getView again, which moves the icon.
        notifyDataSetChanged();
    }

    /**
     * Only exact matches change the mark. For example, 1800000 equals 30 * 60 * 1000 and marks
     * index 2, while 1500000 matches nothing and leaves the mark as it was.
     */
    public void setTime(long time) {
        if (time == 10 * 60 * 1000) {
            setIndex(0);
        }

        if (time == 20 * 60 * 1000) {
            setIndex(1);
        }

        if (time == 30 * 60 * 1000) {
            setIndex(2);
        }

        if (time == 60 * 60 * 1000) {
            setIndex(3);
        }

        if (time == 90 * 60 * 1000) {
            setIndex(4);
        }
    }

    @Override
    public int getCount() {
        // The count is fixed at five to match the cases in getView and setTimePlayer. getItem and
        // getItemId return null and 0 because no data list backs the rows.
        return 5;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder viewHolder = null;
        // A new row caches its two views in its tag, and a recycled row reads them back, which
        // avoids repeated findViewById calls.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_timing, parent, false);
            viewHolder = new ItemViewHolder();

            viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.adapter_timing_tx);
            viewHolder.iconImageView = (ImageView) convertView.findViewById(R.id.adapter_timing_img);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ItemViewHolder) convertView.getTag();
        }

        switch (position) {
            case 0:
                viewHolder.titleTextView.setText("10分钟");
                break;

            case 1:
                viewHolder.titleTextView.setText("20分钟");
                break;

            case 2:
                viewHolder.titleTextView.setText("30分钟");
                break;

            case 3:
                viewHolder.titleTextView.setText("60分钟");
                break;

            case 4:
                viewHolder.titleTextView.setText("90分钟");
                break;
        }

        // The icon is hidden explicitly on every other row, since a recycled row may still show it
        // from an earlier position.
        if (position == index) {
            viewHolder.iconImageView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.iconImageView.setVisibility(View.GONE);
        }

        // The listener is set again on each getView, so a recycled row sends the position it now
        // shows.
        setTimePlayer(convertView, position);

        return convertView;
    }

    private class ItemViewHolder {
        private TextView titleTextView;
        private ImageView iconImageView;
    }

    // 定时播放
    private void setTimePlayer(View view, final int position) {
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 定时时长（毫秒）
                long minuteTimes = 0;

                Intent intent = new Intent(mContext, PlayerService.class);
                // The cases match the row labels in getView. For example, position 3 sends 60 * 60
                // * 1000 = 3600000.
                switch (position) {
                    case 0:
                        minuteTimes = 10 * 60 * 1000;
                        break;

                    case 1:
                        minuteTimes = 20 * 60 * 1000;
                        break;

                    case 2:
                        minuteTimes = 30 * 60 * 1000;
                        break;

                    case 3:
                        minuteTimes = 60 * 60 * 1000;
                        break;

                    case 4:
                        minuteTimes = 90 * 60 * 1000;
                        break;
                }
                // The action string selects this request in PlayerService, and "extra_timing"
                // carries the length in milliseconds as a long.
                intent.setAction("com.zennovia.player.timing");
                intent.putExtra("extra_timing", minuteTimes);
                // The service is started before the mark moves and the activity closes.
                // closeActivity needs mContext to be a TimingActivity because of the cast.
                mContext.startService(intent);

                // 修改圈圈位置
                setIndex(position);

                ((TimingActivity) mContext).closeActivity();
            }
        });
    }

}
