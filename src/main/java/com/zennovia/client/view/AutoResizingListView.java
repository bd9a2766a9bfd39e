/*
 * Sets this list's layout height to the measured height of every row plus the dividers between
 * them, so all rows are laid out at once. The height is recomputed when an adapter is set and each
 * time that adapter reports a data change.
 */
package com.zennovia.client.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class AutoResizingListView extends ListView {
    public AutoResizingListView(final Context context) {
        super(context);
    }

    public AutoResizingListView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoResizingListView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(final ListAdapter adapter) {
        super.setAdapter(adapter);
        // Without this observer, later data changes would leave the height sized for the old rows.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                setHeight();
            }
        });
        setHeight();
    }

    private void setHeight() {
        final ListAdapter adapter = getAdapter();
        int i = 0;
        int totalHeight = 0;
        while(i < adapter.getCount()) {
            View listItem = adapter.getView(i, null, AutoResizingListView.this);
            // Passing 0 for both specs means UNSPECIFIED with no size limit, so each row reports
            // its natural height.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
            i++;
        }
        final ViewGroup.LayoutParams params = getLayoutParams();
        // Three rows of 50 px with a 2 px divider give 150 + 2 × 2 = 154; an empty adapter gets no
        // dividers instead of −1.
        params.height = totalHeight + (getDividerHeight() * (adapter.getCount() == 0 ? 0 : adapter.getCount() - 1));
        setLayoutParams(params);
    }
}
