/*
 * Connects LivingFragment's views. bind creates an Unbinding, and its constructor finds the web
 * view and the image view in source and stores them on the target. It also sends the image view's
 * clicks to target.onClick through a debouncing listener. unbind clears those fields and the
 * listener, then nulls target, so a second call throws IllegalStateException.
 */
package com.zennovia.client.shopping.view;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;
import butterknife.internal.DebouncingOnClickListener;

import com.zennovia.client.R;

public class LivingFragment$$ViewBinder<T extends LivingFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return new Unbinding<>(target, finder, source);
  }

  protected static class Unbinding<T extends LivingFragment> implements Unbinder {
    protected T target;

    /**
     * Keeps the clicked view so unbind can remove its listener after the target's field is
     * cleared.
     */
    private View view2131691084;

    protected Unbinding(final T target, Finder finder, Object source) {
      this.target = target;

      target.mContentWebView = finder.findRequiredViewAsType(source, R.id.fragment_living_content_webView, "field 'mContentWebView'", WebView.class);
      View view;
      view = finder.findRequiredView(source, R.id.fragment_living_my_life_imageView, "field 'mMyLifeImageView' and method 'onClick'");
      target.mMyLifeImageView = (ImageView) finder.castView(view, R.id.fragment_living_my_life_imageView, "field 'mMyLifeImageView'");
      view2131691084 = view;
      // A debouncing listener filters out rapid repeat clicks before they reach onClick.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    }

    @Override public void unbind() {
      T target = this.target;
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.mContentWebView = null;
      target.mMyLifeImageView = null;

      view2131691084.setOnClickListener(null);
      view2131691084 = null;

      this.target = null;
    }
  }
}
