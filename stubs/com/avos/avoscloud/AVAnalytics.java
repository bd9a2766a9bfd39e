// Stand-in for the LeanCloud (avoscloud) SDK, which no registry serves: only the members this app calls.
// A plain stand-in: crash reports go nowhere, as no analytics server is reached.
package com.avos.avoscloud;

import android.content.Context;

public class AVAnalytics {
    public static void enableCrashReport(Context context, boolean enable) {
    }
}
