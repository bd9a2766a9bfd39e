/*
 * A two-option dialog for choosing an image source, camera or gallery. The constructor inflates
 * the layout, wires both text views to this dialog and lets a tap outside close it. Each tap
 * dismisses the dialog and then calls the matching method of the listener set through
 * setImagePickClickListener.
 */
package com.zennovia.client.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zennovia.client.R;

public class ImagePickDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private TextView cameraTextView;
    private TextView galleryTextView;
    private ImagePickClickListener imagePickClickListener;

    public void setImagePickClickListener(ImagePickClickListener imagePickClickListener) {
        this.imagePickClickListener = imagePickClickListener;
    }

    public interface ImagePickClickListener {
        void galleryClick();

        void cameraClick();
    }

    public ImagePickDialog(Context context, int theme) {
        super(context, theme);

        setContentView(R.layout.dialog_pick_pic);

        cameraTextView = (TextView) findViewById(R.id.dialog_pic_pick_camera_tx);
        galleryTextView = (TextView) findViewById(R.id.dialog_pic_pick_gallery_tx);

        setListener();

        setCanceledOnTouchOutside(true);
    }

    private void setListener() {
        cameraTextView.setOnClickListener(this);
        galleryTextView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The listener must be set before either option is tapped; it is called after dismiss.
            case R.id.dialog_pic_pick_camera_tx:
                dismiss();
                imagePickClickListener.cameraClick();

                break;
            case R.id.dialog_pic_pick_gallery_tx:
                dismiss();
                imagePickClickListener.galleryClick();

                break;
        }
    }
}
