/*
 * Shows a fixed array of area-code strings as a list, one text view per row, reusing row views
 * through a holder.
 */
package com.zennovia.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zennovia.client.R;

public class AreaCodeAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private String[] codeStrings;

    /**
     * The array is kept by reference; its length sets the row count, and index i fills row i.
     */
    public AreaCodeAdapter(Context context, String[] strings) {
        this.mContext = context;
        this.codeStrings = strings;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return codeStrings.length;
    }

    @Override
    public Object getItem(int position) {
        return codeStrings[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // New rows inflate the layout and store the holder in the tag; recycled rows reuse it and
        // only get new text.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_area_code, parent, false);
            vh = new ViewHolder();
            vh.codeText = (TextView) convertView.findViewById(R.id.adapter_area_code_tx);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        vh.codeText.setText(codeStrings[position]);
        return convertView;
    }

    private class ViewHolder {
        private TextView codeText;
    }

}
