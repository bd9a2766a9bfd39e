/*
 * Wires each view of a HomeTingAdapter row into the matching ViewHolder field, and later clears
 * those fields. bind casts the untyped target to the holder type and passes it to bindTarget,
 * which builds a HomeTingViewHolderBinding. That object looks up all twelve views by resource id
 * in its constructor and keeps the holder so that unbind can null the same fields. Every lookup is
 * a required one made through Finder against the given source, so a layout missing any of these
 * ids fails at bind time instead of leaving a null field.
 */
package com.zennovia.client.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zennovia.client.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class HomeTingAdapter$ViewHolder$$ViewBinder<T extends HomeTingAdapter.ViewHolder> implements ViewBinder {
  @Override
  public Unbinder bind(Finder finder, Object target, Object source) {
    // The double cast is unchecked, so a target that is not a HomeTingAdapter.ViewHolder throws
    // ClassCastException here.
    return bindTarget(finder, (T) (HomeTingAdapter.ViewHolder) target, source);
  }

  public Unbinder bindTarget(Finder finder, T target, Object source) {
    return new HomeTingViewHolderBinding<>(target, finder, source);
  }

  /**
   * Holds the bound holder until unbind runs. Afterwards target is null, which is how a second
   * unbind is detected.
   */
  protected static class HomeTingViewHolderBinding<T extends HomeTingAdapter.ViewHolder> implements Unbinder {
    protected T target;

    protected HomeTingViewHolderBinding(T target, Finder finder, Object source) {
      this.target = target;

      // The quoted description names the field in the error Finder raises when the id is absent or
      // the view has another type.
      target.adapterHomeTingLabelTx = finder.findRequiredViewAsType(source, R.id.adapter_home_ting_label_tx, "field 'adapterHomeTingLabelTx'", TextView.class);
      target.adapterTingAuthorNameTx = finder.findRequiredViewAsType(source, R.id.adapter_ting_author_name_tx, "field 'adapterTingAuthorNameTx'", TextView.class);
      target.adapterHomeTingHeadImg = finder.findRequiredViewAsType(source, R.id.adapter_home_ting_head_img, "field 'adapterHomeTingHeadImg'", CircleImageView.class);
      target.adapterHomeTingTitleTx = finder.findRequiredViewAsType(source, R.id.adapter_home_ting_title_tx, "field 'adapterHomeTingTitleTx'", TextView.class);
      target.adapterHomeTingDescTx = finder.findRequiredViewAsType(source, R.id.adapter_home_ting_desc_tx, "field 'adapterHomeTingDescTx'", TextView.class);
      target.adapterHomeTingCoverBgImg = finder.findRequiredViewAsType(source, R.id.adapter_home_ting_cover_bg_img, "field 'adapterHomeTingCoverBgImg'", ImageView.class);
      target.adapterHomeTingCoverImg = finder.findRequiredViewAsType(source, R.id.adapter_home_ting_cover_img, "field 'adapterHomeTingCoverImg'", CircleImageView.class);
      target.adapterHomeTingViewCountTx = finder.findRequiredViewAsType(source, R.id.adapter_home_ting_view_count_tx, "field 'adapterHomeTingViewCountTx'", TextView.class);
      target.adapterHomeTingLikeCountTx = finder.findRequiredViewAsType(source, R.id.adapter_home_ting_like_count_tx, "field 'adapterHomeTingLikeCountTx'", TextView.class);
      target.adapterHomeTingCommentCountTx = finder.findRequiredViewAsType(source, R.id.adapter_home_ting_comment_count_tx, "field 'adapterHomeTingCommentCountTx'", TextView.class);
      target.adapterHomeTingLikeImg = finder.findRequiredViewAsType(source, R.id.adapter_home_ting_like_img, "field 'adapterHomeTingLikeImg'", ImageView.class);
      // adapterTingView is looked up as a plain View, so its class is not checked.
      target.adapterTingView = finder.findRequiredView(source, R.id.adapter_home_ting_view, "field 'adapterTingView'");
    }

    @Override
    public void unbind() {
      T target = this.target;
      // A second unbind throws instead of silently doing nothing.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.adapterHomeTingLabelTx = null;
      target.adapterTingAuthorNameTx = null;
      target.adapterHomeTingHeadImg = null;
      target.adapterHomeTingTitleTx = null;
      target.adapterHomeTingDescTx = null;
      target.adapterHomeTingCoverBgImg = null;
      target.adapterHomeTingCoverImg = null;
      target.adapterHomeTingViewCountTx = null;
      target.adapterHomeTingLikeCountTx = null;
      target.adapterHomeTingCommentCountTx = null;
      target.adapterHomeTingLikeImg = null;
      target.adapterTingView = null;

      // Dropping the reference releases the holder and marks this binding as spent.
      this.target = null;
    }
  }
}
