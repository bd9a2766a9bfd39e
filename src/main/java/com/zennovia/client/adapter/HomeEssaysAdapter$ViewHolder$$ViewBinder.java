/*
 * Finds the five views of an essay row by resource id and assigns them to
 * HomeEssaysAdapter.ViewHolder's fields in the unbinder's constructor, then nulls them again on
 * unbind. The unbinder can release them only once.
 */
package com.zennovia.client.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zennovia.client.R;

public class HomeEssaysAdapter$ViewHolder$$ViewBinder<T extends HomeEssaysAdapter.ViewHolder> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    // All lookups happen inside this call, so the holder is fully populated when bind returns.
    return new ViewHolderUnbinder<>(target, finder, source);
  }

  protected static class ViewHolderUnbinder<T extends HomeEssaysAdapter.ViewHolder> implements Unbinder {
    protected T target;

    protected ViewHolderUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      // These are required typed lookups: a missing id or a view of the wrong class is reported
      // with the quoted field name.
      target.adapterHomeEssaysCoverImg = finder.findRequiredViewAsType(source, R.id.adapter_home_essays_cover_img, "field 'adapterHomeEssaysCoverImg'", ImageView.class);
      target.adapterHomeEssaysTitleTx = finder.findRequiredViewAsType(source, R.id.adapter_home_essays_title_tx, "field 'adapterHomeEssaysTitleTx'", TextView.class);
      target.adapterHomeEssaysLabelTx = finder.findRequiredViewAsType(source, R.id.adapter_home_essays_label_tx, "field 'adapterHomeEssaysLabelTx'", TextView.class);
      target.adapterHomeEssaysDescTx = finder.findRequiredViewAsType(source, R.id.adapter_home_essays_desc_tx, "field 'adapterHomeEssaysDescTx'", TextView.class);
      target.adapterHomeEssaysLayout = finder.findRequiredViewAsType(source, R.id.adapter_home_essays_layout, "field 'adapterHomeEssaysLayout'", LinearLayout.class);
    }

    @Override public void unbind() {
      T target = this.target;
      // A second unbind throws because the first cleared the target.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.adapterHomeEssaysCoverImg = null;
      target.adapterHomeEssaysTitleTx = null;
      target.adapterHomeEssaysLabelTx = null;
      target.adapterHomeEssaysDescTx = null;
      target.adapterHomeEssaysLayout = null;

      // Nulling the target last is what arms the check above.
      this.target = null;
    }
  }
}
