/*
 * Binds and clears the avatar field of FeedLikeRecycleAdapter.ViewHolder through ButterKnife's
 * Finder. bind returns an UnbinderImpl whose constructor finds the view with id
 * adapter_feed_like_img and assigns it to the target. unbind nulls that field and then drops the
 * target.
 */
package com.zennovia.client.adapter;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zennovia.client.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class FeedLikeRecycleAdapter$ViewHolder$$ViewBinder<T extends FeedLikeRecycleAdapter.ViewHolder> implements ViewBinder<T> {
    @Override // butterknife.internal.ViewBinder
    public Unbinder bind(Finder finder, T t, Object source) {
        return new UnbinderImpl(t, finder, source);
    }

    protected static class UnbinderImpl<T extends FeedLikeRecycleAdapter.ViewHolder> implements Unbinder {
        protected T target;

        protected UnbinderImpl(T target, Finder finder, Object source) {
            this.target = target;
            // The description string names the field for ButterKnife's error message when the view
            // is missing or has another type.
            target.avatarImageView = finder.findRequiredViewAsType(source, R.id.adapter_feed_like_img, "field 'avatarImageView'", CircleImageView.class);
        }

        @Override // butterknife.Unbinder
        public void unbind() {
            // target is cleared on the first unbind, so a second call throws instead of silently
            // doing nothing.
            if (this.target == null) {
                throw new IllegalStateException("Bindings already cleared.");
            }
            this.target.avatarImageView = null;
            this.target = null;
        }
    }
}
