/*
 * Shows each string of the given list as a single text row. The row's view is reused when the list
 * passes one back, and its text is replaced on every call.
 */
package com.zennovia.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zennovia.client.R;

import java.util.List;

/**
 * Suggested search words, one per row. Taps are handled by the list's item click listener in
 * SearchActivity.
 */
public class SearchKeyAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * Read directly on each call, so edits to the list show once notifyDataSetChanged is called.
     */
    private List<String> data;

    public SearchKeyAdapter(Context context, List<String> data) {
        mInflater = LayoutInflater.from(context);
        this.data = data;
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
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_search_key, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.adapter_search_key_tx)).setText(data.get(position));
        return convertView;
    }
}
