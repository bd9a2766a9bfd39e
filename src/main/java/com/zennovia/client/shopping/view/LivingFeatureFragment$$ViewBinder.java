/*
 * Butter Knife binder for LivingFeatureFragment that assigns its swipe layout and web view fields
 * from the inflated view and clears them again. bind hands off to createUnbinder; the unbinder
 * looks both views up in its constructor and holds the target so that unbind can set those same
 * fields back to null.
 */
package com.zennovia.client.shopping.view;

import android.support.v4.widget.SwipeRefreshLayout;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zennovia.client.R;

public class LivingFeatureFragment$$ViewBinder<T extends LivingFeatureFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return createUnbinder(finder, target, source);
  }

  public Unbinder createUnbinder(Finder finder, T target, Object source) {
    return new FeatureViewUnbinder<>(target, finder, source);
  }

  protected static class FeatureViewUnbinder<T extends LivingFeatureFragment> implements Unbinder {
    protected T target;

    protected FeatureViewUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      // Either lookup throws if its id is absent from source or the view there is not of the
      // requested class.
      target.fragmentLivingSwipeLayout = finder.findRequiredViewAsType(source, R.id.fragment_living_swipe_layout, "field 'fragmentLivingSwipeLayout'", SwipeRefreshLayout.class);
      target.mContentWebView = finder.findRequiredViewAsType(source, R.id.fragment_living_content_webView, "field 'mContentWebView'", WebView.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      // Calling unbind twice throws here, since the first call cleared target.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.fragmentLivingSwipeLayout = null;
      target.mContentWebView = null;

      this.target = null;
    }
  }
}
