/*
 * Binds the five views of a hot-topic row into HotTopicListAdapter.ViewHolder and clears them
 * again. bind casts the target and delegates to bindTarget, which creates a
 * HotTopicViewHolderBinding. Its constructor makes required, type-checked lookups by id against
 * the source, and unbind nulls the same fields and then its own reference.
 */
package com.zennovia.client.adapter;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zennovia.client.R;

public class HotTopicListAdapter$ViewHolder$$ViewBinder<T extends HotTopicListAdapter.ViewHolder> implements ViewBinder {
  @Override
  public Unbinder bind(Finder finder, Object target, Object source) {
    return bindTarget(finder, (T) (HotTopicListAdapter.ViewHolder) target, source);
  }

  public Unbinder bindTarget(Finder finder, T target, Object source) {
    return new HotTopicViewHolderBinding<>(target, finder, source);
  }

  protected static class HotTopicViewHolderBinding<T extends HotTopicListAdapter.ViewHolder> implements Unbinder {
    protected T target;

    protected HotTopicViewHolderBinding(T target, Finder finder, Object source) {
      this.target = target;

      target.mCoverImageView = finder.findRequiredViewAsType(source, R.id.adapter_hot_topic_cover_img, "field 'mCoverImageView'", ImageView.class);
      target.mNameTextView = finder.findRequiredViewAsType(source, R.id.adapter_hot_topic_name_textView, "field 'mNameTextView'", TextView.class);
      target.mAuthorNameAndCount = finder.findRequiredViewAsType(source, R.id.adapter_hot_topic_author_name_and_count_textView, "field 'mAuthorNameAndCount'", TextView.class);
      target.mTopicType = finder.findRequiredViewAsType(source, R.id.adapter_hot_topic_type, "field 'mTopicType'", ImageView.class);
      // mTopicView is checked as a RelativeLayout, so the layout must use that class or a subclass
      // for this id.
      target.mTopicView = finder.findRequiredViewAsType(source, R.id.adapter_hot_topic_view, "field 'mTopicView'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      // Because the first unbind nulled target, a second call throws.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.mCoverImageView = null;
      target.mNameTextView = null;
      target.mAuthorNameAndCount = null;
      target.mTopicType = null;
      target.mTopicView = null;

      this.target = null;
    }
  }
}
