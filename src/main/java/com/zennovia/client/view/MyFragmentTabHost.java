package com.zennovia.client.view;

import android.content.Context;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;

/**
 * Tab host of the main screen: each tab is a fragment shown in the real tab content area, switched
 * through setCurrentTab by the radio buttons of the bottom bar.
 */
public class MyFragmentTabHost extends FragmentTabHost {
    public MyFragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
