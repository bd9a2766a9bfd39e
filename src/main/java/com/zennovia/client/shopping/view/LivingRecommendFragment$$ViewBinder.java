/*
 * Binds the swipe layout and web view of a LivingRecommendFragment to its fields by looking them
 * up in a source view through a Finder, and returns an Unbinder that clears them later. bind casts
 * the target and hands it to createUnbinder, whose nested class does the lookups in its
 * constructor.
 */
package com.zennovia.client.shopping.view;

import android.support.v4.widget.SwipeRefreshLayout;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zennovia.client.R;

public class LivingRecommendFragment$$ViewBinder<T extends LivingRecommendFragment> implements ViewBinder {

    @Override
    public Unbinder bind(Finder finder, Object target, Object source) {
        // The unchecked cast relies on the caller passing a LivingRecommendFragment as target.
        T fragment = (T) target;
        return createUnbinder(finder, fragment, source);
    }

    public Unbinder createUnbinder(final Finder finder, T fragment, Object source) {
        return new LivingFragmentUnbinder<T>(fragment, finder, source);
    }

    protected static class LivingFragmentUnbinder<T extends LivingRecommendFragment> implements Unbinder {

        protected T target;

        protected LivingFragmentUnbinder(T target, Finder finder, Object source) {
            this.target = target;
            // The quoted text names the field in the library's error message when the id is
            // missing or the view has another type.
            target.fragmentLivingSwipeLayout = finder.findRequiredViewAsType(source, R
                    .id.fragment_living_swipe_layout, "field 'fragmentLivingSwipeLayout'", SwipeRefreshLayout.class);
            target.mContentWebView = finder.findRequiredViewAsType(source, R.id
                    .fragment_living_content_webView, "field 'mContentWebView'", WebView.class);
        }

        @Override
        public void unbind() {
            T target = this.target;

            // The first unbind sets target to null, so a second call throws here.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            target.fragmentLivingSwipeLayout = null;
            target.mContentWebView = null;

            this.target = null;
        }
    }

}
