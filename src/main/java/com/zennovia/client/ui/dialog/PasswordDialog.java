/*
 * A dialog for choosing public mode or password protection, and for entering the password. Tapping
 * the public label calls setPublic(true), while tapping or focusing the password field switches to
 * password mode. When the field loses focus, the mode switches back to public and the field is
 * cleared. setPublic and onFocusChange both keep the two check images and the isPublic flag in
 * step. The confirm button needs a password in password mode and passes the mode and the text to
 * the listener.
 */
package com.zennovia.client.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennovia.client.R;
import com.zennovia.client.utils.ToastUtils;

/**
 * 设置片刊密码dialog
 */
public class PasswordDialog extends Dialog implements View.OnClickListener, View.OnFocusChangeListener {
    private Context context;
    private TextView publicTextView;
    private ImageView publicImageView;
    private ImageView passwordImageView;
    private EditText passwordEditText;
    private Button button;
    /**
     * Starts false, so until setPublic or a focus change runs, the confirm button asks for a
     * password.
     */
    private boolean isPublic;
    private PasswordSetListener passwordSetListener;

    public void setPasswordSetListener(PasswordSetListener passwordSetListener) {
        this.passwordSetListener = passwordSetListener;
    }

    public interface PasswordSetListener {
        void onPasswordSet(boolean isPublic, String password);
    }

    /**
     * Call only after construction, because it uses the views found in init. Clearing focus in the
     * public branch also triggers onFocusChange with false if the field had focus.
     */
    public void setPublic(boolean isPublic) {
        if (isPublic) {
            publicImageView.setVisibility(View.VISIBLE);
            passwordImageView.setVisibility(View.GONE);
            passwordEditText.setText("");
            passwordEditText.clearFocus();
        } else {
            publicImageView.setVisibility(View.GONE);
            passwordImageView.setVisibility(View.VISIBLE);
        }
        this.isPublic = isPublic;
    }

    public PasswordDialog(Context context, int resStyle) {
        super(context, resStyle);
        this.context = context;
        setContentView(R.layout.dialog_password);
        setCanceledOnTouchOutside(true);
        init();
        setListener();
    }

    private void init() {
        publicImageView = (ImageView) findViewById(R.id.dialog_password_public_img);
        publicTextView = (TextView) findViewById(R.id.dialog_password_public_tx);
        passwordImageView = (ImageView) findViewById(R.id.dialog_password_img);
        passwordEditText = (EditText) findViewById(R.id.dialog_password_edit);
        button = (Button) findViewById(R.id.dialog_password_btn);
    }

    private void setListener() {
        publicTextView.setOnClickListener(this);
        passwordEditText.setOnClickListener(this);
        passwordEditText.setOnFocusChangeListener(this);
        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_password_public_tx:
                setPublic(true);
                break;
            case R.id.dialog_password_edit:
                // Needed in addition to the focus listener, because a tap on a field that already
                // has focus causes no focus change.
                setPublic(false);
                break;
            case R.id.dialog_password_btn:
                if (!isPublic && TextUtils.isEmpty(passwordEditText.getText().toString())) {
                    ToastUtils.showToast(context, "请设置密码");
                } else {
                    // The text is passed in both modes; the paths that switch to public mode empty
                    // the field first.
                    passwordSetListener.onPasswordSet(isPublic, passwordEditText.getText().toString());
                    dismiss();
                }
                break;
        }
    }

    @Override
    public void onFocusChange(View view, boolean focus) {
        // Gaining focus is what starts typing, so it switches to password mode.
        if (focus) {
            publicImageView.setVisibility(View.GONE);
            passwordImageView.setVisibility(View.VISIBLE);
            isPublic = false;
        } else {
            publicImageView.setVisibility(View.VISIBLE);
            passwordImageView.setVisibility(View.GONE);
            passwordEditText.setText("");
            // By now the field has already lost focus, so this call changes nothing and does not
            // trigger the listener again.
            passwordEditText.clearFocus();
            isPublic = true;
        }
    }
}
