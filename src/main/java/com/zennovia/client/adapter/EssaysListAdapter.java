/*
 * Feeds a RecyclerView with rows inflated from one layout; onCreateViewHolder creates each row and
 * onBindViewHolder binds nothing to it.
 */
package com.zennovia.client.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennovia.client.R;

public class EssaysListAdapter extends RecyclerView.Adapter<EssaysListAdapter.EssaysViewHolder> {
    private LayoutInflater mInflater;
    private Context mContext;

    public EssaysListAdapter(Context context) {
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public EssaysListAdapter.EssaysViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against parent with attachToRoot false keeps the layout's parameters and lets
        // RecyclerView attach the row itself.
        return new EssaysViewHolder(mInflater.inflate(R.layout.adapter_essays_list, parent, false));
    }

    @Override
    public void onBindViewHolder(EssaysListAdapter.EssaysViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        // The row count is fixed at 20 and does not depend on any data.
        return 20;
    }

    public static class EssaysViewHolder extends RecyclerView.ViewHolder {

        public EssaysViewHolder(View itemView) {
            super(itemView);
        }
    }

}
