/*
 * A two-button confirmation dialog with a body text, an optional title area and an optional logo,
 * built from one layout with a fixed style. The constructor inflates the layout, looks up the
 * views and registers this dialog as the click listener of both buttons, so the setters work any
 * time after construction. A tap on either button goes through onClick, which closes the dialog
 * and then reports the choice through the callback given to setCallBack.
 */
package com.zennovia.client.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennovia.client.R;

public class ConfirmDialog extends Dialog implements View.OnClickListener {
    private TextView contentTextView;
    private TextView cancelTextView;
    private TextView sureTextView;
    private ImageView logoImageView;
    private ConfirmCallBack callBack;
    /**
     * Kept only to turn color resource ids into colors in the two text color setters.
     */
    private Context mContext;
    private TextView titleTextView;
    /**
     * The whole title area; showTitleTextView toggles its visibility, while setTitle changes only
     * the text inside it.
     */
    private View titleView;

    public void setCallBack(ConfirmCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Receives the outcome of a button tap; each method runs after the dialog has been dismissed.
     */
    public interface ConfirmCallBack {
        void cancel();

        void sure();
    }

    public ConfirmDialog(Context context) {
        super(context, R.style.Dialog_Style);

        this.mContext = context;

        setContentView(R.layout.dialog_confirm);

        // Must follow setContentView, because the lookups search the inflated layout, and must
        // precede setListener, which needs the found views.
        findViewById();

        setListener();
    }

    private void findViewById() {
        logoImageView = (ImageView) findViewById(R.id.dialog_confirm_logo_img);
        contentTextView = (TextView) findViewById(R.id.dialog_confirm_content_tx);
        cancelTextView = (TextView) findViewById(R.id.dialog_confirm_cancel_tx);
        sureTextView = (TextView) findViewById(R.id.dialog_confirm_sure_tx);
        titleTextView = (TextView) findViewById(R.id.dialog_confirm_title_tx);
        titleView = findViewById(R.id.dialog_confirm_title_view);
    }

    private void setListener() {
        cancelTextView.setOnClickListener(this);

        sureTextView.setOnClickListener(this);
    }

    public void setContent(String content) {
        contentTextView.setText(content);
    }

    public void setLogoImage(int resId) {
        logoImageView.setImageResource(resId);
    }

    public void showLogoImage(boolean isShow) {
        if (isShow) {
            logoImageView.setVisibility(View.VISIBLE);
        } else {
            logoImageView.setVisibility(View.GONE);
        }
    }

    public void showTitleTextView(boolean isShow) {
        if (isShow) {
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
    }

    public void setTitle(String title) {
        titleTextView.setText(title);
    }

    public void setCancelName(String text) {
        cancelTextView.setText(text);
    }

    public void setSureName(String text) {
        sureTextView.setText(text);
    }

    /**
     * Takes a color resource id, not a color value; it is resolved through the context's resources
     * before use.
     */
    public void setSureTextColor(int colorRes) {
        sureTextView.setTextColor(mContext.getResources().getColor(colorRes));
    }

    public void setCancelTextColor(int colorRes) {
        cancelTextView.setTextColor(mContext.getResources().getColor(colorRes));
    }

    @Override
    public void onClick(View v) {
        // With no callback set, neither button does anything, and the dialog stays open.
        switch (v.getId()) {
            case R.id.dialog_confirm_cancel_tx:
                if (callBack != null) {
                    // Dismissed before the callback runs, so the callback sees a dialog that is
                    // already closing.
                    dismiss();
                    callBack.cancel();
                }
                break;
            case R.id.dialog_confirm_sure_tx:
                if (callBack != null) {
                    dismiss();
                    callBack.sure();
                }
                break;
        }
    }
}
