package com.zennovia.client.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zennovia.client.model.TagInfo;
import com.zennovia.client.R;

import java.util.List;

/**
 * Tags as plain cells (the timeline tag grid, AddTagActivity's search results): each shows its tag text.
 */
public class TagListAdapter extends ItemListAdapter<TagInfo> {

    public TagListAdapter(Context context, List<TagInfo> data) {
        super(context, R.layout.adapter_tag_list, data);
    }

    @Override
    protected void bind(View row, TagInfo tag) {
        ((TextView) row.findViewById(R.id.adapter_tag_list_name_tx)).setText(tag.getTag());
    }
}
