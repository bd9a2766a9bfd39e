/*
 * Binds ContentInfo entries to RecyclerView rows with a cover, a title, the sharer's name and a
 * play count, and opens MusicActivity with the content id on tap. The cover comes from the entry's
 * OnlineSong. If that is not there yet, showSong asks AsyncSongLoader for it by song id and stores
 * the result on the ContentInfo, so later binds skip the load. The cover is drawn only if the row
 * still shows that entry. The row's tag holds the bound ContentInfo for this check.
 */
package com.zennovia.client.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zennovia.client.R;
import com.zennovia.client.model.ContentInfo;
import com.zennovia.client.model.OnlineSong;
import com.zennovia.client.ui.activity.MusicActivity;
import com.zennovia.client.utils.AnalyticsUtil;
import com.zennovia.client.utils.AsyncSongLoader;
import com.zennovia.client.utils.NumberFormatUtil;

import java.util.List;

public class MusicShareAdapter extends RecyclerView.Adapter<MusicShareAdapter.ViewHolder> {
    private LayoutInflater mInflater;
    private Context mContext;
    private List<ContentInfo> data;
    private Handler mHandler;

    public MusicShareAdapter(Context context, List<ContentInfo> list) {
        this.mContext = context;
        this.data = list;
        mInflater = LayoutInflater.from(context);
        mHandler = new Handler();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = mInflater.inflate(R.layout.adapter_music_share, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ContentInfo info = data.get(position);
        // showSong runs first because it sets the row tag that its async callback compares
        // against.
        showSong(holder, info);
        holder.titleTextView.setText(info.getTitle());


        // Both the user info and its name must be present. Otherwise the label is cleared so a
        // recycled row does not keep an earlier sharer.
        if (info.getUserinfo() != null && info.getUserinfo().getUname() != null) {
            // The name is shown after a fixed prefix.
            holder.authorTextView.setText("分享: " + info.getUserinfo().getUname());
        } else {
            holder.authorTextView.setText("");
        }
        // A play count of zero or less hides the whole count view, not just its text.
        if (info.getPlayedtimes() > 0) {
            holder.countView.setVisibility(View.VISIBLE);
            holder.countTextView.setText(NumberFormatUtil.formatCount(info.getPlayedtimes()));
        } else {
            holder.countView.setVisibility(View.GONE);
        }
        goToMusic(holder.itemView, info);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * The listener is set on each bind with this entry, so the id passed to MusicActivity is
     * always that of the current row.
     */
    private void goToMusic(View itemView, final ContentInfo content) {
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MusicActivity.class);
                intent.putExtra("extra_id", content.getId());
                mContext.startActivity(intent);
                AnalyticsUtil.trackEvent("px4_Music_musicShareRecommend");
            }
        });
    }


    static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView coverImageView;
        public TextView countTextView;
        public View countView;
        public TextView authorTextView;
        public TextView titleTextView;

        public ViewHolder(View itemView) {
            super(itemView);
            coverImageView = (ImageView) itemView.findViewById(R.id.adapter_music_share_cover_img);
            countTextView = (TextView) itemView.findViewById(R.id.adapter_music_share_count_tx);
            countView = itemView.findViewById(R.id.adapter_music_share_count_view);
            authorTextView = (TextView) itemView.findViewById(R.id.adapter_music_share_author_tx);
            titleTextView = (TextView) itemView.findViewById(R.id.adapter_music_share_title_tx);
        }
    }

    private void showSong(final ViewHolder holder, final ContentInfo info) {

        // The tag records which entry this holder now shows. It is set before any load so a late
        // callback can find out the row was rebound.
        holder.itemView.setTag(info);
        if (info.getOnlineSong() == null) {
            // The old image is cleared so a recycled row does not show another entry's cover while
            // the song loads.
            holder.coverImageView.setImageDrawable(null);
            AsyncSongLoader.getInstance()
                    .loadSong(Long.valueOf(info.getSongid()), new AsyncSongLoader.SongCallback() {
                        @Override
                        public void songLoaded(OnlineSong song) {
                            // A null song leaves the cover empty and OnlineSong unset, so the next
                            // bind of this entry asks the loader again.
                            if (song != null) {
                                // The song is stored even if the row has moved on, so when this
                                // entry is bound again its cover loads straight away.
                                info.setOnlineSong(song);
                                // This compares by reference. If the holder now shows another
                                // entry, the cover is not drawn into it.
                                if (holder.itemView.getTag() != info) {
                                    return;
                                }
                                try{
                                    Glide.with(mContext).load(info.getOnlineSong().getAlbumLogo()).into(holder.coverImageView);
                                }catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
        } else {
            // The song is already cached on the entry, so its album logo loads at once with no
            // loader call.
            try{
                Glide.with(mContext).load(info.getOnlineSong().getAlbumLogo()).into(holder.coverImageView);
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
