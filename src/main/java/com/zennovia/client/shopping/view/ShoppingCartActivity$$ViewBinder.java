/*
 * Binds ShoppingCartActivity's seven view fields from the source by id and sends taps on the
 * charge text and the back view to the activity's onClick. The unbinder does every lookup in its
 * constructor and keeps the two clickable views so their listeners can be detached later. unbind
 * clears all seven fields, removes both listeners and drops the target. Calling it a second time
 * throws IllegalStateException.
 */
package com.zennovia.client.shopping.view;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zennovia.client.R;
import com.zennovia.client.view.LoadMoreListView;

public class ShoppingCartActivity$$ViewBinder<T extends ShoppingCartActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return createUnbinder(finder, target, source);
  }

  public Unbinder createUnbinder(Finder finder, T target, Object source) {
    return new ShoppingCartActivityUnbinder<T>(target, finder, source);
  }

  /**
   * The target and the two clickable views are the only state kept between construction and
   * unbind.
   */
  protected static class ShoppingCartActivityUnbinder<T extends ShoppingCartActivity> implements Unbinder {
    protected T target;

    private View chargeClickView;

    private View backClickView;

    protected ShoppingCartActivityUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      // A missing id throws here, and the description names both the field and its click method.
      chargeClickView = finder.findRequiredView(source, R.id.activity_shopping_cart_bottom_charge_textView, "field 'mChargeTextView' and method 'onClick'");
      // The cast reuses the found view, so the field and the listener refer to one object.
      target.mChargeTextView = finder.castView(chargeClickView, R.id.activity_shopping_cart_bottom_charge_textView, "field 'mChargeTextView'");
      ((View) chargeClickView).setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      backClickView = finder.findRequiredView(source, R.id.activity_shopping_cart_bottom_title_back_view, "field 'mBackView' and method 'onClick'");
      // mBackView is a plain View, so it needs no cast.
      target.mBackView = backClickView;
      ((View) backClickView).setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      target.mSumMoneyTextView = finder.findRequiredViewAsType(source, R.id.activity_shopping_cart_bottom_title_sum_money_textView, "field 'mSumMoneyTextView'", TextView.class);
      // findRequiredViewAsType also checks the class, so a different widget under this id fails
      // here.
      target.mProductsListView = finder.findRequiredViewAsType(source, R.id.activity_shopping_cart_listView, "field 'mProductsListView'", LoadMoreListView.class);
      target.mRefreshLayout = finder.findRequiredViewAsType(source, R.id.activity_shopping_cart_refresh, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
      target.mNullProduct = finder.findRequiredViewAsType(source, R.id.activity_shopping_cart_list_null_product, "field 'mNullProduct'", LinearLayout.class);
      // mChargeTitleView is declared as a View, so any view under this id is accepted.
      target.mChargeTitleView = finder.findRequiredView(source, R.id.activity_shopping_cart_bottom_title_view, "field 'mChargeTitleView'");
    }

    @Override
    public void unbind() {
      T target = this.target;
      // The target doubles as the bound flag, and null means the bindings were already cleared.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.mChargeTextView = null;
      target.mBackView = null;
      target.mSumMoneyTextView = null;
      target.mProductsListView = null;
      target.mRefreshLayout = null;
      target.mNullProduct = null;
      target.mChargeTitleView = null;

      ((View) chargeClickView).setOnClickListener(null);
      // The listener is detached before the reference is dropped, so the view keeps no callback
      // into the activity.
      chargeClickView = null;
      ((View) backClickView).setOnClickListener(null);
      backClickView = null;

      // Clearing target last makes a repeated unbind fail at the null check.
      this.target = null;
    }
  }
}
