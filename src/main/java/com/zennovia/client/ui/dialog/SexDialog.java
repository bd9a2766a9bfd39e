/*
 * Dialog offering a male and a female option, with the current one highlighted. setSexTextView
 * reads the current text from a caller-owned TextView and highlights the matching option. Tapping
 * an option reports the choice to the listener, writes it back into that TextView and dismisses.
 * Only the two labels take clicks; the images only mark the selection.
 */
package com.zennovia.client.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennovia.client.R;

public class SexDialog extends Dialog implements View.OnClickListener{
    private Context mContext;
    private TextView maleTextView;
    private ImageView maleImageView;
    private TextView femaleTextView;
    private ImageView femaleImageView;

    private SexUtilListener sexUtilListener;
    private TextView sexTextView;

    public SexDialog(Context context,int theme) {
        super(context,theme);

        mContext = context;

        // 设置内容
        setContentView(R.layout.dialog_sex);

        setCanceledOnTouchOutside(true);
        findViewById();

        setListener();
    }

    private void findViewById() {
        maleTextView = (TextView) findViewById(R.id.dialog_sex_male_tx);
        maleImageView = (ImageView) findViewById(R.id.dialog_sex_male_img);
        femaleTextView = (TextView) findViewById(R.id.dialog_sex_female_tx);
        femaleImageView = (ImageView) findViewById(R.id.dialog_sex_female_img);
    }

    public void setSexUtilListener(SexUtilListener sexUtilListener){
        this.sexUtilListener = sexUtilListener;
    }

    public interface SexUtilListener{
        void sex(String s);
    }
    public void setSexTextView(TextView textView){
        sexTextView = textView;
        // The TextView's current text decides the starting highlight.
        setSex(sexTextView.getText().toString());
    }
    private void setListener() {
        maleTextView.setOnClickListener(this);
        femaleTextView.setOnClickListener(this);
    }

    /**
     * Both options are first reset to the plain colour with their marks hidden, then exactly one
     * is lit: the male option for exactly "男", and the female option for any other text.
     */
    private void setSex(String sex){
        maleTextView.setTextColor(mContext.getResources().getColor(R.color.color_333333));
        maleImageView.setVisibility(View.GONE);
        femaleTextView.setTextColor(mContext.getResources().getColor(R.color.color_333333));
        femaleImageView.setVisibility(View.GONE);
        if (sex.equals("男")){
            maleTextView.setTextColor(mContext.getResources().getColor(R.color.color_57ad68));
            maleImageView.setVisibility(View.VISIBLE);
        }else{
            femaleTextView.setTextColor(mContext.getResources().getColor(R.color.color_57ad68));
            femaleImageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // Each branch reports to the listener only if one is set, but always writes the label into
        // the TextView from setSexTextView. That method therefore has to be called before any tap.
        switch (view.getId()){
            case R.id.dialog_sex_male_tx:
                if (sexUtilListener != null){
                    sexUtilListener.sex("男");
                }
                sexTextView.setText("男");
                dismiss();
                break;
            case R.id.dialog_sex_female_tx:
                if (sexUtilListener != null){
                    sexUtilListener.sex("女");
                }
                sexTextView.setText("女");
                dismiss();
                break;
        }
    }
}
