/*
 * Binds the four views of a music row holder to their layout ids and later releases them. bind
 * hands the holder, finder and source to a new unbinder, whose constructor looks up each view and
 * assigns it to the holder's field; unbind nulls all four fields and then drops the holder.
 */
package com.zennovia.client.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zennovia.client.R;

public class HomeMusicAdapter$ViewHolder$$ViewBinder<T extends HomeMusicAdapter.ViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return new HomeMusicHolderUnbinder<>(target, finder, source);
  }

  protected static class HomeMusicHolderUnbinder<T extends HomeMusicAdapter.ViewHolder> implements Unbinder {
    protected T target;

    protected HomeMusicHolderUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      // findRequiredViewAsType throws if the id is absent or the view has another type, and the
      // quoted field name goes into that error message.
      target.adapterHomeMusicCoverImg = finder.findRequiredViewAsType(source, R.id.adapter_home_music_cover_img, "field 'adapterHomeMusicCoverImg'", ImageView.class);
      target.adapterHomeMusicTitleTx = finder.findRequiredViewAsType(source, R.id.adapter_home_music_title_tx, "field 'adapterHomeMusicTitleTx'", TextView.class);
      target.adapterHomeMusicAuthorTx = finder.findRequiredViewAsType(source, R.id.adapter_home_music_author_tx, "field 'adapterHomeMusicAuthorTx'", TextView.class);
      target.adapterHomeMusicRecommendTx = finder.findRequiredViewAsType(source, R.id.adapter_home_music_recommend_tx, "field 'adapterHomeMusicRecommendTx'", TextView.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      // unbind may run only once per binding: the first call clears target, so a second call
      // throws.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.adapterHomeMusicCoverImg = null;
      target.adapterHomeMusicTitleTx = null;
      target.adapterHomeMusicAuthorTx = null;
      target.adapterHomeMusicRecommendTx = null;

      this.target = null;
    }
  }
}
