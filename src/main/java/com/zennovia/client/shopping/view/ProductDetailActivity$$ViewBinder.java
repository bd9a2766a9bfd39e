/*
 * Binds the seven view fields of a ProductDetailActivity to views found by id in a source, and
 * sends clicks on six of them to the activity's onClick(View) through debouncing listeners. bind
 * hands off to createUnbinder, whose unbinder does every lookup in its constructor and keeps the
 * six clickable views so it can later detach their listeners. unbind clears the activity's fields
 * and those listeners, then drops the target, so a second call throws IllegalStateException.
 */
package com.zennovia.client.shopping.view;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zennovia.client.R;

public class ProductDetailActivity$$ViewBinder<T extends ProductDetailActivity> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    return createUnbinder(finder, target, source);
  }

  /**
   * Returns an unbinder whose constructor performs all lookups, so the bindings are in place as
   * soon as bind returns.
   */
  public Unbinder createUnbinder(Finder finder, T target, Object source) {
    return new ProductDetailUnbinder<T>(target, finder, source);
  }

  protected static class ProductDetailUnbinder<T extends ProductDetailActivity> implements Unbinder {
    /**
     * Non-null from construction until unbind finishes; null afterwards marks the bindings as
     * cleared.
     */
    protected T target;

    /**
     * Each of these keeps one clickable view so unbind can remove its listener after the
     * activity's own field has been nulled.
     */
    private View backView;
    private View buyView;
    private View addToCartView;
    private View shoppingCartView;
    private View shareView;
    private View consultView;

    protected ProductDetailUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      View view;
      // The description names the field and method, and findRequiredView uses it in the error it
      // raises if the id is missing; a plain View lookup is enough because mBackView is typed
      // View.
      view = finder.findRequiredView(source, R.id.activity_product_detail_back_view, "field 'mBackView' and method 'onClick'");
      target.mBackView = view;
      backView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.activity_product_detail_buy_textView, "field 'mBuyTextView' and method 'onClick'");
      // castView converts the found view to the field's declared type, using the description in
      // its error on a type mismatch.
      target.mBuyTextView = finder.castView(view, R.id.activity_product_detail_buy_textView, "field 'mBuyTextView'");
      buyView = view;
      // Every listener forwards to the same onClick, which tells the buttons apart by view id; the
      // debouncing base class filters rapid repeat clicks.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.activity_product_detail_add_to_shopping_cart_textView, "field 'mAddToShoppingCartTextView' and method 'onClick'");
      target.mAddToShoppingCartTextView = finder.castView(view, R.id.activity_product_detail_add_to_shopping_cart_textView, "field 'mAddToShoppingCartTextView'");
      addToCartView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
      // The web view gets no click binding, so it is kept only in the activity field and unbind
      // has no listener of its own to remove.
      target.mContentWebView = finder.findRequiredViewAsType(source, R.id.activity_product_detail_content_webView, "field 'mContentWebView'", WebView.class);
      view = finder.findRequiredView(source, R.id.activity_product_detail_shopping_car_imageView, "field 'mShoppingCartImageView' and method 'onClick'");
      target.mShoppingCartImageView = finder.castView(view, R.id.activity_product_detail_shopping_car_imageView, "field 'mShoppingCartImageView'");
      shoppingCartView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.activity_product_detail_share_imageView, "field 'mShoppingShareImageView' and method 'onClick'");
      target.mShoppingShareImageView = finder.castView(view, R.id.activity_product_detail_share_imageView, "field 'mShoppingShareImageView'");
      shareView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.activity_product_consult_textView, "field 'mConsultTextView' and method 'onClick'");
      target.mConsultTextView = finder.castView(view, R.id.activity_product_consult_textView, "field 'mConsultTextView'");
      consultView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    }

    @Override public void unbind() {
      T target = this.target;
      // Guards against a second unbind, since target becomes null only at the end of a completed
      // call.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.mBackView = null;
      target.mBuyTextView = null;
      target.mAddToShoppingCartTextView = null;
      target.mContentWebView = null;
      target.mShoppingCartImageView = null;
      target.mShoppingShareImageView = null;
      target.mConsultTextView = null;

      // Listeners are removed before the references are dropped so these views stop calling into a
      // target whose bindings are gone.
      backView.setOnClickListener(null);
      backView = null;
      buyView.setOnClickListener(null);
      buyView = null;
      addToCartView.setOnClickListener(null);
      addToCartView = null;
      shoppingCartView.setOnClickListener(null);
      shoppingCartView = null;
      shareView.setOnClickListener(null);
      shareView = null;
      consultView.setOnClickListener(null);
      consultView = null;

      this.target = null;
    }
  }
}
