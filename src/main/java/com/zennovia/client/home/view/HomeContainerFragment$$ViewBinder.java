/*
 * Binds the FrameLayout with id home_container into HomeContainerFragment through ButterKnife.
 * bind hands off to createUnbinder, whose unbinder looks the view up as a required view when it is
 * constructed and keeps the target so unbind can clear the field later.
 */
package com.zennovia.client.home.view;

import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zennovia.client.R;

public class HomeContainerFragment$$ViewBinder<T extends HomeContainerFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return createUnbinder(finder, target, source);
  }

  public Unbinder createUnbinder(Finder finder, T target, Object source) {
    return new HomeContainerUnbinder<>(target, finder, source);
  }

  protected static class HomeContainerUnbinder<T extends HomeContainerFragment> implements Unbinder {
    protected T target;

    protected HomeContainerUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      target.homeContainer = finder.findRequiredViewAsType(source, R.id.home_container, "field 'homeContainer'", FrameLayout.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      // A second unbind finds target already null and throws, so each binding can be cleared only
      // once.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.homeContainer = null;

      this.target = null;
    }
  }
}
