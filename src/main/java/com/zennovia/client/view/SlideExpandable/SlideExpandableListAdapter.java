package com.zennovia.client.view.SlideExpandable;

import android.view.View;
import android.widget.ListAdapter;

/**
 * Slide-expandable wrapper that finds the toggle button and the hidden part of each row by id.
 */
public class SlideExpandableListAdapter extends AbstractSlideExpandableListAdapter {
    private final int toggleButtonId;
    private final int expandableViewId;

    public SlideExpandableListAdapter(ListAdapter wrapped, int toggleButtonId, int expandableViewId) {
        super(wrapped);
        this.toggleButtonId = toggleButtonId;
        this.expandableViewId = expandableViewId;
    }

    @Override
    public View getExpandToggleButton(View parent) {
        return parent.findViewById(toggleButtonId);
    }

    @Override
    public View getExpandableView(View parent) {
        return parent.findViewById(expandableViewId);
    }
}
