/*
 * Confirmation dialog showing a phone number and a name, with a confirm button and a cancel image.
 * The texts come from the constructor and are set once in initView. Each tap is forwarded to the
 * UnBindPhoneListener as unBind or cancel.
 */
package com.zennovia.client.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennovia.client.R;

public class UnBindPhoneDialog extends Dialog implements View.OnClickListener{
    private Context mContext;
    private String phoneString;
    private String nameString;

    private TextView mobileTextView;
    private TextView nameTextView;
    private Button sureButton;
    private ImageView cancelImageView;

    private UnBindPhoneListener unBindPhoneListener;
    /**
     * unBind follows the confirm button, and cancel follows the cancel image.
     */
    public interface UnBindPhoneListener{
        void unBind();
        void cancel();
    }

    public UnBindPhoneDialog(Context context, String mobileString, String nameString) {
        super(context, R.style.Dialog_Write_Style);

        // 设置内容
        setContentView(R.layout.dialog_unbind_phone);

        mContext = context;
        phoneString = mobileString;
        this.nameString = nameString;

        initView();
        setListener();
    }

    private void initView() {
        mobileTextView = (TextView) findViewById(R.id.dialog_unbind_phone_mobile_tx);
        nameTextView = (TextView) findViewById(R.id.dialog_unbind_phone_name_tx);
        sureButton = (Button) findViewById(R.id.dialog_unbind_phone_sure_btn);
        cancelImageView = (ImageView) findViewById(R.id.dialog_unbind_phone_cancel_img);

        mobileTextView.setText(phoneString);
        nameTextView.setText(nameString);
    }

    private void setListener() {
        sureButton.setOnClickListener(this);
        cancelImageView.setOnClickListener(this);
    }

    public void setUnBindPhoneListener(UnBindPhoneListener unBindPhoneListener){
        this.unBindPhoneListener = unBindPhoneListener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.dialog_unbind_phone_sure_btn:
                // Both actions dismiss only when a listener is set; with none, taps leave the
                // dialog open.
                if (unBindPhoneListener != null){
                    unBindPhoneListener.unBind();
                    dismiss();
                }
                break;
            case R.id.dialog_unbind_phone_cancel_img:
                if (unBindPhoneListener != null){
                    unBindPhoneListener.cancel();
                    dismiss();
                }
                break;
        }
    }
}
