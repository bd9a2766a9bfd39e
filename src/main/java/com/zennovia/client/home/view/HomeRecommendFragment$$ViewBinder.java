/*
 * Binds the LoadMoreListView swipe_target and the SwipeToLoadLayout
 * home_recommend_swipe_refresh_layout into HomeRecommendFragment through ButterKnife. bind
 * delegates to createUnbinder, and the unbinder's constructor looks up both views as required
 * views and keeps the target. unbind nulls both fields and then the target.
 */
package com.zennovia.client.home.view;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.zennovia.client.R;
import com.zennovia.client.view.LoadMoreListView;

public class HomeRecommendFragment$$ViewBinder<T extends HomeRecommendFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return createUnbinder(finder, target, source);
  }

  public Unbinder createUnbinder(Finder finder, T target, Object source) {
    return new HomeRecommendUnbinder<>(target, finder, source);
  }

  protected static class HomeRecommendUnbinder<T extends HomeRecommendFragment> implements Unbinder {
    protected T target;

    protected HomeRecommendUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      target.swipeTarget = finder.findRequiredViewAsType(source, R.id.swipe_target, "field 'swipeTarget'", LoadMoreListView.class);
      target.homeRecommendSwipeRefreshLayout = finder.findRequiredViewAsType(source, R.id.home_recommend_swipe_refresh_layout, "field 'homeRecommendSwipeRefreshLayout'", SwipeToLoadLayout.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      // Throwing on a null target makes a second unbind fail instead of silently doing nothing.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.swipeTarget = null;
      target.homeRecommendSwipeRefreshLayout = null;

      this.target = null;
    }
  }
}
