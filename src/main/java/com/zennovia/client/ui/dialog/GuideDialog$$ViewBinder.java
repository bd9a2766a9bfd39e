/*
 * Binds the guide dialog's four views and its click handler. bind creates an unbinder whose
 * constructor looks up each required view by id and stores it in the dialog's package-private
 * fields. It also attaches debouncing click listeners to the home and feed views, which forward to
 * the dialog's onClick. unbind clears those fields and listeners and may run only once; a second
 * call throws IllegalStateException.
 */
package com.zennovia.client.ui.dialog;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zennovia.client.R;

@SuppressWarnings("all")
public class GuideDialog$$ViewBinder<T extends GuideDialog> implements ViewBinder<T> {

  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    return createUnbinder(finder, target, source);
  }

  public Unbinder createUnbinder(Finder finder, T target, Object source) {
    return new GuideDialogUnbinder<T>(target, finder, source);
  }

  protected static class GuideDialogUnbinder<T extends GuideDialog> implements Unbinder {
    protected T target;

    /**
     * Kept so that unbind can detach the click listeners after the target's fields have been
     * nulled.
     */
    private View homeView;
    private View feedView;

    protected GuideDialogUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      View view;
      // The description string goes into the error raised when the id is absent from the layout.
      view = finder.findRequiredView(source, R.id.include_dialog_guide_home_view, "field 'mGuideHomeView' and method 'onClick'");
      target.mGuideHomeView = finder.castView(view, R.id.include_dialog_guide_home_view, "field 'mGuideHomeView'");
      homeView = view;
      // Debouncing ignores a second click that comes in before the first one has been handled, so
      // a double tap does not run onClick twice.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      view = finder.findRequiredView(source, R.id.include_dialog_guide_feed_view, "field 'mGuideFeedView' and method 'onClick'");
      target.mGuideFeedView = finder.castView(view, R.id.include_dialog_guide_feed_view, "field 'mGuideFeedView'");
      feedView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      // These two image views get no click listener, so unbind only has to null their fields.
      target.mGuideFeedUserCenter = finder.findRequiredViewAsType(source, R.id.include_dialog_guide_feed_user_center, "field 'mGuideFeedUserCenter'", ImageView.class);
      target.mGuideFeedNewFeed = finder.findRequiredViewAsType(source, R.id.include_dialog_guide_feed_new_feed, "field 'mGuideFeedNewFeed'", ImageView.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      // target also serves as the bound flag; it is null only after a completed unbind.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.mGuideHomeView = null;
      target.mGuideFeedView = null;
      target.mGuideFeedUserCenter = null;
      target.mGuideFeedNewFeed = null;

      homeView.setOnClickListener(null);
      homeView = null;
      feedView.setOnClickListener(null);
      feedView = null;
      this.target = null;
    }
  }
}
