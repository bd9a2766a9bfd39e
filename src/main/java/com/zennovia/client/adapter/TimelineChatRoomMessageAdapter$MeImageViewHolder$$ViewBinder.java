/*
 * Fills the three view fields of a MeImageViewHolder (avatar, name and picture of the right-hand
 * image row) from its item view by resource id, and clears them again. bind passes straight to
 * createUnbinder. Its unbinder does every lookup in its constructor and keeps the holder, so that
 * unbind can null the same fields later.
 */
package com.zennovia.client.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zennovia.client.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class TimelineChatRoomMessageAdapter$MeImageViewHolder$$ViewBinder<T extends TimelineChatRoomMessageAdapter.MeImageViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return createUnbinder(finder, target, source);
  }

  public Unbinder createUnbinder(Finder finder, T target, Object source) {
    return new MeImageViewHolderUnbinder<>(target, finder, source);
  }

  protected static class MeImageViewHolderUnbinder<T extends TimelineChatRoomMessageAdapter.MeImageViewHolder> implements Unbinder {
    protected T target;

    protected MeImageViewHolderUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      target.mHeadImageView = finder.findRequiredViewAsType(source, R.id.adapter_chat_image_message_right_head_imageView, "field 'mHeadImageView'", CircleImageView.class);
      target.mNameTextView = finder.findRequiredViewAsType(source, R.id.adapter_chat_image_message_right_name_textView, "field 'mNameTextView'", TextView.class);
      target.coverImageView = finder.findRequiredViewAsType(source, R.id.adapter_chat_image_message_right_image_imageView, "field 'coverImageView'", ImageView.class);
    }

    @Override public void unbind() {
      T target = this.target;
      // A second unbind finds target already null and throws, so each binding can be cleared only
      // once.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.mHeadImageView = null;
      target.mNameTextView = null;
      target.coverImageView = null;

      this.target = null;
    }
  }
}
