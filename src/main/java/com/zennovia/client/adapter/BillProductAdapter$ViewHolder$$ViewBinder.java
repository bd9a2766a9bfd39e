/*
 * Binds the nine widgets of a BillProductAdapter.ViewHolder from a row view and releases them
 * again. bind casts the target and hands it to createUnbinder, whose ViewHolderUnbinder
 * constructor does every lookup at once, so the holder's fields are filled as soon as bind
 * returns. unbind later nulls the same fields. The unbinder's only state is the target, and each
 * unbinder supports a single unbind call.
 */
package com.zennovia.client.adapter;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zennovia.client.R;

public class BillProductAdapter$ViewHolder$$ViewBinder<T extends BillProductAdapter.ViewHolder>
        implements ViewBinder {

    @Override
    public Unbinder bind(Finder finder, Object target, Object source) {
        // The cast is unchecked; T erases to BillProductAdapter.ViewHolder, so a target of any
        // other class fails here with ClassCastException.
        return createUnbinder(finder, (T) target, source);
    }

    public Unbinder createUnbinder(Finder finder, T target, Object source) {
        return new ViewHolderUnbinder<>(target, finder, source);
    }

    protected static class ViewHolderUnbinder<T extends BillProductAdapter.ViewHolder>
            implements Unbinder {
        protected T target;

        protected ViewHolderUnbinder(T target, Finder finder, Object source) {
            this.target = target;

            // Each lookup is required: if an id is absent from source, findRequiredViewAsType
            // throws and the quoted field name appears in the message, so the row layout must
            // contain all nine ids.
            target.adapterBillProductImg = finder.findRequiredViewAsType(source, R.id.adapter_bill_product_img,
                    "field 'adapterBillProductImg'", ImageView.class);
            target.adapterBillProductNameTx = finder.findRequiredViewAsType(source, R.id.adapter_bill_product_name_tx,
                    "field 'adapterBillProductNameTx'", TextView.class);
            target.adapterBillProductStyleTx = finder.findRequiredViewAsType(source, R.id.adapter_bill_product_style_tx,
                    "field 'adapterBillProductStyleTx'", TextView.class);
            target.adapterBillPriceTx = finder.findRequiredViewAsType(source, R.id.adapter_bill_price_tx,
                    "field 'adapterBillPriceTx'", TextView.class);
            target.adapterBillProductCountTx = finder.findRequiredViewAsType(source, R.id.adapter_bill_product_count_tx,
                    "field 'adapterBillProductCountTx'", TextView.class);
            target.adapterBillProductCreditDescTx = finder.findRequiredViewAsType(source,
                    R.id.adapter_bill_product_credit_desc_tx, "field 'adapterBillProductCreditDescTx'", TextView.class);
            target.adapterBillProductCreditStatusTx = finder.findRequiredViewAsType(source,
                    R.id.adapter_bill_product_credit_status_tx, "field 'adapterBillProductCreditStatusTx'",
                    TextView.class);
            target.adapterBillProductCreditSelectImg = finder.findRequiredViewAsType(source,
                    R.id.adapter_bill_product_credit_select_img, "field 'adapterBillProductCreditSelectImg'",
                    ImageView.class);
            target.adapterBillProductCreditLayout = finder.findRequiredViewAsType(source,
                    R.id.adapter_bill_product_credit_layout, "field 'adapterBillProductCreditLayout'",
                    RelativeLayout.class);
        }

        @Override
        public void unbind() {
            // Copying to a local and checking it makes a second unbind throw IllegalStateException
            // instead of repeating the work; the field is cleared only after all nine views are
            // released.
            T target = this.target;
            if (target == null) throw new IllegalStateException("Bindings already cleared.");

            target.adapterBillProductImg = null;
            target.adapterBillProductNameTx = null;
            target.adapterBillProductStyleTx = null;
            target.adapterBillPriceTx = null;
            target.adapterBillProductCountTx = null;
            target.adapterBillProductCreditDescTx = null;
            target.adapterBillProductCreditStatusTx = null;
            target.adapterBillProductCreditSelectImg = null;
            target.adapterBillProductCreditLayout = null;

            this.target = null;
        }
    }
}
