/*
 * Binds CampaignActivity's annotated fields to views in its layout and connects the back and share
 * views to the activity's onClick through debounced listeners. bind returns a CampaignBinding that
 * holds the target and the two clickable views, and its unbind clears the fields and listeners;
 * calling unbind a second time throws.
 */
package com.zennovia.client.ui.activity;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zennovia.client.R;

public class CampaignActivity$$ViewBinder<T extends CampaignActivity> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, final T target, Object source) {
    return new CampaignBinding<>(target, finder, source);
  }

  protected static class CampaignBinding<T extends CampaignActivity> implements Unbinder {
    protected T target;

    private View inner1;

    private View inner2;

    /**
     * Each view must exist in the layout under its id; the description string names the field in
     * the error raised when it does not.
     */
    protected CampaignBinding(final T target, Finder finder, Object source) {
      this.target = target;

      View view;
      view = finder.findRequiredView(source, R.id.activity_campaign_back_view, "field 'mBackView' and method 'onClick'");
      target.mBackView = finder.castView(view, R.id.activity_campaign_back_view, "field 'mBackView'");
      inner1 = view;
      // DebouncingOnClickListener calls doClick, which forwards to the activity's onClick; this
      // one listens on the back view.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
      target.mContentWebView = finder.findRequiredViewAsType(source, R.id.activity_campaign_share_content_webView, "field 'mContentWebView'", WebView.class);
      view = finder.findRequiredView(source, R.id.activity_campaign_share_imageView, "field 'mShareImageView' and method 'onClick'");
      target.mShareImageView = finder.castView(view, R.id.activity_campaign_share_imageView, "field 'mShareImageView'");
      inner2 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    }

    @Override
    public void unbind() {
      T target = this.target;
      // target is nulled at the end of unbind, so a second call stops at this check.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.mBackView = null;
      target.mContentWebView = null;
      target.mShareImageView = null;

      // The clickable views are kept in inner1 and inner2 only so their listeners can be removed
      // here.
      inner1.setOnClickListener(null);
      inner1 = null;
      inner2.setOnClickListener(null);
      inner2 = null;

      this.target = null;
    }
  }
}
