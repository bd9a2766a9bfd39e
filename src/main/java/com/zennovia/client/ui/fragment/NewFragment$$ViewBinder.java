/*
 * Binds NewFragment's two view fields for Butter Knife. bind hands off to createUnbinder, whose
 * unbinder constructor looks up the list view and the swipe layout by id in source and assigns
 * them to the target at once. unbind clears both fields and drops the target, so a second call
 * throws.
 */
package com.zennovia.client.ui.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.zennovia.client.R;
import com.zennovia.client.view.LoadMoreListView;

public class NewFragment$$ViewBinder<T extends NewFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return createUnbinder(finder, target, source);
  }

  public Unbinder createUnbinder(Finder finder, T target,
      Object source) {
    return new FragmentUnbinder<T>(target, finder, source);
  }

  protected static class FragmentUnbinder<T extends NewFragment> implements Unbinder {
    protected T target;

    protected FragmentUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      target.mHomeRecommendListView = finder.findRequiredViewAsType(source, R.id.swipe_target, "field 'mHomeRecommendListView'", LoadMoreListView.class);
      target.homeSwipeRefreshLayout = finder.findRequiredViewAsType(source, R.id.hot_swipe_refresh_layout, "field 'homeSwipeRefreshLayout'", SwipeToLoadLayout.class);
    }

    @Override
    public void unbind() {
      // The target is nulled at the end of the first unbind, which is how a repeated call is
      // detected.
      if (this.target == null) throw new IllegalStateException("Bindings already cleared.");

      this.target.mHomeRecommendListView = null;
      this.target.homeSwipeRefreshLayout = null;

      this.target = null;
    }
  }
}
