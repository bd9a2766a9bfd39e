/*
 * Fills the five view fields of a product-row ViewHolder with views found by id in a source, and
 * nulls them on unbind. bind hands off to bindViews, whose unbinder performs every lookup in its
 * constructor and then holds the holder. unbind clears the fields and drops that reference, and a
 * second unbind throws IllegalStateException.
 */
package com.zennovia.client.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zennovia.client.R;

public class OrderProductListAdapter$ViewHolder$$ViewBinder<T extends OrderProductListAdapter.ViewHolder> implements ViewBinder<T> {

    @Override
    public Unbinder bind(Finder finder, T target, Object object) {
        return bindViews(finder, target, object);
    }

    public Unbinder bindViews(Finder finder, T target, Object source) {
        return new ProductViewHolderUnbinder<>(target, finder, source);
    }

    protected static class ProductViewHolderUnbinder<T extends OrderProductListAdapter.ViewHolder> implements Unbinder {

        protected T holder;

        /**
         * All five lookups are required and typed; the quoted text names the field in the error
         * raised when a view is missing or has the wrong type.
         */
        protected ProductViewHolderUnbinder(T target, Finder finder, Object source) {
            this.holder = target;
            target.mProductImageView = finder.findRequiredViewAsType(source, R.id.adapter_order_product_img, "field 'mProductImageView'", ImageView.class);
            target.mProductNameTextView = finder.findRequiredViewAsType(source, R.id.adapter_order_product_name_tx, "field 'mProductNameTextView'", TextView.class);
            target.mStyleTextView = finder.findRequiredViewAsType(source, R.id.adapter_order_product_style_tx, "field 'mStyleTextView'", TextView.class);
            target.mPriceTextView = finder.findRequiredViewAsType(source, R.id.adapter_order_product_price_tx, "field 'mPriceTextView'", TextView.class);
            target.mCountTextView = finder.findRequiredViewAsType(source, R.id.adapter_order_product_count_tx, "field 'mCountTextView'", TextView.class);
        }

        @Override
        public void unbind() {
            T target = this.holder;
            // A null holder is the only record that unbind has already run.
            if(target == null) {
                throw new IllegalStateException("Bindings already cleared.");
            } else {
                target.mProductImageView = null;
                target.mProductNameTextView = null;
                target.mStyleTextView = null;
                target.mPriceTextView = null;
                target.mCountTextView = null;
                // Dropping the holder last makes the next unbind hit the check above.
                this.holder = null;
            }
        }
    }
}
