/*
 * Binds ShoppingWebActivity's web view, title text, back view and close view from the given
 * source, and routes clicks on the back and close views to the activity's onClick. BindingHolder
 * keeps the target and the two clickable views so that unbind can null the activity's fields and
 * detach both listeners. It then drops the target, so a second unbind throws
 * IllegalStateException.
 */
package com.zennovia.client.ui.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zennovia.client.R;

public class ShoppingWebActivity$$ViewBinder<T extends ShoppingWebActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return createUnbinder(finder, target, source);
  }

  public Unbinder createUnbinder(Finder finder, T target, Object source) {
    return new BindingHolder<>(target, finder, source);
  }

  protected static class BindingHolder<T extends ShoppingWebActivity> implements Unbinder {
    protected T target;

    /**
     * Kept only so unbind can remove this view's click listener.
     */
    private View backView;

    private View closeView;

    protected BindingHolder(final T target, Finder finder, Object source) {
      this.target = target;

      // Every lookup here is required, so a view missing from the layout makes binding fail with a
      // message that names the field.
      target.mContentWebView = finder.findRequiredViewAsType(source, R.id.activity_product_detail_content_webView, "field 'mContentWebView'", WebView.class);
      View view;
      view = finder.findRequiredView(source, R.id.activity_product_detail_back_view, "field 'mBackView' and method 'onClick'");
      target.mBackView = view;
      backView = view;
      // The debouncing listener ignores repeat clicks that come in quick succession before it
      // passes the view to onClick.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clickedView) {
          target.onClick(clickedView);
        }
      });
      view = finder.findRequiredView(source, R.id.activity_product_detail_close_view, "field 'mCloseView' and method 'onClick'");
      target.mCloseView = view;
      closeView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clickedView) {
          target.onClick(clickedView);
        }
      });
      target.mTitleTextView = finder.findRequiredViewAsType(source, R.id.activity_product_detail_title_name, "field 'mTitleTextView'", TextView.class);
    }

    @Override public void unbind() {
      T target = this.target;
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      

      target.mContentWebView = null;
      target.mBackView = null;
      target.mCloseView = null;
      target.mTitleTextView = null;

      backView.setOnClickListener(null);
      backView = null;
      closeView.setOnClickListener(null);
      closeView = null;

      this.target = null;
    }
  }
}
