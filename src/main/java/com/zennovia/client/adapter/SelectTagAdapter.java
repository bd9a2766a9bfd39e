/*
 * Shows each string of a list as one text row in a ListView. Each new row view stores a holder
 * with its TextView as the view's tag, so recycled rows skip the id lookup.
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

public class SelectTagAdapter extends BaseAdapter
{
    private List<String> data;
    private Context mContext;
    private LayoutInflater mInflater;

    public SelectTagAdapter(List<String> tags, Context context)
    {
        // Keeps the caller's list itself, not a copy, so later changes to that list show after
        // notifyDataSetChanged.
        data = tags;
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount()
    {
        return data.size();
    }

    @Override
    public Object getItem(int position)
    {
        return data.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The row position serves as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView,
                        ViewGroup parent)
    {
        ViewHolder holder;
        // Only a freshly inflated row needs the findViewById lookup. A recycled convertView
        // already carries its holder in the tag.
        if (convertView == null)
        {
            convertView = mInflater.inflate(
                    R.layout.adapter_select_tag, parent, false);
            holder = new ViewHolder();
            holder.nameTextView = (TextView) convertView.
                    findViewById(R.id.adapter_select_tag_name_tx);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        String tag = data.get(position);
        holder.nameTextView.setText(tag);


        return convertView;
    }

    private class ViewHolder {
        private TextView nameTextView;
    }
}
