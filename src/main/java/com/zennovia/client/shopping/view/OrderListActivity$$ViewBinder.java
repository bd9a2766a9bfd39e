/*
 * Connects OrderListActivity's fields to the views in its layout through ButterKnife. bind returns
 * an OrderListUnbinder. Its constructor looks up each required id in source, stores the view on
 * the target and gives the back view a debounced click listener that calls target.onClick. A later
 * call to unbind nulls those fields and removes the listener, so unbind must run after bind, and
 * only once.
 */
package com.zennovia.client.shopping.view;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zennovia.client.R;
import com.zennovia.client.view.LoadMoreListView;

public class OrderListActivity$$ViewBinder<T extends OrderListActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return new OrderListUnbinder<>(target, finder, source);
  }

  protected static class OrderListUnbinder<T extends OrderListActivity> implements Unbinder {
    protected T target;

    /**
     * Kept so that unbind can still reach the back view and remove its listener after the target's
     * field has been nulled.
     */
    private View backView;

    protected OrderListUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      View view;
      // findRequiredView fails when the id is not in the layout, and this description names the
      // field and method in that failure message.
      view = finder.findRequiredView(source, R.id.activity_order_list_back_view, "field 'mBackView' and method 'onClick'");
      target.mBackView = view;
      backView = view;
      // DebouncingOnClickListener filters out rapid repeated taps before it forwards a click to
      // doClick, so one tap finishes the activity once.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clickedView) {
          target.onClick();
        }
      });
      target.mOrderListListView = finder.findRequiredViewAsType(source, R.id.activity_order_list_listView, "field 'mOrderListListView'", LoadMoreListView.class);
      target.mOrderListRefresh = finder.findRequiredViewAsType(source, R.id.activity_order_list_refresh, "field 'mOrderListRefresh'", SwipeRefreshLayout.class);
      target.mNullOrderView = finder.findRequiredViewAsType(source, R.id.activity_order_list_null_order, "field 'mNullOrderView'", LinearLayout.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      // A second unbind finds target already null and throws, so bindings are cleared at most
      // once.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.mBackView = null;
      target.mOrderListListView = null;
      target.mOrderListRefresh = null;
      target.mNullOrderView = null;

      backView.setOnClickListener(null);
      backView = null;

      this.target = null;
    }
  }
}
