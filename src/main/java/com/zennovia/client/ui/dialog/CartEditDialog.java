/*
 * Two-option popup for a cart item. Each option dismisses the dialog and then reports edit or
 * delete to the CallBack set through setCallBack.
 */
package com.zennovia.client.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zennovia.client.R;

public class CartEditDialog extends Dialog {
    private Context mContext;

    /**
     * Package-visible rather than private, because the generated binder in this package assigns
     * these fields directly.
     */
    @BindView(R.id.dialog_cart_edit_tx)
    TextView dialogCartEditTx;
    @BindView(R.id.dialog_cart_delete_tx)
    TextView dialogCartDeleteTx;

    private CallBack callBack;

    public CartEditDialog(Context context) {
        super(context, R.style.Dialog_Style);
        setContentView(R.layout.dialog_cart_edit);
        // Must come after setContentView, since binding looks the views up in the content just
        // set.
        ButterKnife.bind(this);
        this.setCanceledOnTouchOutside(true);
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    @OnClick({R.id.dialog_cart_edit_tx, R.id.dialog_cart_delete_tx})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_cart_edit_tx:
                // Dismissal happens before the callback, so the dialog closes even when no
                // callback was set.
                dismiss();
                if (callBack != null) {
                    callBack.edit();
                }
                break;
            case R.id.dialog_cart_delete_tx:
                dismiss();
                if (callBack != null) {
                    callBack.delete();
                }
                break;
        }
    }

    public interface  CallBack {
        void edit();
        void delete();
    }
}
