/*
 * Converts dp to whole pixels using the display density, and reads the screen's pixel size.
 */
package com.zennovia.client.utils;

import android.content.Context;

/**
 * dp to px conversion (rounded to the nearest pixel) and the screen size in pixels.
 */
public class DensityUtil {

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the int cast rounds to nearest; example: 3 dp at density 1.5 gives 4.5
        // + 0.5 = 5.0, which is 5 px.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(Context context, float dpValue) {
        return dip2px(context, dpValue);
    }

    public static int dpToPx(Context context, float dpValue) {
        return dip2px(context, dpValue);
    }

    /**
     * Comes from the current display metrics, so it follows the screen's present orientation.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
