/*
 * Butter Knife binder for LivingCateListFragment: it fills the fragment's swipe layout and web
 * view fields from the inflated view and clears them on unbind. bind only delegates to
 * createUnbinder, whose unbinder does the lookups in its constructor and keeps the target so that
 * unbind can null the same two fields.
 */
package com.zennovia.client.shopping.view;

import android.support.v4.widget.SwipeRefreshLayout;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zennovia.client.R;

public class LivingCateListFragment$$ViewBinder<T extends LivingCateListFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return createUnbinder(finder, target, source);
  }

  public Unbinder createUnbinder(Finder finder, T target, Object source) {
    return new CateListViewUnbinder<>(target, finder, source);
  }

  protected static class CateListViewUnbinder<T extends LivingCateListFragment> implements Unbinder {
    protected T target;

    protected CateListViewUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      // findRequiredViewAsType throws if either id is missing from source or the view found there
      // has the wrong class.
      target.fragmentLivingSwipeLayout = finder.findRequiredViewAsType(source, R.id.fragment_living_swipe_layout, "field 'fragmentLivingSwipeLayout'", SwipeRefreshLayout.class);
      target.mContentWebView = finder.findRequiredViewAsType(source, R.id.fragment_living_content_webView, "field 'mContentWebView'", WebView.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      // A second unbind finds target null and throws.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.fragmentLivingSwipeLayout = null;
      target.mContentWebView = null;

      this.target = null;
    }
  }
}
