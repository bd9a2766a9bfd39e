/*
 * Reads and writes single string, boolean and int settings by key. Each call fetches the default
 * preferences again, and writes go through apply().
 */
package com.zennovia.client.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zennovia.client.app.GlobalApp;

/**
 * The app's settings, all in the default SharedPreferences of GlobalApp.mContext. Without a
 * default given, a missing string reads "", a missing boolean false and a missing int 0.
 */
public class PreferenceUtils {

    private static SharedPreferences getPreferences() {
        // GlobalApp.mContext must be set before any call here, since every read and write starts
        // from it.
        return PreferenceManager.getDefaultSharedPreferences(GlobalApp.mContext);
    }

    public static String getString(String key) {
        return getPreferences().getString(key, "");
    }

    public static String getStringOrDefault(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        // apply() updates memory at once, so a following get sees the value, but writes it to disk
        // in the background with no error reported.
        getPreferences().edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key) {
        return getPreferences().getBoolean(key, false);
    }

    /**
     * Same result as getBooleanOrDefault; both spellings are kept.
     */
    public static boolean getBoolean(String key, boolean defValue) {
        return getPreferences().getBoolean(key, defValue);
    }

    public static boolean getBooleanOrDefault(String key, boolean defValue) {
        return getPreferences().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    /**
     * A missing key reads 0, so a stored 0 cannot be told apart from an unset one.
     */
    public static int getInt(String key) {
        return getPreferences().getInt(key, 0);
    }

    public static void putInt(String key, int value) {
        getPreferences().edit().putInt(key, value).apply();
    }
}
