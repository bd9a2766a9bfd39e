/*
 * Finds the order screen's views in a layout source, stores them in the activity's fields and
 * routes taps on five of them to the activity's onClick, then undoes all of this on unbind. bind
 * hands off to createUnbinder, and all lookups happen in the ActivityUnbinder constructor. Every
 * lookup is required, so a missing id makes binding throw rather than leave a null field. unbind
 * clears the activity fields first, then removes the listeners through the unbinder's own view
 * references, and last drops the target, so a second unbind throws.
 */
package com.zennovia.client.shopping.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.linearlistview.LinearListView;
import com.zennovia.client.R;

public class OrderActivity$$ViewBinder<T extends OrderActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return createUnbinder(finder, target, source);
  }

  /**
   * Binding is finished as soon as this returns, because the returned unbinder's constructor does
   * every lookup and listener setup.
   */
  public Unbinder createUnbinder(Finder finder, T target, Object source) {
    return new ActivityUnbinder<>(target, finder, source);
  }

  protected static class ActivityUnbinder<T extends OrderActivity> implements Unbinder {
    /**
     * Non-null from construction until unbind. The null check in unbind relies on this field.
     */
    protected T target;

    /**
     * These are separate references to the clickable views, because unbind nulls the target's
     * fields before removing the listeners. The logistics check view has no target field at all,
     * so this is its only reference.
     */
    private View contactCustomerView;
    private View refundView;
    private View titleBarBackView;
    private View titleBarRightView;
    private View logisticsCheckView;

    protected ActivityUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      // Each required lookup finds the view by id and casts it to the given class. The quoted text
      // names the field in the error raised when the view is missing or has the wrong type.
      target.orderCountDownTx = finder.findRequiredViewAsType(source, R.id.order_count_down_tx, "field 'orderCountDownTx'", TextView.class);
      target.orderAddressNameTx = finder.findRequiredViewAsType(source, R.id.order_address_name_tx, "field 'orderAddressNameTx'", TextView.class);
      target.orderAddressPhoneTx = finder.findRequiredViewAsType(source, R.id.order_address_phone_tx, "field 'orderAddressPhoneTx'", TextView.class);
      target.orderAddressTx = finder.findRequiredViewAsType(source, R.id.order_address_tx, "field 'orderAddressTx'", TextView.class);
      target.orderStatusTx = finder.findRequiredViewAsType(source, R.id.order_status_tx, "field 'orderStatusTx'", TextView.class);
      target.billProductList = finder.findRequiredViewAsType(source, R.id.bill_product_list, "field 'billProductList'", LinearListView.class);
      target.orderTotalPriceTx = finder.findRequiredViewAsType(source, R.id.order_total_price_tx, "field 'orderTotalPriceTx'", TextView.class);
      target.orderRemarkTx = finder.findRequiredViewAsType(source, R.id.order_remark_tx, "field 'orderRemarkTx'", TextView.class);
      target.orderRemarkView = finder.findRequiredViewAsType(source, R.id.order_remark_view, "field 'orderRemarkView'", LinearLayout.class);
      target.orderLogisticsNumberTx = finder.findRequiredViewAsType(source, R.id.order_logistics_number_tx, "field 'orderLogisticsNumberTx'", TextView.class);
      target.orderNumberTx = finder.findRequiredViewAsType(source, R.id.order_number_tx, "field 'orderNumberTx'", TextView.class);
      target.orderAddTimeTx = finder.findRequiredViewAsType(source, R.id.order_add_time_tx, "field 'orderAddTimeTx'", TextView.class);
      target.orderPayTimeTx = finder.findRequiredViewAsType(source, R.id.order_pay_time_tx, "field 'orderPayTimeTx'", TextView.class);
      target.orderSendTimeTx = finder.findRequiredViewAsType(source, R.id.order_send_time_tx, "field 'orderSendTimeTx'", TextView.class);
      target.orderLogisticView = finder.findRequiredViewAsType(source, R.id.order_logistics_view, "field 'orderLogisticView'", RelativeLayout.class);
      target.orderBillView = finder.findRequiredViewAsType(source, R.id.order_bill_view, "field 'orderBillView'", LinearLayout.class);
      target.orderAddTimeView = finder.findRequiredViewAsType(source, R.id.order_addTime_view, "field 'orderAddTimeView'", LinearLayout.class);
      // One local is reused for each clickable view so that the same instance goes into the target
      // field, the unbinder's reference and the listener setup.
      View view;
      view = finder.findRequiredView(source, R.id.order_contact_customer_tx, "field 'orderContactCustomerTx' and method 'onClick'");
      target.orderContactCustomerTx = finder.castView(view, R.id.order_contact_customer_tx, "field 'orderContactCustomerTx'");
      contactCustomerView = view;
      // The debouncing listener collapses rapid repeated taps into a single doClick. All five
      // listeners call the same target.onClick, which picks an action by view id.
      view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          // Uses the final constructor parameter, not this.target, so the call does not depend on
          // the field that unbind clears.
          target.onClick(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.order_refund_tx, "field 'orderRefundTx' and method 'onClick'");
      target.orderRefundTx = finder.castView(view, R.id.order_refund_tx, "field 'orderRefundTx'");
      refundView = view;
      view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.title_bar_back_view, "field 'titleBarBackView' and method 'onClick'");
      // Stored as a plain View, so no cast is needed for this field.
      target.titleBarBackView = view;
      titleBarBackView = view;
      view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
      target.titleBarTitleTx = finder.findRequiredViewAsType(source, R.id.title_bar_title_tx, "field 'titleBarTitleTx'", TextView.class);
      view = finder.findRequiredView(source, R.id.title_bar_right_tx, "field 'titleBarRightTx' and method 'onClick'");
      target.titleBarRightTx = finder.castView(view, R.id.title_bar_right_tx, "field 'titleBarRightTx'");
      titleBarRightView = view;
      view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
      target.titleBarLayout = finder.findRequiredViewAsType(source, R.id.title_bar_layout, "field 'titleBarLayout'", RelativeLayout.class);
      target.orderPayTimeView = finder.findRequiredViewAsType(source, R.id.order_pay_time_view, "field 'orderPayTimeView'", LinearLayout.class);
      target.orderSendTimeView = finder.findRequiredViewAsType(source, R.id.order_send_time_view, "field 'orderSendTimeView'", LinearLayout.class);
      // The divider is bound as a plain View because the activity only toggles its visibility.
      target.dividerView = finder.findRequiredView(source, R.id.order_divider, "field 'dividerView'");
      target.creditTextView = finder.findRequiredViewAsType(source, R.id.order_credit_price_tx, "field 'creditTextView'", TextView.class);
      target.billFreightPriceTx = finder.findRequiredViewAsType(source, R.id.bill_product_list_freight, "field 'billFreightPriceTx'", TextView.class);
      // This view is looked up only to attach a click listener. The activity has no field for it.
      view = finder.findRequiredView(source, R.id.order_logistics_check_textView, "method 'onClick'");
      logisticsCheckView = view;
      view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    }

    @Override
    public void unbind() {
      T target = this.target;
      // Guards against unbinding twice: the target is nulled at the end, so a repeat call reaches
      // this throw.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.orderCountDownTx = null;
      target.orderAddressNameTx = null;
      target.orderAddressPhoneTx = null;
      target.orderAddressTx = null;
      target.orderStatusTx = null;
      target.billProductList = null;
      target.orderTotalPriceTx = null;
      target.orderRemarkTx = null;
      target.orderRemarkView = null;
      target.orderLogisticsNumberTx = null;
      target.orderNumberTx = null;
      target.orderAddTimeTx = null;
      target.orderPayTimeTx = null;
      target.orderSendTimeTx = null;
      target.orderLogisticView = null;
      target.orderBillView = null;
      target.orderAddTimeView = null;
      target.orderContactCustomerTx = null;
      target.orderRefundTx = null;
      target.titleBarBackView = null;
      target.titleBarTitleTx = null;
      target.titleBarRightTx = null;
      target.titleBarLayout = null;
      target.orderPayTimeView = null;
      target.orderSendTimeView = null;
      target.dividerView = null;
      target.creditTextView = null;
      target.billFreightPriceTx = null;

      // The listeners are removed through the unbinder's own references, because the matching
      // target fields were nulled above.
      contactCustomerView.setOnClickListener(null);
      contactCustomerView = null;
      refundView.setOnClickListener(null);
      refundView = null;
      titleBarBackView.setOnClickListener(null);
      titleBarBackView = null;
      titleBarRightView.setOnClickListener(null);
      titleBarRightView = null;
      logisticsCheckView.setOnClickListener(null);
      logisticsCheckView = null;

      // Marks the bindings as cleared for the guard at the top.
      this.target = null;
    }
  }
}
