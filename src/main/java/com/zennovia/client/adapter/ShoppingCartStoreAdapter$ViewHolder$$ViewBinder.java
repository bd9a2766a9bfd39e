/*
 * Binds the single LinearListView field of a store row holder by resource id and clears it on
 * unbind. The unbinder keeps the target between the two calls.
 */
package com.zennovia.client.adapter;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.linearlistview.LinearListView;
import com.zennovia.client.R;

public class ShoppingCartStoreAdapter$ViewHolder$$ViewBinder<T extends ShoppingCartStoreAdapter.ViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    return createUnbinder(finder, target, source);
  }

  public Unbinder createUnbinder(Finder finder,  T target, Object source) {
    return new StoreViewHolderUnbinder<>(target, finder, source);
  }

  protected static class StoreViewHolderUnbinder<T extends ShoppingCartStoreAdapter.ViewHolder> implements Unbinder {
    protected T target;

    protected StoreViewHolderUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      // Required lookup cast to LinearListView; it throws if the id is absent.
      target.mContentListView = finder.findRequiredViewAsType(source, R.id.adapter_store_list_content_listView, "field 'mContentListView'", LinearListView.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      // Each binding can be unbound once; a repeat call throws.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.mContentListView = null;

      this.target = null;
    }
  }
}
