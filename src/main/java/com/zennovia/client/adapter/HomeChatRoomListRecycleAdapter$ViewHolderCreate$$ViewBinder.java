/*
 * Binds the single clickable view of the create-room row into ViewHolderCreate.createRoomView and
 * clears it on unbind, using the same one-shot pattern as the chat-room row binder.
 */
package com.zennovia.client.adapter;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zennovia.client.R;

public class HomeChatRoomListRecycleAdapter$ViewHolderCreate$$ViewBinder<T extends HomeChatRoomListRecycleAdapter.ViewHolderCreate> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    return new ViewHolderCreateUnbinder<>(target, finder, source);
  }

  protected static class ViewHolderCreateUnbinder<T extends HomeChatRoomListRecycleAdapter.ViewHolderCreate> implements Unbinder {
    protected T target;

    protected ViewHolderCreateUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      // This is a required lookup without a type check, since the field is a plain View.
      target.createRoomView = finder.findRequiredView(source, R.id.adapter_create_home_chat_room_view, "field 'createRoomView'");
    }

    @Override public void unbind() {
      T target = this.target;
      // Calling unbind twice throws, because the first call nulls the target.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.createRoomView = null;

      this.target = null;
    }
  }
}
