/*
 * Wires the pay dialog's views into its fields. bind casts the target and hands off to
 * createUnbinder. The unbinder's constructor looks up each required view in source and stores it
 * on the dialog. It also routes clicks on the close and pay views to the dialog's onClick through
 * debouncing listeners. The unbinder keeps those two clickable views so that unbind can detach
 * their listeners and then null every field.
 */
package com.zennovia.client.ui.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zennovia.client.R;
import com.zennovia.client.view.MyRadioGroup;

public class PayDialog$$ViewBinder<T extends PayDialog> implements ViewBinder {
    @Override
    public Unbinder bind(Finder finder, Object target, Object source) {
        // The unchecked cast only holds when target is a PayDialog or a subclass; any other object
        // fails here with ClassCastException.
        return this.createUnbinder(finder, (T) target, source);
    }
    /**
     * Kept apart from bind so a subclass can return its own unbinder.
     */
    public Unbinder createUnbinder(Finder finder, T target, Object source){
        return new PayDialogUnbinder<>(target, finder, source);
    }


    /**
     * 解绑类
     */
    protected static class PayDialogUnbinder<T extends PayDialog> implements Unbinder {
        /**
         * Non-null from construction until unbind, which uses null to detect a second call.
         */
        protected T target;

        /**
         * Held only so unbind can remove the click listener it installed on the close view.
         */
        private View closeView;
        private View payButtonView;
        /**
         * 构造方法
         */
        protected PayDialogUnbinder(final T dialog, Finder finder, Object source) {
            target = dialog;

            // findRequiredView fails when the id is absent from source; the description names both
            // the field and the click method for that error message.
            View closeImage = finder.findRequiredView(source, R.id.dialog_pay_close_img, "field 'dialogPayCloseImg' and method 'onClick'");
            dialog.dialogPayCloseImg = finder.castView(closeImage, R.id.dialog_pay_close_img, "field 'dialogPayCloseImg'");
            closeView = closeImage;
            // The debouncing listener collapses rapid repeated taps before they reach the dialog's
            // onClick.
            closeImage.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    dialog.onClick(p0);
                }
            });

            dialog.dialogPayPriceTx = finder.findRequiredViewAsType(source, R.id.dialog_pay_price_tx, "field 'dialogPayPriceTx'", TextView.class);

            dialog.dialogPayAlipayRb = finder.findRequiredViewAsType(source, R.id.dialog_pay_alipay_rb, "field 'dialogPayAlipayRb'", RadioButton.class);

            dialog.dialogPayChatpayRb = finder.findRequiredViewAsType(source, R.id.dialog_pay_chatpay_rb, "field 'dialogPayChatpayRb'", RadioButton.class);

            dialog.dialogPayStyleGroup = finder.findRequiredViewAsType(source, R.id.dialog_pay_style_group, "field 'dialogPayStyleGroup'", MyRadioGroup.class);

            View payButton = finder.findRequiredView(source, R.id.dialog_pay_btn, "field 'dialogPayBtn' and method 'onClick'");
            dialog.dialogPayBtn = finder.castView(payButton, R.id.dialog_pay_btn, "field 'dialogPayBtn'");
            payButtonView = payButton;
            // Routed to the same onClick as the close view, which tells the two apart by view id.
            payButton.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    dialog.onClick(p0);
                }
            });

            dialog.dialogPayContentView = finder.findRequiredViewAsType(source, R.id.dialog_pay_content_view, "field 'dialogPayContentView'", LinearLayout.class);
        }

        @Override
        public void unbind() {
            PayDialog target = this.target;
            // A second unbind throws rather than passing silently, because the first call nulled
            // target at its end.
            if (target == null) {
                throw new IllegalStateException("Bindings already cleared.");
            }
            target.dialogPayCloseImg = null;
            target.dialogPayPriceTx = null;
            target.dialogPayAlipayRb = null;
            target.dialogPayChatpayRb = null;
            target.dialogPayStyleGroup = null;
            target.dialogPayBtn = null;
            target.dialogPayContentView = null;
            // Listeners are detached before the references are dropped; otherwise the views would
            // keep the anonymous listeners, and through them the dialog.
            closeView.setOnClickListener(null);
            closeView = null;
            payButtonView.setOnClickListener(null);
            payButtonView = null;
            this.target = null;
        }
    }
}
