/*
 * Assigns the four view fields of a HomeRecommendLocationAdapter.ViewHolder from a layout and can
 * clear them again. bind delegates to createUnbinder, whose ViewHolderUnbinder does the lookups in
 * its constructor. It keeps the holder so that unbind can null the same fields.
 */
package com.zennovia.client.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zennovia.client.R;

public class HomeRecommendLocationAdapter$ViewHolder$$ViewBinder<T extends HomeRecommendLocationAdapter.ViewHolder> implements ViewBinder<T> {

  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return createUnbinder(finder, target, source);
  }

  public Unbinder createUnbinder(Finder finder, T target, Object source) {
    return new ViewHolderUnbinder<>(target, finder, source);
  }

  protected static class ViewHolderUnbinder<T extends HomeRecommendLocationAdapter.ViewHolder> implements Unbinder {

    protected T target;

    protected ViewHolderUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      // The root field uses findRequiredView without a class because it is declared as a plain
      // View; the other three are checked against ImageView and TextView.
      target.adapterHomeRecommendView = finder.findRequiredView(source, R.id.adapter_home_recommend_layout, "field 'adapterHomeRecommendView'");
      target.adapterHomeRecommendCoverImg = finder.findRequiredViewAsType(source, R.id.adapter_home_recommend_img, "field 'adapterHomeRecommendCoverImg'", ImageView.class);
      target.adapterHomeRecommendTitleTextView = finder.findRequiredViewAsType(source, R.id.adapter_home_recommend_title_tx, "field 'adapterHomeRecommendTitleTextView'", TextView.class);
      target.adapterHomeRecommendDescTextView = finder.findRequiredViewAsType(source, R.id.adapter_home_recommend_desc_tx, "field 'adapterHomeRecommendDescTextView'", TextView.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      // Refuses a second unbind; the holder reference is dropped only after all four fields are
      // nulled.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.adapterHomeRecommendView = null;
      target.adapterHomeRecommendCoverImg = null;
      target.adapterHomeRecommendTitleTextView = null;
      target.adapterHomeRecommendDescTextView = null;

      this.target = null;
    }
  }
}
