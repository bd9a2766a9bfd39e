/*
 * Fills the two view fields of SelectStandardAdapter.ViewHolder from the inflated row by id, using
 * ButterKnife's Finder. bind returns an unbinder that keeps the target and nulls those same fields
 * when unbind is called.
 */
package com.zennovia.client.adapter;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zennovia.client.R;
import com.zhy.view.flowlayout.TagFlowLayout;

public class SelectStandardAdapter$ViewHolder$$ViewBinder<T extends SelectStandardAdapter.ViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return new SelectStandardAdapter$ViewHolder$$ViewBinder.ViewHolderUnbinder<>(target, finder, source);
  }

  protected static class ViewHolderUnbinder<T extends SelectStandardAdapter.ViewHolder> implements Unbinder {
    protected T target;

    protected ViewHolderUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      // The quoted field description is used only to name the field in the error raised when the
      // required view is missing or has the wrong type.
      target.mFlowLayout = finder.findRequiredViewAsType(source, R.id.adapter_select_standard_flow_layout, "field 'mFlowLayout'", TagFlowLayout.class);
      target.mNameTextView = finder.findRequiredViewAsType(source, R.id.adapter_select_standard_name_textView, "field 'mNameTextView'", TextView.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      // Unbinding works once. The target is cleared below, so a second call reaches this check and
      // throws.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.mFlowLayout = null;
      target.mNameTextView = null;

      this.target = null;
    }
  }
}
