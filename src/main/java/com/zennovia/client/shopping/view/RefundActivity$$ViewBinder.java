/*
 * Binds RefundActivity's six view fields to views found in the source by id, and sends taps on the
 * back view and on the right-hand title text to the activity's onClick. The unbinder's constructor
 * does every lookup at once. It keeps the two clickable views so unbind can later detach their
 * listeners. unbind clears every field, removes both listeners and drops the target, so a second
 * call throws.
 */
package com.zennovia.client.shopping.view;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zennovia.client.R;

public class RefundActivity$$ViewBinder<T extends RefundActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return createUnbinder(finder, target, source);
  }

  public Unbinder createUnbinder(Finder finder, T target, Object source) {
    return new RefundActivityUnbinder<T>(target, finder, source);
  }

  /**
   * Holds the target and the two views that got listeners, which is all the state unbind needs.
   */
  protected static class RefundActivityUnbinder<T extends RefundActivity> implements Unbinder {
    protected T target;

    private View backClickView;

    private View submitClickView;

    protected RefundActivityUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      // findRequiredView variants throw when the id is absent and put the description string in
      // the error, so binding stops at the first missing view.
      target.refundReasonEt = finder.findRequiredViewAsType(source, R.id.refund_reason_et, "field 'refundReasonEt'", EditText.class);
      backClickView = finder.findRequiredView(source, R.id.title_bar_back_view, "field 'titleBarBackView' and method 'onClick'");
      target.titleBarBackView = backClickView;
      ((View) backClickView).setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      target.titleBarTitleTx = finder.findRequiredViewAsType(source, R.id.title_bar_title_tx, "field 'titleBarTitleTx'", TextView.class);
      submitClickView = finder.findRequiredView(source, R.id.title_bar_right_tx, "field 'titleBarRightTx' and method 'onClick'");
      // castView gives the found View the field's TextView type, so the field and the listener
      // share one object.
      target.titleBarRightTx = finder.castView(submitClickView, R.id.title_bar_right_tx, "field 'titleBarRightTx'");
      ((View) submitClickView).setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      target.titleBarLayout = finder.findRequiredViewAsType(source, R.id.title_bar_layout, "field 'titleBarLayout'", RelativeLayout.class);
      target.refundAmountEt = finder.findRequiredViewAsType(source, R.id.refund_amount_et, "field 'refundAmountEt'", EditText.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      // A null target means unbind already ran.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.refundReasonEt = null;
      target.titleBarBackView = null;
      target.titleBarTitleTx = null;
      target.titleBarRightTx = null;
      target.titleBarLayout = null;
      target.refundAmountEt = null;

      ((View) backClickView).setOnClickListener(null);
      // The listener was removed just above, so the view no longer calls back into the activity.
      backClickView = null;
      ((View) submitClickView).setOnClickListener(null);
      submitClickView = null;

      // Clearing target last makes any later unbind fail at the null check.
      this.target = null;
    }
  }
}
