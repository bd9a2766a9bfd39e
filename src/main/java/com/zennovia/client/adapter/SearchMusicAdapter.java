/*
 * Lists music search results with title, author and, when an item has a song id, the song name,
 * singers and album cover. Song details come from the OnlineSong cached on the item or, if none is
 * cached, from AsyncSongLoader. The loader's callback stores the song back on the item, so later
 * binds of that item skip the load. Because rows are recycled, the singer view is tagged with the
 * item it shows, and a late callback paints the row only if that tag still matches. Tapping the
 * play icon opens MusicActivity for the item.
 */
package com.zennovia.client.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zennovia.client.R;
import com.zennovia.client.model.ContentInfo;
import com.zennovia.client.model.OnlineSong;
import com.zennovia.client.ui.activity.MusicActivity;
import com.zennovia.client.utils.AsyncSongLoader;

import java.util.List;

public class SearchMusicAdapter extends BaseAdapter {

    private List<ContentInfo> data;
    private Context mContext;
    private LayoutInflater mInflater;
    private Handler mHandler;

    public SearchMusicAdapter(Context context, List<ContentInfo> data) {
        this.data = data;
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mHandler = new Handler();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        MusicViewHolder holder;
        if (convertView == null) {
            holder = new MusicViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_search_music, parent, false);
            holder.coverImg = (ImageView) convertView.findViewById(R.id.adapter_search_music_cover_img);
            holder.titleTx = (TextView) convertView.findViewById(R.id.adapter_search_music_title_tx);
            holder.authorTx = (TextView) convertView.findViewById(R.id.adapter_search_music_author_tx);
            holder.singerTx = (TextView) convertView.findViewById(R.id.adapter_search_music_singer_tx);
            holder.playImg = (ImageView) convertView.findViewById(R.id.adapter_search_music_play_img);
            convertView.setTag(holder);
        } else {
            holder = (MusicViewHolder) convertView.getTag();
        }
        final ContentInfo info = data.get(position);
        holder.titleTx.setText(info.getTitle());
        // Assumes every item carries user info.
        holder.authorTx.setText("by: " + info.getUserinfo().getUname());
        showSong(holder, info);
        goToMusic(holder.playImg, info);
        return convertView;
    }

    private void showSong(final MusicViewHolder holder, final ContentInfo info) {
        // The tag records which item this row currently shows, so the loader callback can tell
        // whether the row has since been rebound.
        holder.singerTx.setTag(info);
        // Clearing the text and cover first stops a recycled row from showing the previous item's
        // song while this one loads, or when this item has no song id.
        holder.singerTx.setText("");
        Glide.with(mContext).load((String) null).into(holder.coverImg);
        // A null or empty song id leaves the singer line blank and the cover cleared.
        if (info.getSongid() != null && !info.getSongid().equals("")) {
            if (info.getOnlineSong() == null) {
                // The song id must be numeric text, because Long.valueOf rejects anything else.
                AsyncSongLoader.getInstance().loadSong(Long.valueOf(info.getSongid()), new AsyncSongLoader.SongCallback() {
                    @Override
                    public void songLoaded(OnlineSong song) {
                        if (song != null) {
                            // The song is cached before the tag check, so even when the row has
                            // moved on, the next bind of this item takes the cached branch and
                            // skips the load.
                            info.setOnlineSong(song);
                            // The identity check fails when the row was rebound to another item
                            // during the load, and the result is then not painted here.
                            if (holder.singerTx.getTag() != info) {
                                return;
                            }
                            // The line shows the song name in book-title brackets, followed by the
                            // singers.
                            holder.singerTx.setText("《" + song.getSongName() + "》 演唱:" + song.getSingers());
                            Glide.with(mContext).load(song.getAlbumLogo()).dontAnimate().into(holder.coverImg);
                        }
                    }
                });
            } else {
                holder.singerTx.setText("《" + info.getOnlineSong().getSongName() + "》 演唱:" + info.getOnlineSong().getSingers());
                Glide.with(mContext).load(info.getOnlineSong().getAlbumLogo()).dontAnimate().into(holder.coverImg);
            }
        }
    }

    /**
     * The listener is replaced on each bind, so a recycled play icon opens the item now bound,
     * identified by its content id rather than its song id.
     */
    private void goToMusic(View view, final ContentInfo info) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MusicActivity.class);
                intent.putExtra("extra_id", info.getId());
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Holds the views found once per inflated row, so later binds skip findViewById.
     */
    private class MusicViewHolder {
        private ImageView coverImg;
        private TextView titleTx;
        private TextView authorTx;
        private TextView singerTx;
        private ImageView playImg;
    }
}
