/*
 * Binds three views from the time-line fragment's layout into its fields and returns an unbinder
 * that clears them again. bind delegates to createUnbinder, whose FragmentBinding constructor
 * looks up each view by id in source and casts it to the field's type. unbind nulls the same
 * fields and drops the target.
 */
package com.zennovia.client.ui.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zennovia.client.R;
import com.zennovia.client.view.LoadMoreRecyclerView;

public class TimeLineFragment$$ViewBinder<T extends TimeLineFragment> implements ViewBinder<T> {
    @Override
    public butterknife.Unbinder bind(Finder finder, T target, Object source) {
        return createUnbinder(finder, target, source);
    }

    /**
     * Binds the target's views and returns the unbinder that clears them.
     */
    public Unbinder createUnbinder(Finder finder, T target, Object source) {
        return new FragmentBinding<>(target, finder, source);
    }

    /** Holds the bound fragment and clears its views on unbind. */
    protected static class FragmentBinding<T extends TimeLineFragment> implements Unbinder {
        protected T target;

        protected FragmentBinding(T target, Finder finder, Object source) {
            this.target = target;

            // Each lookup fails if the id is absent or the view has another type; the quoted field
            // name is only used in that error message.
            target.fragmentTimelineRecyclerView = finder.findRequiredViewAsType(source, R.id.fragment_timeline_recyclerView, "field 'fragmentTimelineRecyclerView'", LoadMoreRecyclerView.class);
            target.fragmentTimelineRefresh = finder.findRequiredViewAsType(source, R.id.fragment_timeline_refresh, "field 'fragmentTimelineRefresh'", SwipeRefreshLayout.class);
            target.fragmentTimelineTopImg = finder.findRequiredViewAsType(source, R.id.fragment_timeline_top_img, "field 'fragmentTimelineTopImg'", ImageView.class);
        }

        @Override
        public void unbind() {
            T target = this.target;
            // The target is nulled at the end of unbind, so a second call reaches this check and
            // throws.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");

            target.fragmentTimelineRecyclerView = null;
            target.fragmentTimelineRefresh = null;
            target.fragmentTimelineTopImg = null;

            this.target = null;
        }
    }
}
