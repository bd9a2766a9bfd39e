/*
 * Fills the view fields of a HomeReadAdapter.ViewHolder from a layout and later clears them again.
 * bind hands off to createUnbinder. The returned ViewHolderUnbinder looks up every view by ID in
 * its constructor and keeps the holder so that unbind can null the same fields. That Unbinder is
 * the only handle for clearing the bindings, and it can be used once.
 */
package com.zennovia.client.adapter;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zennovia.client.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class HomeReadAdapter$ViewHolder$$ViewBinder<T extends HomeReadAdapter.ViewHolder> implements ViewBinder<T> {

  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return createUnbinder(finder, target, source);
  }

  /**
   * Kept apart from bind so a subclass can return its own Unbinder; bind adds nothing around it.
   */
  public Unbinder createUnbinder(Finder finder, T target, Object source) {
    return new ViewHolderUnbinder<>(target, finder, source);
  }

  protected static class ViewHolderUnbinder<T extends HomeReadAdapter.ViewHolder> implements Unbinder {

    /**
     * Holds the bound holder until unbind runs; null afterwards, which is how a repeated unbind is
     * detected.
     */
    protected T target;

    protected ViewHolderUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      // Each lookup takes the ID from R.id and a description naming the field, which the Finder
      // puts in its error if the view is absent or not of the given class; the first failing
      // lookup throws, so fields after it stay unset.
      target.adapterHomeReadLabelTx = finder.findRequiredViewAsType(source, R.id.adapter_home_read_label_tx, "field 'adapterHomeReadLabelTx'", TextView.class);
      target.adapterHomeReadNameTx = finder.findRequiredViewAsType(source, R.id.adapter_home_read_name_tx, "field 'adapterHomeReadNameTx'", TextView.class);
      target.adapterHomeReadHeadImg = finder.findRequiredViewAsType(source, R.id.adapter_home_read_head_img, "field 'adapterHomeReadHeadImg'", CircleImageView.class);
      target.adapterHomeReadTitleTx = finder.findRequiredViewAsType(source, R.id.adapter_home_read_title_tx, "field 'adapterHomeReadTitleTx'", TextView.class);
      target.adapterHomeReadDescTx = finder.findRequiredViewAsType(source, R.id.adapter_home_read_desc_tx, "field 'adapterHomeReadDescTx'", TextView.class);
      target.adapterHomeReadCoverImg = finder.findRequiredViewAsType(source, R.id.adapter_home_read_cover_img, "field 'adapterHomeReadCoverImg'", ImageView.class);
      target.adapterHomeReadCoverLayout = finder.findRequiredViewAsType(source, R.id.adapter_home_read_cover_layout, "field 'adapterHomeReadCoverLayout'", RelativeLayout.class);
      target.adapterHomeReadViewCountTx = finder.findRequiredViewAsType(source, R.id.adapter_home_read_view_count_tx, "field 'adapterHomeReadViewCountTx'", TextView.class);
      target.adapterHomeReadLikeCountTx = finder.findRequiredViewAsType(source, R.id.adapter_home_read_like_count_tx, "field 'adapterHomeReadLikeCountTx'", TextView.class);
      target.adapterHomeReadCommentCountTx = finder.findRequiredViewAsType(source, R.id.adapter_home_read_comment_count_tx, "field 'adapterHomeReadCommentCountTx'", TextView.class);
      target.adapterHomeReadLikeImg = finder.findRequiredViewAsType(source, R.id.adapter_home_read_like_img, "field 'adapterHomeReadLikeImg'", ImageView.class);
      // No class is checked here because this field is declared as a plain View.
      target.adapterHomeReadLayout = finder.findRequiredView(source, R.id.adapter_home_read_layout, "field 'adapterHomeReadLayout'");
    }

    @Override
    public void unbind() {
      T target = this.target;
      // A second unbind on the same Unbinder throws instead of quietly doing nothing.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.adapterHomeReadLabelTx = null;
      target.adapterHomeReadNameTx = null;
      target.adapterHomeReadHeadImg = null;
      target.adapterHomeReadTitleTx = null;
      target.adapterHomeReadDescTx = null;
      target.adapterHomeReadCoverImg = null;
      target.adapterHomeReadCoverLayout = null;
      target.adapterHomeReadViewCountTx = null;
      target.adapterHomeReadLikeCountTx = null;
      target.adapterHomeReadCommentCountTx = null;
      target.adapterHomeReadLikeImg = null;
      target.adapterHomeReadLayout = null;

      // Cleared only after every field is nulled, so any later unbind call hits the check above.
      this.target = null;
    }
  }
}
