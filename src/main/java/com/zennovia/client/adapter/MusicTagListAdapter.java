/*
 * Shows a fixed ten rows from the music list layout with no backing data. Each row opens
 * MusicActivity with no extras when tapped. Its more view opens a single MoreListPopupWindow,
 * created once in the constructor and shared by every row, anchored at the view that was tapped.
 */
package com.zennovia.client.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennovia.client.R;
import com.zennovia.client.ui.activity.MusicActivity;
import com.zennovia.client.ui.popupwindow.MoreListPopupWindow;

public class MusicTagListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private LayoutInflater mInflater;
    private MoreListPopupWindow moreListPopupWindow;

    public MusicTagListAdapter(Context mContext) {
        this.mContext = mContext;
        mInflater = LayoutInflater.from(mContext);
        moreListPopupWindow = new MoreListPopupWindow(mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MusicViewHolder viewHolder = new MusicViewHolder(mInflater.inflate(R.layout.adapter_music_list, null));
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from onCreateViewHolder, which creates only MusicViewHolder, so these
        // casts hold.
        goToMusic((MusicViewHolder) holder);
        showMore((MusicViewHolder) holder);
    }

    @Override
    public int getItemCount() {
        // The count is fixed at ten rows, whatever the content.
        return 10;
    }

    private void showMore(MusicViewHolder holder) {
        holder.moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same popup instance serves every row, and each time it is anchored at the
                // more view that was tapped.
                moreListPopupWindow.show(v);
            }
        });
    }

    private void goToMusic(MusicViewHolder holder) {
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent carries no extras, so every row opens MusicActivity the same way.
                Intent intent = new Intent();
                intent.setClass(mContext, MusicActivity.class);
                mContext.startActivity(intent);
            }
        });
    }

    public static class MusicViewHolder extends RecyclerView.ViewHolder {

        public View moreView;
        public View rootView;

        public MusicViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            moreView = itemView.findViewById(R.id.adapter_music_more_view);

        }
    }
}
