/*
 * Fills the five view fields of a MeTextViewHolder (the right-hand text row) from its item view by
 * resource id, and clears them again. bind passes straight to createUnbinder. Its unbinder
 * performs all lookups in its constructor and keeps the holder, so that unbind can null exactly
 * those fields.
 */
package com.zennovia.client.adapter;

import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zennovia.client.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class TimelineChatRoomMessageAdapter$MeTextViewHolder$$ViewBinder<T extends TimelineChatRoomMessageAdapter.MeTextViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return createUnbinder(finder, target, source);
  }

  public Unbinder createUnbinder(Finder finder, T target, Object source) {
    return new MeTextViewHolderUnbinder<>(target, finder, source);
  }

  protected static class MeTextViewHolderUnbinder<T extends TimelineChatRoomMessageAdapter.MeTextViewHolder> implements Unbinder {
    protected T target;

    protected MeTextViewHolderUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      // The ids match the holder's @BindView annotations. The quoted field names only label the
      // failure when a view is missing or has the wrong type.
      target.mHeadImageView = finder.findRequiredViewAsType(source, R.id.adapter_chat_message_right_head_imageView, "field 'mHeadImageView'", CircleImageView.class);
      target.mNameTextView = finder.findRequiredViewAsType(source, R.id.adapter_chat_message_right_name_textView, "field 'mNameTextView'", TextView.class);
      target.contentTextView = finder.findRequiredViewAsType(source, R.id.adapter_chat_message_right_message_textView, "field 'contentTextView'", TextView.class);
      // rootView is declared as a plain View, so it is looked up without a type check. contentView
      // is checked as a RelativeLayout.
      target.rootView = finder.findRequiredView(source, R.id.adapter_chat_message_right_root_view, "field 'rootView'");
      target.contentView = finder.findRequiredViewAsType(source, R.id.adapter_chat_message_right_item_view, "field 'contentView'", RelativeLayout.class);
    }

    @Override public void unbind() {
      T target = this.target;
      // target is nulled at the end of unbind, so a repeated call throws instead of clearing the
      // fields twice.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.mHeadImageView = null;
      target.mNameTextView = null;
      target.contentTextView = null;
      target.rootView = null;
      target.contentView = null;

      this.target = null;
    }
  }
}
