package com.zennovia.client.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Round avatar image; the clipping and border come from the circleimageview library.
 */
public class CircleImageView extends de.hdodenhof.circleimageview.CircleImageView {
    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
