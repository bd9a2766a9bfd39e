/*
 * Binds the thirteen views of a photo feed row holder to their layout ids and later releases them.
 * bind hands the holder, finder and source to a new unbinder. Its constructor looks up each view
 * with a type check, and unbind nulls every field and then its own reference to the holder.
 */
package com.zennovia.client.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zennovia.client.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class HomePhotoAdapter$ViewHolder$$ViewBinder<T extends HomePhotoAdapter.ViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // A fresh unbinder is made for each bind, so each holder has its own release handle.
    return new HomePhotoHolderUnbinder<>(target, finder, source);
  }

  protected static class HomePhotoHolderUnbinder<T extends HomePhotoAdapter.ViewHolder> implements Unbinder {
    protected T target;

    protected HomePhotoHolderUnbinder(T target, Finder finder, Object source) {
      // The holder is stored before the lookups. Each lookup throws when its id is absent or holds
      // another view type, so the layout must supply all thirteen ids.
      this.target = target;

      target.adapterHomePhotoLabelTx = finder.findRequiredViewAsType(source, R.id.adapter_home_photo_label_tx, "field 'adapterHomePhotoLabelTx'", TextView.class);
      target.adapterHomePhotoNameTx = finder.findRequiredViewAsType(source, R.id.adapter_home_photo_name_tx, "field 'adapterHomePhotoNameTx'", TextView.class);
      // The avatar must be a CircleImageView; a plain ImageView under this id fails the type
      // check.
      target.adapterHomePhotoHeadImg = finder.findRequiredViewAsType(source, R.id.adapter_home_photo_head_img, "field 'adapterHomePhotoHeadImg'", CircleImageView.class);
      target.adapterHomePhotoFirstImg = finder.findRequiredViewAsType(source, R.id.adapter_home_photo_first_img, "field 'adapterHomePhotoFirstImg'", ImageView.class);
      target.adapterHomePhotoSecondImg = finder.findRequiredViewAsType(source, R.id.adapter_home_photo_second_img, "field 'adapterHomePhotoSecondImg'", ImageView.class);
      target.adapterHomePhotoThirdImg = finder.findRequiredViewAsType(source, R.id.adapter_home_photo_third_img, "field 'adapterHomePhotoThirdImg'", ImageView.class);
      target.adapterHomePhotoTitleTx = finder.findRequiredViewAsType(source, R.id.adapter_home_photo_title_tx, "field 'adapterHomePhotoTitleTx'", TextView.class);
      target.adapterHomePhotoDescTx = finder.findRequiredViewAsType(source, R.id.adapter_home_photo_desc_tx, "field 'adapterHomePhotoDescTx'", TextView.class);
      target.adapterHomePhotoViewCountTx = finder.findRequiredViewAsType(source, R.id.adapter_home_photo_view_count_tx, "field 'adapterHomePhotoViewCountTx'", TextView.class);
      target.adapterHomePhotoLikeCountTx = finder.findRequiredViewAsType(source, R.id.adapter_home_photo_like_count_tx, "field 'adapterHomePhotoLikeCountTx'", TextView.class);
      target.adapterHomePhotoCommentCountTx = finder.findRequiredViewAsType(source, R.id.adapter_home_photo_comment_count_tx, "field 'adapterHomePhotoCommentCountTx'", TextView.class);
      target.adapterHomePhotoLikeImg = finder.findRequiredViewAsType(source, R.id.adapter_home_photo_like_img, "field 'adapterHomePhotoLikeImg'", ImageView.class);
      // The row's outer layout is bound too, and the adapter hangs the row's detail click on it.
      target.adapterHomePhotoLayout = finder.findRequiredViewAsType(source, R.id.adapter_home_photo_layout, "field 'adapterHomePhotoLayout'", LinearLayout.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      // A second unbind on the same unbinder throws, because the first call cleared target.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.adapterHomePhotoLabelTx = null;
      target.adapterHomePhotoNameTx = null;
      target.adapterHomePhotoHeadImg = null;
      target.adapterHomePhotoFirstImg = null;
      target.adapterHomePhotoSecondImg = null;
      target.adapterHomePhotoThirdImg = null;
      target.adapterHomePhotoTitleTx = null;
      target.adapterHomePhotoDescTx = null;
      target.adapterHomePhotoViewCountTx = null;
      target.adapterHomePhotoLikeCountTx = null;
      target.adapterHomePhotoCommentCountTx = null;
      target.adapterHomePhotoLikeImg = null;
      target.adapterHomePhotoLayout = null;

      // Dropping the reference last is what makes the check above reject a repeat call.
      this.target = null;
    }
  }
}
