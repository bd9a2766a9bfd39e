/*
 * Fills the three view fields of an otherImageViewHolder (avatar, name and picture of the
 * left-hand image row) from its item view by resource id, and clears them again. bind passes
 * straight to createUnbinder. Its unbinder does the lookups in its constructor and keeps the
 * holder for unbind.
 */
package com.zennovia.client.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zennovia.client.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class TimelineChatRoomMessageAdapter$otherImageViewHolder$$ViewBinder<T extends TimelineChatRoomMessageAdapter.otherImageViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return createUnbinder(finder, target, source);
  }

  public Unbinder createUnbinder(Finder finder, T target, Object source) {
    return new OtherImageViewHolderUnbinder<>(target, finder, source);
  }

  protected static class OtherImageViewHolderUnbinder<T extends TimelineChatRoomMessageAdapter.otherImageViewHolder> implements Unbinder {
    protected T target;

    protected OtherImageViewHolderUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      // The ids match the holder's @BindView annotations. The quoted names only label the failure
      // when a view is absent or has another type.
      target.mHeadImageView = finder.findRequiredViewAsType(source, R.id.adapter_chat_image_message_left_head_imageView, "field 'mHeadImageView'", CircleImageView.class);
      target.mNameTextView = finder.findRequiredViewAsType(source, R.id.adapter_chat_image_message_left_name_textView, "field 'mNameTextView'", TextView.class);
      target.coverImageView = finder.findRequiredViewAsType(source, R.id.adapter_chat_image_message_left_image_imageView, "field 'coverImageView'", ImageView.class);
    }

    @Override public void unbind() {
      T target = this.target;
      // target is nulled after clearing, so each binding can be undone once; a repeated call
      // throws.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.mHeadImageView = null;
      target.mNameTextView = null;
      target.coverImageView = null;

      this.target = null;
    }
  }
}
