/*
 * Wraps Android Toast: plain messages are short at the default position, while the shadow and
 * points messages go through showCentered with their own length.
 */
package com.zennovia.client.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 提示工具类: short toasts at the usual place; the shadow (shopping) and points toasts are centered,
 * and points stay longer.
 */
public class ToastUtils {

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, String text) {
        showToast(context, text);
    }

    public static void show(Context context, int resId) {
        // The id is resolved through the given context; an unknown id throws
        // Resources.NotFoundException before any toast appears.
        showToast(context, context.getString(resId));
    }

    public static void showShadowToast(Context context, String text) {
        showCentered(context, text, Toast.LENGTH_SHORT);
    }

    public static void showPoints(Context context, String text) {
        showCentered(context, text, Toast.LENGTH_LONG);
    }

    private static void showCentered(Context context, String text, int duration) {
        Toast toast = Toast.makeText(context, text, duration);
        // Zero offsets put the toast exactly at the screen centre.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
