/*
 * A dialog with one text field and a button that hands the entered name to a listener. The
 * constructor inflates the layout and wires the button, and a tap outside closes the dialog.
 * onClick rejects empty input with a toast; otherwise it passes the text to the listener set
 * through setListener and then dismisses.
 */
package com.zennovia.client.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zennovia.client.R;
import com.zennovia.client.utils.ToastUtils;

/**
 * 创建片刊dialog
 */
public class CreateCollInfoDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private EditText editText;
    private Button button;
    private CreateCollInfoListener listener;

    public CreateCollInfoDialog(Context context, int resStyle) {
        super(context, resStyle);
        this.context = context;
        setContentView(R.layout.dialog_create_collinfo);
        setCanceledOnTouchOutside(true);
        init();
    }

    private void init() {
        editText = (EditText) findViewById(R.id.dialog_create_collInfo_edit);
        button = (Button) findViewById(R.id.dialog_create_collInfo_btn);
        button.setOnClickListener(this);
    }

    public void setListener(CreateCollInfoListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_create_collInfo_btn:
                // Only a zero-length string is rejected; whitespace such as " " passes and is
                // handed on unchanged.
                if (TextUtils.isEmpty(editText.getText().toString())) {
                    ToastUtils.showToast(context, "请输入片刊名称");
                } else {
                    // The listener must be set before the button is tapped; it runs before the
                    // dialog is dismissed.
                    listener.onCreate(editText.getText().toString());
                    dismiss();
                }
                break;
            default:
                break;
        }
    }

    public interface CreateCollInfoListener {
        void onCreate(String editString);
    }
}
