/*
 * Binds a LogisticsInformationActivity's back view and web view from a source view and sends
 * clicks on the back view to the activity's onClick. The nested unbinder does the lookups and sets
 * the listener in its constructor. It also keeps the back view itself, so unbind can remove the
 * listener after the activity fields are set to null.
 */
package com.zennovia.client.shopping.view;

import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zennovia.client.R;

public class LogisticsInformationActivity$$ViewBinder<T extends LogisticsInformationActivity> implements ViewBinder {

    @Override
    public Unbinder bind(Finder finder, Object target, Object source) {
        T activity = (T) target;
        return createUnbinder(finder, activity, source);
    }

    public Unbinder createUnbinder(final Finder finder, T activity, Object source) {
        return new LogisticsActivityUnbinder<T>(activity, finder, source);
    }

    protected static class LogisticsActivityUnbinder<T extends LogisticsInformationActivity> implements Unbinder {

        protected T target;

        /**
         * Kept apart from activity.mBackView because unbind sets that field to null before it
         * removes the listener.
         */
        private View backView;

        protected LogisticsActivityUnbinder(final T activity, Finder finder, Object source) {
            this.target = activity;

            View view;
            view = finder.findRequiredView(source, R.id.activity_logistic_information_back_view, "field 'mBackView' and method 'onClick'");
            // castView checks that the found view is a RelativeLayout before it is stored in the
            // field.
            activity.mBackView = (RelativeLayout) finder.castView(view, R.id.activity_logistic_information_back_view, "field 'mBackView'");
            backView = view;
            // DebouncingOnClickListener drops clicks that arrive in quick succession, so a double
            // tap calls onClick once.
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    activity.onClick();
                }
            });
            activity.mContentWebView = finder.findRequiredViewAsType(source, R.id.activity_logistic_information_content_webView, "field 'mContentWebView'", WebView.class);
        }

        @Override
        public void unbind() {
            T activity = target;

            // The first unbind sets target to null, so calling unbind again throws here.
            if (activity == null) throw new IllegalStateException("Bindings already cleared.");
            activity.mBackView = null;
            activity.mContentWebView = null;

            // Removing the listener stops a later click from reaching an activity whose bindings
            // are cleared.
            backView.setOnClickListener(null);
            backView = null;

            target = null;
        }

    }
}
