/*
 * Binds the product-standard dialog's view fields and click handlers from a view source, and later
 * clears them. bind delegates to createUnbinder, whose ViewUnbinder constructor looks up each
 * required view through the Finder, stores it on the target's fields, and attaches debounced click
 * listeners that all route to the target's single onClick. The unbinder keeps its own references
 * to the four clickable views, so unbind can still detach their listeners after the target's
 * fields are nulled. A null target reference marks an unbinder that has already been used.
 */
package com.zennovia.client.ui.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.linearlistview.LinearListView;
import com.zennovia.client.R;

public class SelectProductStandardDialog$$ViewBinder<T extends SelectProductStandardDialog> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        return createUnbinder(finder, target, source);
    }

    /**
     * Public and non-final, so a subclass can override it to return a different Unbinder for the
     * same target and source.
     */
    public Unbinder createUnbinder(Finder finder, T target, Object source) {
        return new ViewUnbinder<>(target, finder, source);
    }

    protected static class ViewUnbinder<T extends SelectProductStandardDialog> extends Object implements Unbinder {
        protected T target;

        /**
         * These hold the add, reduce, confirm and close views. The target's fields are nulled
         * first in unbind, so these copies are what still reach the views to remove their
         * listeners.
         */
        private View addView;
        private View reduceView;
        private View sureView;
        private View closeView;
        protected ViewUnbinder(final T target, Finder finder, Object source) {
            this.target = target;

            // If the view is missing or is of another type, each findRequiredViewAsType call
            // throws an exception naming the quoted field. A layout without any one of these ids
            // therefore stops the dialog from being built.
            target.mPictureImageView = finder.findRequiredViewAsType(source, R.id.dialog_select_product_standard_picture_imageView, "field 'mPictureImageView'", ImageView.class);
            target.mPriceTextView = finder.findRequiredViewAsType(source, R.id.dialog_select_product_standard_price_TextView, "field 'mPriceTextView'", TextView.class);
            target.mStockTextView = finder.findRequiredViewAsType(source, R.id.dialog_select_product_standard_stock_TextView, "field 'mStockTextView'", TextView.class);
            target.mSelectionListView = finder.findRequiredViewAsType(source, R.id.dialog_select_product_standard_selection_listView, "field 'mSelectionListView'", LinearListView.class);
            View view;
            // For clickable views, lookup and cast are separate steps. The same found view is cast
            // into the target field, kept locally for unbind, and given the click listener.
            view = finder.findRequiredView(source, R.id.dialog_select_product_standard_add_textView, "field 'mAddTextView' and method 'onClick'");
            target.mAddTextView = finder.castView(view, R.id.dialog_select_product_standard_add_textView, "field 'mAddTextView'");
            addView = view;
            // DebouncingOnClickListener ignores repeated clicks that land before the first one's
            // handling has cleared, so a quick double tap on add is taken once.
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.onClick(p0);
                }
            });
            target.mCountTextView = finder.findRequiredViewAsType(source, R.id.dialog_select_product_standard_count_textView, "field 'mCountTextView'", TextView.class);
            view = finder.findRequiredView(source, R.id.dialog_select_product_standard_reduce_textView, "field 'mReduceTextView' and method 'onClick'");
            target.mReduceTextView = finder.castView(view, R.id.dialog_select_product_standard_reduce_textView, "field 'mReduceTextView'");
            reduceView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.onClick(p0);
                }
            });
            view = finder.findRequiredView(source, R.id.dialog_select_product_standard_sure_textView, "field 'mSureTextView' and method 'onClick'");
            target.mSureTextView = finder.castView(view, R.id.dialog_select_product_standard_sure_textView, "field 'mSureTextView'");
            sureView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.onClick(p0);
                }
            });
            view = finder.findRequiredView(source, R.id.dialog_select_product_standard_close_imageView, "field 'mCloseImageView' and method 'onClick'");
            // The close view goes into a plain View field, so no cast step is needed here.
            target.mCloseImageView = view;
            closeView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.onClick(p0);
                }
            });
            target.dialogSelectProductStandardCreditTx = finder.findRequiredViewAsType(source, R.id.dialog_select_product_standard_credit_tx, "field 'dialogSelectProductStandardCreditTx'", TextView.class);
        }

        @Override public void unbind() {
            T target = this.target;
            // A second unbind finds the target null and throws, so each unbinder can be used once.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");

            target.mPictureImageView = null;
            target.mPriceTextView = null;
            target.mStockTextView = null;
            target.mSelectionListView = null;
            target.mAddTextView = null;
            target.mCountTextView = null;
            target.mReduceTextView = null;
            target.mSureTextView = null;
            target.mCloseImageView = null;
            target.dialogSelectProductStandardCreditTx = null;

            // Listeners are removed as well as references, so the views no longer hold the
            // anonymous listeners, which capture the target dialog.
            addView.setOnClickListener(null);
            addView = null;
            reduceView.setOnClickListener(null);
            reduceView = null;
            sureView.setOnClickListener(null);
            sureView = null;
            closeView.setOnClickListener(null);
            closeView = null;

            this.target = null;
        }
    }
}
