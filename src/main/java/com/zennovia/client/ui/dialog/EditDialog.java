/*
 * An editing dialog with an optional length limit. The confirmed text goes either straight into a
 * bound TextView or to a listener along with an integer tag. The constructor inflates the layout,
 * stores the limit and wires the confirm button. setTextView both binds the target and fills the
 * field with the target's current text.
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

public class EditDialog extends Dialog implements View.OnClickListener {
    private Context mContext;
    private EditText editText;
    private Button button;
    /**
     * Compared with the text's char count: with 10, an 11-char entry shows a toast and keeps the
     * dialog open, while exactly 10 chars is accepted.
     */
    private int limitCount;//0为不限制字数

    private EditDialogInterface editDialogListener;

    public void setEditDialogListener(EditDialogInterface editDialogListener) {
        this.editDialogListener = editDialogListener;
    }

    public EditDialog(Context context, int theme, int limitWords) {
        super(context, theme);

        this.mContext = context;
        this.limitCount = limitWords;

        setContentView(R.layout.dialog_edit);

        setCanceledOnTouchOutside(true);

        findViewById();

        setListener();
    }

    /**
     * Returned unchanged as the second argument of getText, so one listener can serve several
     * callers.
     */
    private int tag;

    public void setEditText(String content) {
        editText.setText(content);
    }

    public void setTag(int i) {
        this.tag = i;
    }

    public void setHintText(String content) {
        editText.setHint(content);
    }

    /**
     * Edits the text of the given view: the dialog opens with it and writes the result back to it.
     */
    private TextView textView;

    /**
     * Replaces any text given earlier through setEditText.
     */
    public void setTextView(TextView textView) {
        this.textView = textView;
        editText.setText(textView.getText());
    }

    private void findViewById() {
        editText = (EditText) findViewById(R.id.dialog_edit);
        button = (Button) findViewById(R.id.dialog_edit_btn);
    }

    private void setListener() {
        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_edit_btn:
                // Empty input is ignored with no message, and the dialog stays open.
                if (TextUtils.isEmpty(editText.getText().toString())) {
                } else if (limitCount != 0 && editText.getText().length() > limitCount) {
                    ToastUtils.showToast(mContext, "字数不能超过" + limitCount + "个");
                } else {
                    // Dismissed before the listener runs. The listener must be set by then, unless a text view was given.
                    dismiss();
                    // A bound TextView takes precedence; when one is set, the listener is not
                    // called at all.
                    if (textView != null) {
                        textView.setText(editText.getText().toString());
                    } else {
                        editDialogListener.getText(editText.getText().toString(), tag);
                    }
                }

                break;
            default:
                break;
        }
    }

    public interface EditDialogInterface {
        void getText(String text, int tag);
    }
}
