package com.zennovia.client.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.util.ActivityNavigator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Network state, request nonce, device and package info, and the small system chores that go with
 * them (clipboard, settings screen, saving a bitmap).
 */
public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isWifiConnected(Context context) {
        return isWifi(context);
    }

    /**
     * The check made before building a request. Callers ignore the answer: ApiClient itself
     * refuses to send while offline.
     */
    public static boolean checkNetwork() {
        return isNetworkAvailable(GlobalApp.mContext);
    }

    public static boolean prepareRequest() {
        return checkNetwork();
    }

    public static boolean prepareUpload() {
        return checkNetwork();
    }

    public static boolean showLoading() {
        return checkNetwork();
    }

    /**
     * The request nonce: the current Unix time in seconds. It goes into the Authorization header
     * and into the sig hash, so one value must serve both.
     */
    public static String getNonce() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getDeviceId() {
        return Settings.Secure.getString(GlobalApp.mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static void copyToClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) GlobalApp.mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
    }

    // 打开本应用的系统设置页 (to grant a refused permission)
    public static void openAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        context.startActivity(intent);
    }

    // Leading and trailing blanks removed; used to refuse a message that is only blanks
    public static String trimText(String text) {
        return text.trim();
    }

    public static void startActivity(Activity activity, Intent intent) {
        ActivityNavigator.startActivity(activity, intent);
    }

    public static void finishActivity(Activity activity) {
        ActivityNavigator.finishActivity(activity);
    }

    /**
     * Writes the bitmap to path, as PNG when the path ends in ".png" and as JPEG otherwise.
     */
    public static void saveBitmap(Bitmap bitmap, String path) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            bitmap.compress(path.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Draws the view as it is laid out now. A view not yet measured (zero width or height) gives
     * null.
     */
    public static Bitmap getViewBitmap(View view) {
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    // Tells the media scanner about a saved file so that it shows in the gallery
    public static void scanMediaFile(File file) {
        GlobalApp.mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }
}
