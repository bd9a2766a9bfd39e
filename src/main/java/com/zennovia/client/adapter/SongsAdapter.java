/*
 * Shows online songs as list rows with the song name and singers. Each row keeps its two TextViews
 * in a holder stored as the view's tag, so recycled rows skip the lookups.
 */
package com.zennovia.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zennovia.client.R;
import com.zennovia.client.model.OnlineSong;

import java.util.List;

public class SongsAdapter extends BaseAdapter{

    private Context mContext;
    private List<OnlineSong> mList;
    private LayoutInflater inflater;

    public SongsAdapter(Context context, List<OnlineSong> list) {
        mContext = context;
        mList = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0, so ids do not tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SongViewHolder viewHolder;
        // Views are looked up only when a row is first inflated; recycled rows reuse the holder
        // from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_songs_layout,parent,false);
            viewHolder = new SongViewHolder();
            viewHolder.authorTextView = (TextView)convertView.findViewById(R.id.adapter_songs_author_tx);
            viewHolder.nameTextView = (TextView)convertView.findViewById(R.id.adapter_songs_name_tx);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (SongViewHolder)convertView.getTag();
        }
        // Both texts are set on every bind, including recycled views, so no text from a previous
        // song stays visible.
        OnlineSong song = mList.get(position);
        viewHolder.nameTextView.setText(song.getSongName());
        viewHolder.authorTextView.setText(song.getSingers());
        return convertView;
    }

    private class SongViewHolder{
        TextView nameTextView;
        TextView authorTextView;
    }

}
