/*
 * Shows a full-width dialog anchored to the bottom of the screen, with a price and a choice
 * between two payment channels, and reports the result through CallBack. The constructor inflates
 * the layout and binds the annotated fields. It then sizes the window to the display width and
 * preselects the first channel. onClick handles the close and pay views and turns the checked
 * radio id into a channel string. setPrice and setCallBack work any time after construction,
 * because the fields are bound there.
 */
package com.zennovia.client.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zennovia.client.R;
import com.zennovia.client.view.MyRadioGroup;

/**
 * 描述: 支付样式选择的弹窗
 */

public class PayDialog extends Dialog {
    private static final String TAG = PayDialog.class.getSimpleName();
    /**
     * These are the strings passed to CallBack.pay; the pay branch maps each radio id to one of
     * them.
     */
    private static final String CHANNEL_ALIPAY = "alipay";
    private static final String CHANNEL_WECHAT = "wx";
    @BindView(R.id.dialog_pay_close_img)
    ImageView dialogPayCloseImg;
    @BindView(R.id.dialog_pay_price_tx)
    TextView dialogPayPriceTx;
    @BindView(R.id.dialog_pay_alipay_rb)
    RadioButton dialogPayAlipayRb;
    @BindView(R.id.dialog_pay_chatpay_rb)
    RadioButton dialogPayChatpayRb;
    @BindView(R.id.dialog_pay_style_group)
    MyRadioGroup dialogPayStyleGroup;
    @BindView(R.id.dialog_pay_btn)
    Button dialogPayBtn;
    @BindView(R.id.dialog_pay_content_view)
    LinearLayout dialogPayContentView;
    private Activity mActivity;
    /**
     * May stay null; onClick checks it before each callback and still dismisses.
     */
    private CallBack callBack;

    public interface CallBack {
        void pay(String payWay);

        void cancel();
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public void setPrice(String price) {
        // The price text is shown as given with a currency sign in front and no formatting, so
        // "12.50" displays as that sign followed by 12.50.
        dialogPayPriceTx.setText("\uffe5" + price);
    }

    public PayDialog(Activity activity, WindowManager manager) {
        super(activity, R.style.Dialog_Product_Standard_Style);
        this.mActivity = activity;
        setContentView(R.layout.dialog_pay);
        // Must follow setContentView so the views exist; the lines below already read
        // dialogPayStyleGroup.
        ButterKnife.bind(this);
        DisplayMetrics outMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(outMetrics);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        // Width equals the display width in pixels, e.g. 1080 on a 1080-pixel-wide screen, so the
        // dialog spans edge to edge at the bottom.
        layoutParams.width = outMetrics.widthPixels;
        getWindow().setAttributes(layoutParams);
        // Outside taps do not dismiss it; the close view is the path that calls CallBack.cancel.
        setCanceledOnTouchOutside(false);
        // Defaults the choice to the first channel, so the pay branch normally finds a checked id.
        dialogPayStyleGroup.check(R.id.dialog_pay_alipay_rb);
    }

    @OnClick({R.id.dialog_pay_close_img, R.id.dialog_pay_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_pay_close_img:
                if (callBack != null) {
                    // Cancel is reported before the dialog closes.
                    callBack.cancel();
                }
                dismiss();
                break;
            case R.id.dialog_pay_btn:
                // In this branch the dialog closes first and reports afterwards; if the checked id
                // matches neither radio, nothing is reported.
                dismiss();
                if (callBack != null) {
                    switch (dialogPayStyleGroup.getCheckedRadioButtonId()) {
                        case R.id.dialog_pay_alipay_rb:
                            callBack.pay(CHANNEL_ALIPAY);
                            break;
                        case R.id.dialog_pay_chatpay_rb:
                            callBack.pay(CHANNEL_WECHAT);
                            break;
                    }
                }
                break;
        }
    }

}
