/*
 * Connects a BillActivity's view fields to the views of an inflated layout and routes the clicks
 * of four of those views to the activity's onClick. bind hands off to createUnbinder, and the
 * returned unbinder does every lookup in its constructor. It keeps the four clickable views so
 * that unbind can later detach their listeners and null every field. The unbinder holds the target
 * until unbind runs, and a second call to unbind throws, so each binding must be released exactly
 * once.
 */
package com.zennovia.client.shopping.view;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.linearlistview.LinearListView;
import com.zennovia.client.R;

/**
 * Generic over BillActivity subclasses, but it only touches the fields and the onClick method that
 * BillActivity itself declares.
 */
public class BillActivity$$ViewBinder<T extends BillActivity> implements ViewBinder<T> {
    @Override
    public Unbinder bind(final Finder finder, final T target, Object source) {
        return createUnbinder(finder, target, source);
    }

    /**
     * All binding work happens inside the unbinder's constructor, so building the unbinder is the
     * binding itself.
     */
    public Unbinder createUnbinder(Finder finder, T target, Object source) {
        return new BillActivity$$ViewBinder.BillActivityUnbinder<>(target, finder, source);
    }

    protected static class BillActivityUnbinder<T extends BillActivity> implements Unbinder {
        protected T target;
        /**
         * These are the views that received click listeners. They are kept here, not read back
         * from the target, so unbind can still clear their listeners after it has nulled the
         * target's fields.
         */
        private View viewAddress,viewAddressEmpty,viewBack,viewRight;

        protected BillActivityUnbinder(final T target, Finder finder, Object source) {
            this.target = target;
            // Each findRequiredViewAsType looks the id up in source and casts the view to the
            // given class. The description string names the field in the error raised when the
            // view is missing or has the wrong type, so a missing id fails here instead of leaving
            // a null field.
            target.billAddressNameTx = finder.findRequiredViewAsType(source, R.id.bill_address_name_tx, "field 'billAddressNameTx'", TextView.class);
            target.billAddressPhoneTx = finder.findRequiredViewAsType(source, R.id.bill_address_phone_tx, "field 'billAddressPhoneTx'", TextView.class);
            target.billAddressTx = finder.findRequiredViewAsType(source, R.id.bill_address_tx, "field 'billAddressTx'", TextView.class);
            target.billAddressEditImg = finder.findRequiredViewAsType(source, R.id.bill_address_edit_img, "field 'billAddressEditImg'", ImageView.class);
            target.billTotalPriceTx = finder.findRequiredViewAsType(source, R.id.bill_total_price_tx, "field 'billTotalPriceTx'", TextView.class);
            target.billRemarkEditEdit = finder.findRequiredViewAsType(source, R.id.bill_remark_edit_edit, "field 'billRemarkEditEdit'", EditText.class);
            target.billProductList = finder.findRequiredViewAsType(source, R.id.bill_product_list, "field 'billProductList'", LinearListView.class);
            // Clickable views are first found as a plain View and then cast separately for the
            // field, because that same View object also gets the listener and is saved for unbind.
            View view = finder.findRequiredView(source, R.id.bill_address_empty_view, "field 'billAddressEmptyView' and method 'onClick'");
            target.billAddressEmptyView = finder.castView(view, R.id.bill_address_empty_view, "field 'billAddressEmptyView'");
            viewAddressEmpty = view;
            // DebouncingOnClickListener suppresses repeated clicks in quick succession, so a
            // double tap cannot, for example, open the address screen twice.
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View doClickAction) {
                    target.onClick(doClickAction);
                }
            });
            view = finder.findRequiredView(source, R.id.bill_address_view, "field 'billAddressView' and method 'onClick'");
            target.billAddressView = finder.castView(view, R.id.bill_address_view, "field 'billAddressView'");
            viewAddress = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View doClickAction) {
                    target.onClick(doClickAction);
                }
            });
            view = finder.findRequiredView(source, R.id.title_bar_back_view, "field 'titleBarBackView' and method 'onClick'");
            // The field is typed as a plain View, so no cast is needed.
            target.titleBarBackView = view;
            viewBack = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View doClickAction) {
                    target.onClick(doClickAction);
                }
            });
            view = finder.findRequiredView(source, R.id.title_bar_right_tx, "field 'titleBarRightTx' and method 'onClick'");
            target.titleBarRightTx = finder.castView(view, R.id.title_bar_right_tx, "field 'titleBarRightTx'");
            viewRight = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View doClickAction) {
                    target.onClick(doClickAction);
                }
            });
            // The remaining fields are display-only and get no listener.
            target.titleBarLayout = finder.findRequiredViewAsType(source, R.id.title_bar_layout, "field 'titleBarLayout'", RelativeLayout.class);
            target.titleBarPriceTx = finder.findRequiredViewAsType(source, R.id.title_bar_price_tx, "field 'titleBarPriceTx'", TextView.class);
            target.billCreditTx = finder.findRequiredViewAsType(source, R.id.bill_credit_tx, "field 'billCreditTx'", TextView.class);
            target.billCreditPriceTx = finder.findRequiredViewAsType(source, R.id.bill_credit_price_tx, "field 'billCreditPriceTx'", TextView.class);
            target.billFreightPriceTx = finder.findRequiredViewAsType(source, R.id.bill_freight_textView, "field 'billFreightPriceTx'", TextView.class);
        }

        @Override
        public void unbind() {
            // A null target means unbind has already run on this unbinder.
            T target = this.target;
            if (target == null) throw new IllegalStateException("Bindings already cleared.");

            target.billAddressNameTx = null;
            target.billAddressPhoneTx = null;
            target.billAddressTx = null;
            target.billAddressEditImg = null;
            target.billTotalPriceTx = null;
            target.billRemarkEditEdit = null;
            target.billProductList = null;
            target.billAddressEmptyView = null;
            target.billAddressView = null;
            target.titleBarBackView = null;
            target.titleBarRightTx = null;
            target.titleBarLayout = null;
            target.titleBarPriceTx = null;
            target.billCreditTx = null;
            target.billCreditPriceTx = null;
            target.billFreightPriceTx = null;

            // The listeners are removed as well as dropped, because each one captures the target
            // and would otherwise keep the activity reachable from its views.
            viewAddressEmpty.setOnClickListener(null);
            viewAddressEmpty = null;
            viewAddress.setOnClickListener(null);
            viewAddress = null;
            viewBack.setOnClickListener(null);
            viewBack = null;
            viewRight.setOnClickListener(null);
            viewRight = null;

            // Clearing target last marks this unbinder as used, which is what makes a repeated
            // call throw above.
            this.target = null;
        }
    }
}
