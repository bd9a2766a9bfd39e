/*
 * Offers a choice between writing an article and writing a music post, and each choice requires a
 * logged-in user. Any tap first dismisses the dialog. The article and music options then either
 * show the not-logged-in dialog or start the matching write activity, passing on the collection id
 * from setCollId when one was given.
 */
package com.zennovia.client.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.zennovia.client.R;
import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.ui.activity.WriteActivity;
import com.zennovia.client.ui.activity.WriteMusicActivity;
import com.zennovia.client.utils.DialogUtil;

public class WriteDialog extends Dialog implements View.OnClickListener{
    private ImageView articleImageView;
    private ImageView musicImageView;
    private ImageView closeImageView;

    private Context context;

    /**
     * Optional id sent as extra_collid; it stays null unless setCollId is called before a tap.
     */
    private String collId;

    public WriteDialog(Context context) {
        super(context, R.style.Dialog_Write_Style);
        this.context = context;
        setContentView(R.layout.dialog_write);
        initView();
        setListener();
    }

    private void initView() {
        articleImageView = (ImageView) findViewById(R.id.dialog_write_article_imageView);
        musicImageView = (ImageView) findViewById(R.id.dialog_write_music_imageView);
        closeImageView = (ImageView) findViewById(R.id.dialog_write_close_img);
    }

    private void setListener() {
        closeImageView.setOnClickListener(this);
        musicImageView.setOnClickListener(this);
        articleImageView.setOnClickListener(this);
    }

    public void setCollId(String collId) {
        this.collId = collId;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.dialog_write_close_img:
                dismiss();
                break;
            case R.id.dialog_write_article_imageView:
                dismiss();
                // The dialog is already closed at this point, so a logged-out user sees only the
                // login prompt.
                if (!GlobalApp.mApp.isLogin()) {
                    DialogUtil.showNotLoginDialog(context);
                } else {
                    intent.setClass(context, WriteActivity.class);
                    // Only the article path sets extra_type to 1; the music intent carries no type
                    // extra.
                    intent.putExtra("extra_type", 1);
                    // Both null and empty ids are skipped, so the activity then gets no collection
                    // extra at all.
                    if (!TextUtils.isEmpty(collId)) {
                        intent.putExtra("extra_collid", collId);
                    }
                    context.startActivity(intent);
                }
                break;
            case R.id.dialog_write_music_imageView:
                dismiss();
                if (!GlobalApp.mApp.isLogin()) {
                    DialogUtil.showNotLoginDialog(context);
                } else {
                    intent.setClass(context, WriteMusicActivity.class);
                    if (!TextUtils.isEmpty(collId)) {
                        intent.putExtra("extra_collid", collId);
                    }
                    context.startActivity(intent);
                }
                break;
        }
    }
}
