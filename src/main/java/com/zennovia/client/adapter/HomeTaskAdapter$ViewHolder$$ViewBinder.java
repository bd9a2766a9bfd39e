/*
 * Binds the icon, description and name views of a HomeTaskAdapter.ViewHolder by ID and clears them
 * on unbind. bind goes through createUnbinder, and the ViewHolderUnbinder keeps the holder between
 * the lookups in its constructor and the nulling in unbind.
 */
package com.zennovia.client.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zennovia.client.R;

public class HomeTaskAdapter$ViewHolder$$ViewBinder<T extends HomeTaskAdapter.ViewHolder> implements ViewBinder<T> {

  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return createUnbinder(finder, target, source);
  }

  public Unbinder createUnbinder(Finder finder, T target, Object source) {
    return new ViewHolderUnbinder<>(target, finder, source);
  }

  protected static class ViewHolderUnbinder<T extends HomeTaskAdapter.ViewHolder> implements Unbinder {

    protected T target;

    protected ViewHolderUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      // Each view must exist and be of the stated class; otherwise the Finder reports the named
      // field.
      target.adapterHomeTaskIconImg = finder.findRequiredViewAsType(source, R.id.adapter_home_task_icon_img, "field 'adapterHomeTaskIconImg'", ImageView.class);
      target.adapterHomeTaskDescTx = finder.findRequiredViewAsType(source, R.id.adapter_home_task_desc_tx, "field 'adapterHomeTaskDescTx'", TextView.class);
      target.adapterHomeTaskNameTx = finder.findRequiredViewAsType(source, R.id.adapter_home_task_name_tx, "field 'adapterHomeTaskNameTx'", TextView.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      // A second unbind throws, because target is nulled at the end of the first.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.adapterHomeTaskIconImg = null;
      target.adapterHomeTaskDescTx = null;
      target.adapterHomeTaskNameTx = null;

      this.target = null;
    }
  }
}
