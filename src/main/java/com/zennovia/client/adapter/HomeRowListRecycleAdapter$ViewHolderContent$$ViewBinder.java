/*
 * Looks up the article row's cover image, title text and clickable root view in a row layout,
 * stores them on a ViewHolderContent, and clears them again on request. bind hands off to
 * createUnbinder. The returned unbinder does every lookup in its constructor, so the holder's
 * fields are filled as soon as bind returns. unbind then drops them and the holder.
 */
package com.zennovia.client.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zennovia.client.R;

public class HomeRowListRecycleAdapter$ViewHolderContent$$ViewBinder<T extends HomeRowListRecycleAdapter.ViewHolderContent> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return createUnbinder(finder, target, source);
  }

  public Unbinder createUnbinder(Finder finder, T target, Object source) {
    return new ContentHolderUnbinder<>(target, finder, source);
  }

  protected static class ContentHolderUnbinder<T extends HomeRowListRecycleAdapter.ViewHolderContent> implements Unbinder {
    protected T target;

    protected ContentHolderUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      // Each lookup is required, so a layout lacking the id fails here instead of leaving the
      // field null. The quoted text names the field in that failure message.
      target.mCoverImageView = finder.findRequiredViewAsType(source, R.id.adapter_home_raw_article_cover_imageView, "field 'mCoverImageView'", ImageView.class);
      target.mTitleTextView = finder.findRequiredViewAsType(source, R.id.adapter_home_raw_article_title_textView, "field 'mTitleTextView'", TextView.class);
      // The root is taken as a plain View, so no type check is made for it.
      target.mRawArticleView = finder.findRequiredView(source, R.id.adapter_home_raw_article_view, "field 'mRawArticleView'");
    }

    @Override
    public void unbind() {
      T target = this.target;
      // After the first unbind the holder reference is null, so a second call throws; each
      // unbinder can be unbound once.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.mCoverImageView = null;
      target.mTitleTextView = null;
      target.mRawArticleView = null;

      this.target = null;
    }
  }
}
