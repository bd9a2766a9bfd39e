package com.zennovia.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zennovia.client.view.SlideExpandable.SlideExpandableListAdapter;

/**
 * List whose rows open a hidden part when their toggle is tapped; ExpandableAdapter does the work
 * and may be set on any ListView.
 */
public class ExpandableListView extends ListView {
    public ExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static class ExpandableAdapter extends SlideExpandableListAdapter {
        public ExpandableAdapter(ListAdapter wrapped, int toggleButtonId, int expandableViewId) {
            super(wrapped, toggleButtonId, expandableViewId);
        }
    }
}
