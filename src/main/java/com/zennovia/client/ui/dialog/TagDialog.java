/*
 * A dialog that only passes its context and theme resource on to the platform Dialog constructor.
 */
package com.zennovia.client.ui.dialog;

import android.app.Dialog;
import android.content.Context;

public class TagDialog extends Dialog {
    public TagDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
