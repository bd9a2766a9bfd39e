/*
 * ButterKnife view binder for CartEditDialog. bind looks up the edit and delete views in source,
 * stores them in the dialog's fields and routes their clicks to the dialog's onClick. The unbinder
 * keeps its own references to both views so that unbind can detach their listeners after clearing
 * the dialog's fields.
 */
package com.zennovia.client.ui.dialog;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zennovia.client.R;

public class CartEditDialog$$ViewBinder<T extends CartEditDialog> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return createUnbinder(finder, target, source);
  }

  public Unbinder createUnbinder(Finder finder, T target, Object source) {
    return new CartEditUnbinder<T>(target, finder, source);
  }

  protected static class CartEditUnbinder<T extends CartEditDialog> implements Unbinder {
    protected T target;

    private View editTxView;

    private View deleteTxView;

    protected CartEditUnbinder(final T target, final Finder finder, Object source) {
      this.target = target;

      View view;
      // findRequiredView throws if the id is absent from source, and the description string names
      // the field and method in that error.
      view = finder.findRequiredView(source, R.id.dialog_cart_edit_tx, "field 'dialogCartEditTx' and method 'onClick'");
      target.dialogCartEditTx = finder.castView(view, R.id.dialog_cart_edit_tx, "field 'dialogCartEditTx'");
      editTxView = view;
      // DebouncingOnClickListener drops clicks that arrive in quick succession, so a burst of taps
      // reaches onClick once.
      view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.dialog_cart_delete_tx, "field 'dialogCartDeleteTx' and method 'onClick'");
      target.dialogCartDeleteTx = finder.castView(view, R.id.dialog_cart_delete_tx, "field 'dialogCartDeleteTx'");
      deleteTxView = view;
      view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    }

    @Override
    public void unbind() {
      // target is nulled at the end, so a second unbind throws here instead of touching cleared
      // views.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.dialogCartEditTx = null;
      target.dialogCartDeleteTx = null;

      // Removing the listeners releases the anonymous classes' hold on target.
      editTxView.setOnClickListener(null);
      editTxView = null;
      deleteTxView.setOnClickListener(null);
      deleteTxView = null;

      target = null;
    }
  }
}
