/*
 * Lists tag names for a dialog, each with an optional description. The tags and desc arrays run in
 * parallel: position i shows tags[i] and, when desc is present, desc[i]. A null tags array
 * switches to another mode: for the topic-music type the list has a single row that shows only the
 * self-tag view, and for other types the list is empty.
 */
package com.zennovia.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zennovia.client.R;

public class TagDialogAdapter extends BaseAdapter {

    private LayoutInflater mInflater;

    private String[] tags;
    private Context mContext;
    private String[] desc;
    private int type;

    /**
     * These are the type codes compared against the constructor's type; only TOPIC_MUSIC_TYPE
     * changes behaviour here, in getCount.
     */
    public static final int TOPIC_MUSIC_TYPE = 1;
    public static final int ARTICLE_TYPE = 2;
    public static final int ESSAY_TYPE = 3;

    public TagDialogAdapter(String[] tags, String[] desc, Context context, int type) {
        this.tags = tags;
        this.mContext = context;
        this.desc = desc;
        this.type = type;
        mInflater = LayoutInflater.from(mContext);

    }


    @Override
    public int getCount() {
        // The row count is the length of tags when present; with no tags it is 1 for
        // TOPIC_MUSIC_TYPE (the self-tag row) and 0 for the other types.
        if (tags != null) {
            return tags.length;
        } else {
            if (type == TOPIC_MUSIC_TYPE) {
                return 1;
            }
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return tags[position];
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A new row looks up its three views once and keeps them in a ViewHolder set as the view
        // tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_dialog_tag, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.adapter_dialog_tag_tx);
            viewHolder.descText = (TextView) convertView.findViewById(R.id.adapter_dialog_tag_desc_tx);
            viewHolder.selfTagView = convertView.findViewById(R.id.adapter_dialog_self_tag_view);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.nameText.setVisibility(View.VISIBLE);
        // Reset on every bind: the name is shown and the self-tag view hidden, whatever a recycled
        // view held before; a null tags array shows only the self-tag view.
        viewHolder.selfTagView.setVisibility(View.GONE);
        if (tags == null) {
            viewHolder.nameText.setVisibility(View.GONE);
            viewHolder.descText.setVisibility(View.GONE);
            viewHolder.selfTagView.setVisibility(View.VISIBLE);
            return convertView;
        }
        // desc must be at least as long as tags, because it is indexed by the same position.
        if (desc != null) {
            viewHolder.descText.setVisibility(View.VISIBLE);
            viewHolder.descText.setText(desc[position] + "");
        } else {
            viewHolder.descText.setVisibility(View.GONE);
        }
        viewHolder.nameText.setText(tags[position]);
        return convertView;
    }

    private class ViewHolder {
        private TextView nameText;
        private TextView descText;
        private View selfTagView;

    }


}
