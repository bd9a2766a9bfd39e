/*
 * Fills NearByFragment's three annotated view fields from a source through ButterKnife's Finder,
 * and clears them again on unbind. bind builds a ViewUnbinder whose constructor does the lookups;
 * the required-view lookups fail when an id is missing or has the wrong type. unbind nulls the
 * fields and then its own target reference.
 */
package com.zennovia.client.ui.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.zennovia.client.R;
import com.zennovia.client.view.LoadMoreListView;

public class NearByFragment$$ViewBinder<T extends com.zennovia.client.ui.fragment.NearByFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return createUnbinder(finder, target, source);
  }

  public Unbinder createUnbinder(Finder finder, T target, Object source) {
    return new ViewUnbinder<>(target, finder, source);
  }

  protected static class ViewUnbinder<T extends NearByFragment> implements Unbinder {
    protected T target;

    protected ViewUnbinder(T target, Finder finder, Object source) {
      this.target = target;
      target.mHomeRecommendListView = finder.findRequiredViewAsType(source, R.id.swipe_target, "field 'mHomeRecommendListView'", LoadMoreListView.class);
      target.homeSwipeRefreshLayout = finder.findRequiredViewAsType(source, R.id.nearby_swipe_refresh_layout, "field 'homeSwipeRefreshLayout'", SwipeToLoadLayout.class);
      target.nullView = finder.findRequiredView(source, R.id.fragment_nearby_null_view, "field 'nullView'");
    }

    @Override public void unbind() {
      T target = this.target;
      // Because target is nulled at the end, a second unbind on the same unbinder throws here
      // instead of clearing the fields again.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.mHomeRecommendListView = null;
      target.homeSwipeRefreshLayout = null;
      target.nullView = null;

      this.target = null;
    }
  }
}
