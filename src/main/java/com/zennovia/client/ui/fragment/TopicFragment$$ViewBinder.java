/*
 * Binds three view fields of a TopicFragment and later clears them. bind delegates to
 * createUnbinder, whose ViewHolderUnbinder constructor finds each view in the source by resource
 * id, checks it against the expected class and assigns it to the target. unbind nulls those same
 * fields and the unbinder's own target reference.
 */
package com.zennovia.client.ui.fragment;

import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zennovia.client.R;
import com.zennovia.client.view.CustomSwipeToRefresh;
import com.zennovia.client.view.LoadMoreListView;

public class TopicFragment$$ViewBinder<T extends TopicFragment> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        return createUnbinder(finder, target, source);
    }

    /**
     * Kept separate from bind so that a subclass can return a different unbinder.
     */
    public Unbinder createUnbinder(Finder finder, T target, Object source) {
        return new ViewHolderUnbinder<>(target, finder, source);
    }

    protected static class ViewHolderUnbinder<T extends TopicFragment> implements Unbinder {
        protected T target;

        protected ViewHolderUnbinder(T target, Finder finder, Object source) {
            this.target = target;
            // Each lookup is required, so the fragment layout must contain all three ids with
            // matching view types.
            target.mNewTopicList = finder.findRequiredViewAsType(source, R.id.fragment_topic_new_list, "field 'mNewTopicList'", LoadMoreListView.class);
            target.mTopicRefresh = finder.findRequiredViewAsType(source, R.id.fragment_topic_refresh, "field 'mTopicRefresh'", CustomSwipeToRefresh.class);
            target.mToTop = finder.findRequiredViewAsType(source, R.id.fragment_topic_top_img, "field 'mToTop'", ImageView.class);
        }

        @Override
        public void unbind() {
            T target = this.target;
            // A second call finds target already null and throws, so each unbinder can be cleared
            // only once.
            if (target == null) {
                throw new IllegalStateException("Bindings already cleared.");
            }
            target.mNewTopicList = null;
            target.mTopicRefresh = null;
            target.mToTop = null;
            this.target = null;
        }
    }
}
