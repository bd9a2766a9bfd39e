/*
 * Lists a user's groups and can put one extra header row before them. headerCount is 1 only when
 * the header is both enabled and set. getCount, getItem, getItemViewType and getView all shift
 * positions by that count, so the wrapped list is still indexed from 0 either way.
 */
package com.zennovia.client.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennovia.client.R;
import com.zennovia.client.model.GroupInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The groups a user joined (MyPageHomeItemActivity, MyHomePageActivity): cover, title, description and member count of each.
 */
public class CircleGroupAdapter extends ItemListAdapter<GroupInfo> {
    private boolean headerEnabled;
    private View headerView;

    public CircleGroupAdapter(List<GroupInfo> data, Context context) {
        // a user who joined no group still gets the header row
        super(context, R.layout.adapter_circle_group, data != null ? data : new ArrayList<GroupInfo>());
    }

    /** With a header view set, the header is the list's first row (MyHomePageActivity's circle tab). */
    public void setHeaderEnabled(boolean headerEnabled) {
        this.headerEnabled = headerEnabled;
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    private int headerCount() {
        // Both conditions are needed: enabling without a view, or setting a view without enabling,
        // adds no row.
        return headerEnabled && headerView != null ? 1 : 0;
    }

    @Override
    public int getCount() {
        return super.getCount() + headerCount();
    }

    @Override
    public GroupInfo getItem(int position) {
        // Example: three groups with a header give a count of 4; position 0 yields null, and
        // position 2 yields the group at index 1.
        return position < headerCount() ? null : super.getItem(position - headerCount());
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Giving the header its own type keeps the list from passing the header view as
        // convertView to a group row.
        return position < headerCount() ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position < headerCount()) {
            // The header view is returned as it is and is never inflated or bound.
            return headerView;
        }
        return super.getView(position, convertView, parent);
    }

    @Override
    protected void bind(View row, GroupInfo group) {
        ImageLoader.getInstance().displayImage(group.getCoverimg(),
                (ImageView) row.findViewById(R.id.adapter_circle_group_cover_img));
        ((TextView) row.findViewById(R.id.adapter_circle_group_title_tx)).setText(group.getTitle());
        ((TextView) row.findViewById(R.id.adapter_circle_group_desc_tx)).setText(group.getDesc());
        ((TextView) row.findViewById(R.id.adapter_circle_group_member_tx)).setText(group.getMembernum() + "人");
    }
}
