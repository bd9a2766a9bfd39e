/*
 * Shows songs as rows of cover, title and play count, and tapping a cover plays that song and
 * opens the player screen. On a new thread, the tap loads this adapter's list into the shared
 * PlayList, selects the tapped position, starts PlayerService with the start action and then
 * starts PlayerActivity. The analytics event is sent on the clicking thread as soon as that worker
 * is started. The play count shows only for positive counts.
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

/**
 * 流行音乐适配器
 */
public class PopularMusicAdapter extends BaseAdapter{

    private Context mContext;
    private List<TingInfo> data;
    private LayoutInflater mInflater;

    public PopularMusicAdapter(Context context, List<TingInfo> data) {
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
        final PopularMusicHolder holder;
        if (convertView == null) {
            holder = new PopularMusicHolder();
            // Unlike the other adapters this inflates with no parent, so the layout's root gets no
            // layout params from the list at inflation time.
            convertView = mInflater.inflate(R.layout.adapter_popular_music, null);
            holder.coverImageView = (ImageView) convertView.findViewById(R.id.adapter_popular_music_cover_img);
            holder.countView = convertView.findViewById(R.id.adapter_popular_music_count_view);
            holder.countTextView = (TextView) convertView.findViewById(R.id.adapter_popular_music_count_tx);
            holder.nameTextView = (TextView) convertView.findViewById(R.id.adapter_popular_music_name_tx);
            convertView.setTag(holder);
        } else {
            holder = (PopularMusicHolder) convertView.getTag();
        }
        TingInfo ting = data.get(position);
        holder.nameTextView.setText(ting.getTitle());
        // Zero or negative counts hide both the count view and its text with GONE, so 0 plays
        // shows no count at all; both branches set visibility, so recycled rows stay correct.
        if (ting.getPlays() > 0) {
            holder.countView.setVisibility(View.VISIBLE);
            holder.countTextView.setVisibility(View.VISIBLE);
            holder.countTextView.setText(NumberFormatUtil.formatCount(ting.getPlays()));
        } else {
            holder.countView.setVisibility(View.GONE);
            holder.countTextView.setVisibility(View.GONE);
        }
        // A null URL clears the cover instead of loading one.
        if (ting.getImgUrl() != null) {
            try {
                // dontAnimate skips Glide's transition, so a recycled cover is swapped in without
                // a fade.
                Glide
                            .with(mContext)
                            .load(ting.getImgUrl())
                            .dontAnimate().into(holder.coverImageView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                // The String cast picks the load(String) overload; a bare null would match several
                // load overloads and not compile.
                Glide.with(mContext).load((String) null).into(holder.coverImageView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The listener is replaced on every bind, so it carries this row's current position.
        playTing(holder.coverImageView, position);
        return convertView;
    }

    /**
     * 点击播放单曲
     */
    private void playTing(View view, final int position) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The empty check runs on the worker thread, so an empty list only skips
                        // playback; the analytics event below is still sent.
                        if (data == null || data.size() == 0) {
                            return;
                        }
                        // setList must come before playAt so that the position indexes this
                        // adapter's data.
                        PlayList.getInstance().setList(data);
                        PlayList.getInstance().playAt(position);
                        // 开启服务
                        Intent intent = new Intent(mContext, PlayerService.class);
                        intent.setAction("com.zennovia.player.start");
                        mContext.startService(intent);

                        // 跳转至播放界面
                        Intent playIntent = new Intent(mContext, PlayerActivity.class);
                        mContext.startActivity(playIntent);

                    }
                }).start();
                // Runs on the clicking thread right after the worker starts, without waiting for
                // it.
                AnalyticsUtil.trackEvent("px4_Music_musicianMusic");
            }
        });
    }

    private class PopularMusicHolder {
        private ImageView coverImageView;
        private View countView;
        private TextView countTextView;
        private TextView nameTextView;
    }
}
