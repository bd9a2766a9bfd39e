/*
 * Fills the five view fields of an order-row ViewHolder with views looked up by id in a source,
 * and clears them again on unbind. bind hands straight to bindViews, whose unbinder does every
 * lookup in its constructor and then keeps the holder; that reference also records whether unbind
 * has run, so unbinding twice throws IllegalStateException.
 */
package com.zennovia.client.adapter;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.linearlistview.LinearListView;
import com.zennovia.client.R;

public class OrderListAdapter$ViewHolder$$ViewBinder<T extends OrderListAdapter.ViewHolder> implements ViewBinder<T> {

    @Override
    public Unbinder bind(Finder finder, T target, Object object) {
        return bindViews(finder, target, object);
    }

    /**
     * Binding happens while the unbinder is being built, so the returned object both carries out
     * the lookups and is the only way to undo them.
     */
    public Unbinder bindViews(Finder finder, T target, Object source) {
        return new ViewHolderUnbinder<>(target, finder, source);
    }

    protected static class ViewHolderUnbinder<T extends OrderListAdapter.ViewHolder> implements Unbinder {

        protected T holder;

        /**
         * Each lookup is required, and the quoted field name labels the error raised when a view
         * with that id is absent or has the wrong type.
         */
        protected ViewHolderUnbinder(T target, Finder finder, Object source) {
            this.holder = target;
            target.mStatusTextView = finder.findRequiredViewAsType(source, R.id.adapter_order_list_status_textView, "field 'mStatusTextView'", TextView.class);
            target.mContentListView = finder.findRequiredViewAsType(source, R.id.adapter_order_list_content_listView, "field 'mContentListView'", LinearListView.class);
            target.mPayTextView = finder.findRequiredViewAsType(source, R.id.adapter_order_list_pay_textView, "field 'mPayTextView'", TextView.class);
            target.mTimelineTextView = finder.findRequiredViewAsType(source, R.id.adapter_order_list_timeline_textView, "field 'mTimelineTextView'", TextView.class);
            // The click target is kept as a plain View, so no type is checked for it.
            target.mClickView = finder.findRequiredView(source, R.id.adapter_order_list, "field 'mClickView'");
        }

        @Override
        public void unbind() {
            T target = this.holder;
            if(target == null) {
                throw new IllegalStateException("Bindings already cleared.");
            } else {
                target.mStatusTextView = null;
                target.mContentListView = null;
                target.mPayTextView = null;
                target.mTimelineTextView = null;
                target.mClickView = null;
                // Dropping the holder last is what makes a second unbind hit the null check above.
                this.holder = null;
            }
        }
    }
}
