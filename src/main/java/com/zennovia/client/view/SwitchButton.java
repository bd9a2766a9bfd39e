package com.zennovia.client.view;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

/**
 * On/off switch used by the settings screens; a CompoundButton, so callers use setChecked and
 * CompoundButton.OnCheckedChangeListener.
 */
public class SwitchButton extends SwitchCompat {
    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
