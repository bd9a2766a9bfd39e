/*
 * Binds ProductListActivity's web view, back view and title text view by id, and sends clicks on
 * the back view to the activity's no-argument onClick through a debouncing listener. The unbinder
 * does all lookups in its constructor; unbind nulls the three fields, detaches the single listener
 * and throws IllegalStateException on a second call.
 */
package com.zennovia.client.shopping.view;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zennovia.client.R;

public class ProductListActivity$$ViewBinder<T extends ProductListActivity> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    return createUnbinder(finder, target, source);
  }

  public Unbinder createUnbinder(Finder finder, T target, Object source) {
    return new ProductListUnbinder<T>(target, finder, source);
  }

  protected static class ProductListUnbinder<T extends ProductListActivity> implements Unbinder {
    protected T target;

    /**
     * Kept so unbind can detach the click listener; the back view is the only view here that has
     * one.
     */
    private View backView;

    protected ProductListUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      View view;
      target.mContentWebView = finder.findRequiredViewAsType(source, R.id.activity_product_detail_content_webView, "field 'mContentWebView'", WebView.class);
      view = finder.findRequiredView(source, R.id.activity_product_detail_back_view, "field 'mBackView' and method 'onClick'");
      target.mBackView = view;
      backView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          // The target's onClick takes no argument, so the clicked view p0 is not passed on.
          target.onClick();
        }
      });
      target.mTitleTextView = finder.findRequiredViewAsType(source, R.id.activity_product_detail_title_name, "field 'mTitleTextView'", TextView.class);
    }

    @Override public void unbind() {
      T target = this.target;
      // target is nulled only at the end of unbind, so this check catches a repeated call.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.mContentWebView = null;
      target.mBackView = null;
      target.mTitleTextView = null;

      backView.setOnClickListener(null);
      backView = null;

      this.target = null;
    }
  }
}
