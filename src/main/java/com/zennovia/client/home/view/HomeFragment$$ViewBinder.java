/*
 * Binds HomeFragment's two view fields to views found by id in the given source, and clears them
 * again. bind creates a HomeFragmentBinding, whose constructor looks up the list view and the
 * swipe layout through the Finder; the lookup fails if either view is missing or of the wrong
 * type. unbind nulls both fields and the stored target. A second unbind throws
 * IllegalStateException, so each binding can be released only once.
 */
package com.zennovia.client.home.view;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.zennovia.client.R;
import com.zennovia.client.view.LoadMoreListView;

public class HomeFragment$$ViewBinder<T extends com.zennovia.client.home.view.HomeFragment> implements ViewBinder<T> {
    @Override public Unbinder bind(Finder finder, final T target, Object source) {
        return new com.zennovia.client.home.view.HomeFragment$$ViewBinder.HomeFragmentBinding<>(target, finder, source);
    }

    protected static class HomeFragmentBinding<T extends com.zennovia.client.home.view.HomeFragment> implements Unbinder {
        protected T target;

        protected HomeFragmentBinding(T target, Finder finder, Object source) {
            this.target = target;

            target.mHomeRecommendListView = finder.findRequiredViewAsType(source, R.id.swipe_target, "field 'mHomeRecommendListView'", LoadMoreListView.class);
            target.homeSwipeRefreshLayout = finder.findRequiredViewAsType(source, R.id.home_swipe_refresh_layout, "field 'homeSwipeRefreshLayout'", SwipeToLoadLayout.class);
        }

        @Override public void unbind() {
            T target = this.target;
            if (target == null) throw new IllegalStateException("Bindings already cleared.");

            target.mHomeRecommendListView = null;
            target.homeSwipeRefreshLayout = null;

            this.target = null;
        }
    }
}
