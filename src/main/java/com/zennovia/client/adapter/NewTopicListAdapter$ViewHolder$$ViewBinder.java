/*
 * Binds the six view fields of NewTopicListAdapter.ViewHolder to views found in a row layout, and
 * clears them again. bind hands the finder, holder and source to an InnerUnbinder. Its constructor
 * does every lookup and keeps the holder, so unbind can later null the same six fields. The holder
 * reaches this through its own ButterKnife.bind call.
 */
package com.zennovia.client.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zennovia.client.R;

public class NewTopicListAdapter$ViewHolder$$ViewBinder<T extends NewTopicListAdapter.ViewHolder>
        implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        // Binding happens entirely inside the unbinder's constructor, so the returned object is
        // already bound.
        return new NewTopicListAdapter$ViewHolder$$ViewBinder.InnerUnbinder<>(target, finder, source);
    }

    protected static class InnerUnbinder<T extends NewTopicListAdapter.ViewHolder> implements
            Unbinder {
        protected T target;

        protected InnerUnbinder(T target, Finder finder, Object source) {
            this.target = target;

            // A required lookup whose id is absent from source stops binding with an exception
            // that names the quoted field.
            target.mCoverImg = finder.findRequiredViewAsType(source, R.id.adapter_new_topic_list_cover_img,
                    "field 'mCoverImg'", ImageView.class);
            target.mTopicTagImageView = finder.findRequiredViewAsType(source,
                    R.id.adapter_new_topic_list_topic_tag_imageView, "field 'mTopicTagImageView'",
                    ImageView.class);
            target.mVoteTagImageView = finder.findRequiredViewAsType(source,
                    R.id.adapter_new_topic_list_vote_tag_imageView, "field 'mVoteTagImageView'", ImageView.class);
            target.mTitleTextView = finder.findRequiredViewAsType(source,
                    R.id.adapter_new_topic_list_title_textView, "field 'mTitleTextView'", TextView.class);
            target.mNameAndJoinTextView = finder.findRequiredViewAsType(source,
                    R.id.adapter_new_topic_list_name_and_join_textView, "field 'mNameAndJoinTextView'", TextView.class);
            // The row container is kept as a plain View with no type check, since the adapter only
            // sets a click listener on it.
            target.topicView = finder.findRequiredView(source, R.id.adapter_new_topic_layout,
                    "field 'topicView'");
        }

        @Override
        public void unbind() {
            T target = this.target;
            // A null target means unbind already ran, so a second call throws rather than passing
            // silently.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");

            target.mCoverImg = null;
            target.mTopicTagImageView = null;
            target.mVoteTagImageView = null;
            target.mTitleTextView = null;
            target.mNameAndJoinTextView = null;
            target.topicView = null;

            this.target = null;
        }
    }

}
