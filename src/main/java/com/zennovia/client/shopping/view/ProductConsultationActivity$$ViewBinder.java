/*
 * Connects ProductConsultationActivity's fields to its layout's views through ButterKnife. The
 * constructor looks up each required id in source and stores the view on the target. It gives the
 * back, send and question views debounced click listeners that all call target.onClick with the
 * clicked view, and the activity then switches on that view's id. unbind nulls every bound field,
 * removes the three listeners and clears the target, and throws if it is called a second time.
 */
package com.zennovia.client.shopping.view;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zennovia.client.R;
import com.zennovia.client.view.LoadMoreListView;
import com.zennovia.client.view.ResizeLinearLayout;

public class ProductConsultationActivity$$ViewBinder<T extends ProductConsultationActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return new ProductConsultationUnbinder<>(target, finder, source);
  }

  protected static class ProductConsultationUnbinder<T extends ProductConsultationActivity> implements Unbinder {
    protected T target;

    /**
     * Holds the back view so that unbind can remove its listener after the target's field is
     * nulled.
     */
    private View backView;

    /**
     * Holds the send view so that unbind can remove its listener.
     */
    private View sendView;

    /**
     * Holds the question button so that unbind can remove its listener.
     */
    private View questionView;

    protected ProductConsultationUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      View view;
      // findRequiredView fails when the id is missing, and the description names the field and
      // method in that failure message.
      view = finder.findRequiredView(source, R.id.activity_consult_list_back_view, "field 'titleBarBackView' and method 'onClick'");
      target.titleBarBackView = view;
      backView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clickedView) {
          target.onClick(clickedView);
        }
      });
      target.productConsultationList = finder.findRequiredViewAsType(source, R.id.product_consultation_list, "field 'productConsultationList'", LoadMoreListView.class);
      target.productConsultationSwipe = finder.findRequiredViewAsType(source, R.id.product_consultation_swipe, "field 'productConsultationSwipe'", SwipeRefreshLayout.class);
      target.productConsultationEditTx = finder.findRequiredViewAsType(source, R.id.product_consultation_edit_tx, "field 'productConsultationEditTx'", EditText.class);
      view = finder.findRequiredView(source, R.id.product_consultation_send_tx, "field 'productConsultationSendTx' and method 'onClick'");
      // castView casts the found view to the field's TextView type, while sendView keeps it as a
      // plain View so the listener can be removed later.
      target.productConsultationSendTx = finder.castView(view, R.id.product_consultation_send_tx, "field 'productConsultationSendTx'");
      sendView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clickedView) {
          target.onClick(clickedView);
        }
      });
      target.productConsultationEditLayout = finder.findRequiredViewAsType(source, R.id.product_consultation_edit_layout, "field 'productConsultationEditLayout'", RelativeLayout.class);
      view = finder.findRequiredView(source, R.id.product_consultation_question_btn, "field 'productConsultationQuestionBtn' and method 'onClick'");
      // The question button is cast to Button for the field, and questionView keeps the same view
      // for unbind.
      target.productConsultationQuestionBtn = finder.castView(view, R.id.product_consultation_question_btn, "field 'productConsultationQuestionBtn'");
      questionView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clickedView) {
          target.onClick(clickedView);
        }
      });
      // The activity listens to this layout's size changes and uses them to hide the question
      // editor.
      target.productConsultationResizeLayout = finder.findRequiredViewAsType(source, R.id.product_consultation_resize_layout, "field 'productConsultationResizeLayout'", ResizeLinearLayout.class);
      target.productConsultationEmptyLayout = finder.findRequiredViewAsType(source, R.id.product_consultation_empty_layout, "field 'productConsultationEmptyLayout'", LinearLayout.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      // Clearing twice is refused, so the listeners below are removed at most once.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.titleBarBackView = null;
      target.productConsultationList = null;
      target.productConsultationSwipe = null;
      target.productConsultationEditTx = null;
      target.productConsultationSendTx = null;
      target.productConsultationEditLayout = null;
      target.productConsultationQuestionBtn = null;
      target.productConsultationResizeLayout = null;
      target.productConsultationEmptyLayout = null;

      // Each listener is removed and the saved view reference released, so the views no longer
      // call back into the activity.
      backView.setOnClickListener(null);
      backView = null;
      sendView.setOnClickListener(null);
      sendView = null;
      questionView.setOnClickListener(null);
      questionView = null;

      this.target = null;
    }
  }
}
