/*
 * Binds MyLivingActivity's back, shopping and order views to its fields and sends clicks on those
 * three views and on the address view to the activity's onClick(View). The nested unbinder looks
 * up each view in its constructor and gives each one a debouncing click listener. It keeps its own
 * reference to all four views, so unbind can remove their listeners after clearing the activity
 * fields.
 */
package com.zennovia.client.shopping.view;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zennovia.client.R;

public class MyLivingActivity$$ViewBinder<T extends MyLivingActivity> implements ViewBinder {

    @Override
    public Unbinder bind(Finder finder, Object target, Object source) {
        T activity = (T) target;
        return createUnbinder(finder, activity, source);
    }

    public Unbinder createUnbinder(final Finder finder, T activity, Object source) {
        return new MyLivingActivityUnbinder<T>(activity, finder, source);
    }

    protected static class MyLivingActivityUnbinder<T extends MyLivingActivity> implements Unbinder {

        protected T target;

        /**
         * One reference for each wired view; addressView has no activity field, so this is
         * unbind's only handle on it.
         */
        private View backView;
        private View shoppingView;
        private View livingOrderView;
        private View addressView;

        protected MyLivingActivityUnbinder(final T activity, Finder finder, Object source) {
            this.target = activity;

            // mBackView is declared as a plain View, so it is stored without a castView check.
            View view = finder.findRequiredView(source, R.id.activity_living_back_view, "field 'mBackView' and method 'onClick'");
            activity.mBackView = view;
            backView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    // Passing p0 through lets the activity's switch on the view id tell the four
                    // views apart.
                    activity.onClick(p0);
                }
            });
            // The view variable is reused for each lookup, and each listener receives the clicked
            // view as p0 instead of reading this variable.
            view = finder.findRequiredView(source, R.id.activity_living_shopping_view, "field 'mShoppingView' and method 'onClick'");
            activity.mShoppingView = (RelativeLayout) finder.castView(view, R.id.activity_living_shopping_view, "field 'mShoppingView'");
            shoppingView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    activity.onClick(p0);
                }
            });
            view = finder.findRequiredView(source, R.id.activity_living_order_view, "field 'mLivingOrderView' and method 'onClick'");
            activity.mLivingOrderView = (RelativeLayout) finder.castView(view, R.id.activity_living_order_view, "field 'mLivingOrderView'");
            livingOrderView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    activity.onClick(p0);
                }
            });
            // Only a click method is bound for this id, so no activity field receives the view.
            view = finder.findRequiredView(source, R.id.activity_living_address_view, "method 'onClick'");
            addressView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    activity.onClick(p0);
                }
            });
        }

        @Override
        public void unbind() {
            T activity = target;

            // The first unbind sets target to null, so a second call throws here.
            if (activity == null) throw new IllegalStateException("Bindings already cleared.");
            activity.mBackView = null;
            activity.mShoppingView = null;
            activity.mLivingOrderView = null;

            // Listeners are removed through the saved references, so the views no longer call into
            // the activity after unbinding.
            backView.setOnClickListener(null);
            backView = null;
            shoppingView.setOnClickListener(null);
            shoppingView = null;
            livingOrderView.setOnClickListener(null);
            livingOrderView = null;
            addressView.setOnClickListener(null);
            addressView = null;

            target = null;
        }

    }

}
