/*
 * Binds the five views of a hot-channel tag row onto a HotChannelAdapter.TagHolder and releases
 * them on unbind: cover image, name text, count text, the clickable root and the more image. bind
 * returns the unbinder from createUnbinder. That unbinder's constructor performs every lookup, so
 * the holder is complete before bind returns.
 */
package com.zennovia.client.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zennovia.client.R;

public class HotChannelAdapter$TagHolder$$ViewBinder<T extends HotChannelAdapter.TagHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return createUnbinder(finder, target, source);
  }

  public Unbinder createUnbinder(Finder finder, T target, Object source) {
    return new TagHolderUnbinder<>(target, finder, source);
  }

  protected static class TagHolderUnbinder<T extends HotChannelAdapter.TagHolder> implements Unbinder {
    protected T target;

    protected TagHolderUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      // Each typed lookup fails if the id is missing or the view is not of the given class. The
      // quoted text names the field in that failure.
      target.coverImageView = finder.findRequiredViewAsType(source, R.id.adapter_hot_channel_cover_img, "field 'coverImageView'", ImageView.class);
      target.nameTextView = finder.findRequiredViewAsType(source, R.id.adapter_hot_channel_name_tx, "field 'nameTextView'", TextView.class);
      target.countTextView = finder.findRequiredViewAsType(source, R.id.adapter_hot_channel_count_tx, "field 'countTextView'", TextView.class);
      // rootView is looked up without a class, so any widget with this id is accepted.
      target.rootView = finder.findRequiredView(source, R.id.adapter_hot_channel, "field 'rootView'");
      target.moreImageView = finder.findRequiredViewAsType(source, R.id.adapter_hot_channel_more_imageView, "field 'moreImageView'", ImageView.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      // The holder reference is dropped on the first unbind, so a repeated call finds null and
      // throws.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.coverImageView = null;
      target.nameTextView = null;
      target.countTextView = null;
      target.rootView = null;
      target.moreImageView = null;

      this.target = null;
    }
  }
}
