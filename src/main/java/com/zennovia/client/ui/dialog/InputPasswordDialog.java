/*
 * A dialog that asks for a password and hands it to a listener supplied at construction. The
 * constructor inflates the layout, stores the listener and wires the button, and a tap outside
 * closes the dialog. A tap with nonempty text calls look with that text and then dismisses; with
 * an empty field the tap does nothing.
 */
package com.zennovia.client.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zennovia.client.R;

public class InputPasswordDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private EditText editText;
    private Button button;
    private InputPasswordListener passwordListener;

    /**
     * The listener is fixed here and must not be null, because onClick calls it directly.
     */
    public InputPasswordDialog(Context context, int theme, InputPasswordListener passwordListener) {
        super(context, theme);

        this.mContext = context;
        this.passwordListener = passwordListener;

        setContentView(R.layout.dialog_input_password);

        setCanceledOnTouchOutside(true);

        findViewById();

        setListener();
    }

    private void findViewById() {
        editText = (EditText) findViewById(R.id.dialog_input_password_edit);
        button = (Button) findViewById(R.id.dialog_input_password_btn);
    }

    private void setListener() {
        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_input_password_btn:
                if (!TextUtils.isEmpty(editText.getText().toString())) {
                    // The text is passed as typed, without trimming, and the listener runs before
                    // the dialog closes.
                    passwordListener.look(editText.getText().toString());
                    dismiss();
                }
                break;
        }
    }

    public interface InputPasswordListener {
        void look(String password);
    }
}
