/*
 * Binds ChatRoomListActivity's annotated fields to views in the given source, and routes back-view
 * clicks through a debouncing listener to the activity's onClick. The binding object keeps the
 * target and the back view so that unbind can null the activity's fields and detach the click
 * listener. Calling unbind a second time throws IllegalStateException.
 */
package com.zennovia.client.ui.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zennovia.client.R;
import com.zennovia.client.view.LoadMoreRecyclerView;

public class ChatRoomListActivity$$ViewBinder<T extends ChatRoomListActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return createBinding(finder, target, source);
  }

  public Unbinder createBinding(final Finder finder, final T target, Object source) {
    // bind only delegates here, so a subclass can override createBinding to change how the binding
    // is built.
    return new ChatRoomListBinding<>(target, finder, source);
  }

  protected static class ChatRoomListBinding<T extends ChatRoomListActivity>
      implements Unbinder {
    protected T target;

    private View backView;

    protected ChatRoomListBinding(final T target, Finder finder, Object source) {
      this.target = target;

      // The description string names the field and method, and appears in the error thrown when
      // the id is missing from the layout.
      target.backView = finder.findRequiredView(source, R.id.title_bar_back_view, "field 'backView' and method 'onClick'");
      this.backView = target.backView;
      // DebouncingOnClickListener drops clicks that arrive in quick succession before reaching
      // target.onClick.
      backView.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
      target.titleTextView = finder.findRequiredViewAsType(source, R.id.title_bar_title_tx, "field 'titleTextView'", TextView.class);
      target.chatRoomRecyclerView = finder.findRequiredViewAsType(source, R.id.chat_room_recyclerView, "field 'chatRoomRecyclerView'", LoadMoreRecyclerView.class);
      target.chatRoomRefresh = finder.findRequiredViewAsType(source, R.id.chat_room_refresh, "field 'chatRoomRefresh'", SwipeRefreshLayout.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      // A null target marks the binding as already cleared, since the last step of unbind sets it.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.backView = null;
      target.titleTextView = null;
      target.chatRoomRecyclerView = null;
      target.chatRoomRefresh = null;

      // Detaching the listener stops the view from keeping a closure that refers to the target.
      backView.setOnClickListener(null);
      backView = null;

      this.target = null;
    }
  }
}
