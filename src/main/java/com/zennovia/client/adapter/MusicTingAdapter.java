/*
 * Grid adapter for TingInfo entries. Each cell shows a cover, a title, the author's name and a
 * play count. A tap starts a background thread that makes the whole data list the shared PlayList,
 * plays the tapped position, sends the start action to PlayerService and opens PlayerActivity. The
 * type given to the constructor picks the analytics event for a tap: 1 records the
 * original-recommend event and any other value records the cover-recommend event.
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
import com.zennovia.client.utils.NumberFormatUtil;

import java.util.List;

public class MusicTingAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private List<TingInfo> data;
    private int type;

    public MusicTingAdapter(Context context, List<TingInfo> list, int type) {
        this.mContext = context;
        this.data = list;
        mInflater = LayoutInflater.from(mContext);
        this.type = type;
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
        // Every item reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TingViewHolder viewHolder;
        // Only a fresh cell is inflated and looked up. A recycled one gets its holder back from
        // the tag.
        if(convertView == null) {
            viewHolder = new TingViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_music_ting, null);
            viewHolder.coverImageView = (ImageView) convertView.findViewById(R.id.adapter_music_ting_grid_cover_img);
            viewHolder.countView = convertView.findViewById(R.id.adapter_music_ting_grid_count_view);
            viewHolder.countTextView = (TextView) convertView.findViewById(R.id
                    .adapter_music_ting_grid_count_tx);
            viewHolder.titleTextView = (TextView) convertView.findViewById(R.id
                    .adapter_music_ting_grid_title_tx);
            viewHolder.authorTextView = (TextView) convertView.findViewById(R.id
                    .adapter_music_ting_grid_author_tx);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (TingViewHolder) convertView.getTag();

        }

        TingInfo tingInfo = data.get(position);

        // Each TingInfo must have user info here, since its name is read without a null check.
        viewHolder.authorTextView.setText(tingInfo.getUserinfo().getUname());
        viewHolder.titleTextView.setText(tingInfo.getTitle());
        // Zero plays or fewer hide the count view, and both branches set visibility for recycled
        // cells.
        if (tingInfo.getPlays() > 0) {
            viewHolder.countView.setVisibility(View.VISIBLE);
            viewHolder.countTextView.setText(NumberFormatUtil.formatCount(tingInfo.getPlays()));
        } else {
            viewHolder.countView.setVisibility(View.GONE);
        }
        try{
            Glide.with(mContext).load(tingInfo.getImgUrl()).dontAnimate().into(viewHolder.coverImageView);
        }catch (Exception e) {
            e.printStackTrace();
        }


        // The listener is set again on every bind so the click plays this cell's position.
        playTing(convertView, position);

        return convertView;
    }

    private void playTing(View itemView, final int position) {
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The player setup runs on a new thread. The analytics event below is recorded
                // right away on the calling thread without waiting for it.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty or missing list returns before PlayList is touched, so nothing
                        // plays and no screen opens.
                        if (data == null || data.size() == 0)
                            return;
                        // The list must be set before playAt, because the position indexes into
                        // the list just given. Tapping cell 3 of 6 plays index 2 of those same 6.
                        PlayList.getInstance().setList(data);
                        PlayList.getInstance().playAt(position);
                        Intent intentS = new Intent(mContext, PlayerService.class);
                        intentS.setAction("com.zennovia.player.start");
                        mContext.startService(intentS);
                        Intent intentP = new Intent(mContext, PlayerActivity.class);
                        mContext.startActivity(intentP);
                    }
                }).start();
                // Only type 1 gives the original-recommend event. For example, 0 or 2 both give
                // the cover-recommend event.
                AnalyticsUtil.trackEvent(type == 1?"px4_Music_zennoviaOriginalRecommend":"px4_Music_zennoviaCoverRecommend");
            }
        });
    }

    private class TingViewHolder {
        private ImageView coverImageView;
        private View countView;
        private TextView countTextView;
        private TextView titleTextView;
        private TextView authorTextView;
    }
}
