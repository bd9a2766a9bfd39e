/*
 * Dialog with an accept and a not-accept option, highlighting the current one. setSubmission maps
 * an integer flag to a choice and lights its label and mark. Tapping a label reports the choice as
 * text to the listener, updates the highlight and dismisses.
 */
package com.zennovia.client.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennovia.client.R;

public class SubmissionDialog extends Dialog implements View.OnClickListener{
    private Context mContext;

    private TextView acceptTextView;
    private ImageView acceptImageView;

    private TextView noAcceptTextView;
    private ImageView noAcceptImageView;

    /**
     * Receives the chosen label text, not the integer flag used by setSubmission.
     */
    private SubmissionListener submissionListener;

    public interface SubmissionListener{
        void submission(String s);
    }

    public SubmissionDialog(Context context) {
        super(context, R.style.Dialog_Style);

        mContext = context;

        // 设置内容
        setContentView(R.layout.dialog_submission);

        setCanceledOnTouchOutside(true);
        findViewById();

        setListener();
    }

    private void findViewById() {
        acceptImageView = (ImageView) findViewById(R.id.dialog_submission_accept_img);
        noAcceptImageView = (ImageView) findViewById(R.id.dialog_submission_no_accept_img);
        acceptTextView = (TextView) findViewById(R.id.dialog_submission_accept_tx);
        noAcceptTextView = (TextView) findViewById(R.id.dialog_submission_no_accept_tx);
    }

    private void setListener() {
        acceptTextView.setOnClickListener(this);
        noAcceptTextView.setOnClickListener(this);
    }

    public void setSubmissionListener(SubmissionListener submissionListener){
        this.submissionListener = submissionListener;
    }


    /**
     * Only 0 selects the not-accept option; any other value, such as 1 or -1, selects accept. Both
     * options are first reset to the plain colour with their marks hidden, so exactly one is lit
     * afterwards.
     */
    public void setSubmission(int isPublic){
        String submission = (isPublic == 0) ? "不接受" : "接受";
        acceptTextView.setTextColor(mContext.getResources().getColor(R.color.color_333333));
        acceptImageView.setVisibility(View.GONE);

        noAcceptTextView.setTextColor(mContext.getResources().getColor(R.color.color_333333));
        noAcceptImageView.setVisibility(View.GONE);
        if (submission.equals("接受")){
            acceptTextView.setTextColor(mContext.getResources().getColor(R.color.color_57ad68));
            acceptImageView.setVisibility(View.VISIBLE);
        }else{
            noAcceptTextView.setTextColor(mContext.getResources().getColor(R.color.color_57ad68));
            noAcceptImageView.setVisibility(View.VISIBLE);
        }
    }



    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.dialog_submission_accept_tx:
                // The listener gets the label text, and setSubmission gets the matching flag 1.
                // Both happen only when a listener is set, but the dialog closes either way.
                if (submissionListener != null){
                    submissionListener.submission("接受");
                    setSubmission(1);
                }
                dismiss();
                break;
            case R.id.dialog_submission_no_accept_tx:
                // Mirrors the accept branch with the not-accept text and flag 0.
                if (submissionListener != null){
                    submissionListener.submission("不接受");
                    setSubmission(0);
                }
                dismiss();
                break;

        }
    }
}
