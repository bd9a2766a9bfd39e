/*
 * Lets the user type a dial code and writes it, with a leading "+", into a TextView supplied by
 * the caller. setTextView must be called before the button is tapped, because onClick writes
 * straight into that view.
 */
package com.zennovia.client.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zennovia.client.R;
import com.zennovia.client.utils.ToastUtils;

public class AreaEditDialog extends Dialog implements View.OnClickListener{

    private Context mContext;
    private EditText editText;
    private Button button;
    private TextView textView;
    private String text;

    public AreaEditDialog(Context context, int theme) {//构造方法
        super(context, theme);
        mContext = context;
        setContentView(R.layout.dialog_area_edit);
        // Tapping outside closes the dialog without writing anything to the target view.
        this.setCanceledOnTouchOutside(true);
        findViewById();
        setListener();
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    private void findViewById() {
        editText = (EditText)findViewById(R.id.dialog_area_edit);
        button = (Button)findViewById(R.id.dialog_area_edit_btn);
    }

    private void setListener() {
        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_area_edit_btn:
                // Empty input keeps the dialog open and shows a toast instead of writing.
                if (!TextUtils.isEmpty(editText.getText().toString())) {
                    text = editText.getText().toString();
                    // A plus is only added when missing: "852" becomes "+852", while "+44" is
                    // written unchanged, so the plus is never doubled.
                    if (text.startsWith("+")) {
                        textView.setText(editText.getText().toString());
                    } else {
                        textView.setText("+" + editText.getText().toString());
                    }
                    dismiss();
                } else {
                    ToastUtils.showToast(mContext, "区号不能为空");
                }
                break;
        }
    }
}
