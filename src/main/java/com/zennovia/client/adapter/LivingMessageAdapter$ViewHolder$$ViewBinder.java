/*
 * Looks up a chat message row's round head image, name text, message text and root view by id and
 * stores them on a LivingMessageAdapter.ViewHolder. unbind clears them again. The lookups run in
 * the unbinder's constructor, reached through bind and createUnbinder, so the holder is filled by
 * the time bind returns.
 */
package com.zennovia.client.adapter;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zennovia.client.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class LivingMessageAdapter$ViewHolder$$ViewBinder<T extends LivingMessageAdapter.ViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return createUnbinder(finder, target, source);
  }

  public Unbinder createUnbinder(Finder finder, T target, Object source) {
    return new MessageHolderUnbinder<>(target, finder, source);
  }

  protected static class MessageHolderUnbinder<T extends LivingMessageAdapter.ViewHolder> implements Unbinder {
    protected T target;

    protected MessageHolderUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      target.mHeadImageView = finder.findRequiredViewAsType(source, R.id.adapter_living_message_head_imageView, "field 'mHeadImageView'", CircleImageView.class);
      target.mNameTextView = finder.findRequiredViewAsType(source, R.id.adapter_living_message_name_textView, "field 'mNameTextView'", TextView.class);
      // The field contentTextView is bound to the view with the message text id.
      target.contentTextView = finder.findRequiredViewAsType(source, R.id.adapter_living_message_message_textView, "field 'contentTextView'", TextView.class);
      // rootView is fetched as a plain View, so its widget class is not checked.
      target.rootView = finder.findRequiredView(source, R.id.adapter_living_message_root_view, "field 'rootView'");
    }

    @Override
    public void unbind() {
      T target = this.target;
      // A repeated unbind throws because the holder was already released.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.mHeadImageView = null;
      target.mNameTextView = null;
      target.contentTextView = null;
      target.rootView = null;

      this.target = null;
    }
  }
}
