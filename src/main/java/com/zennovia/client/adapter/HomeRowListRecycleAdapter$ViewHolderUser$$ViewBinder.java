/*
 * Finds the five views of a user row by id and stores them on a ViewHolderUser: round cover image,
 * name, description, the LinearLayout that takes clicks, and the plus badge. unbind clears them
 * again. bind returns the unbinder from createUnbinder, which performs all lookups in its
 * constructor. It keeps the holder until unbind releases it.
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

public class HomeRowListRecycleAdapter$ViewHolderUser$$ViewBinder<T extends HomeRowListRecycleAdapter.ViewHolderUser> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return createUnbinder(finder, target, source);
  }

  public Unbinder createUnbinder(Finder finder, T target, Object source) {
    return new UserHolderUnbinder<>(target, finder, source);
  }

  protected static class UserHolderUnbinder<T extends HomeRowListRecycleAdapter.ViewHolderUser> implements Unbinder {
    protected T target;

    protected UserHolderUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      // The cover is checked as a CircleImageView here, where the article row uses a plain
      // ImageView. The class given must match the widget in the layout, or the required lookup
      // fails.
      target.mCoverImageView = finder.findRequiredViewAsType(source, R.id.adapter_home_raw_user_cover_imageView, "field 'mCoverImageView'", CircleImageView.class);
      target.mNameTextView = finder.findRequiredViewAsType(source, R.id.adapter_home_raw_user_name_textView, "field 'mNameTextView'", TextView.class);
      target.mDesTextView = finder.findRequiredViewAsType(source, R.id.adapter_home_raw_user_des_textView, "field 'mDesTextView'", TextView.class);
      target.mUserView = finder.findRequiredViewAsType(source, R.id.adapter_home_raw_user_view, "field 'mUserView'", LinearLayout.class);
      // The plus badge is bound even though the adapter may hide it. A hidden view still exists in
      // the layout, so the lookup succeeds.
      target.plusImageView = finder.findRequiredViewAsType(source, R.id.adapter_home_raw_user_plus_imageView, "field 'plusImageView'", ImageView.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      // Throws when bindings were already cleared. After the first call the unbinder no longer
      // references the holder.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.mCoverImageView = null;
      target.mNameTextView = null;
      target.mDesTextView = null;
      target.mUserView = null;
      target.plusImageView = null;

      this.target = null;
    }
  }
}
