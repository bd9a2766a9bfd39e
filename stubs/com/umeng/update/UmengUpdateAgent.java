// Stand-in for the UMeng update SDK, which no registry serves: only the members this app calls.
// A plain stand-in: there is no update server, so every check finds no update.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
    private static UmengUpdateListener listener;

    public static void setUpdateListener(UmengUpdateListener updateListener) {
        listener = updateListener;
    }

    /** Whether a found update is shown in a dialog; none is ever found, so nothing is shown. */
    public static void setUpdateAutoPopup(boolean autoPopup) {
    }

    /** Reports "no update" (1) to the listener on the main thread. */
    public static void update(Context context) {
        final UmengUpdateListener current = listener;
        if (current != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    current.onUpdateReturned(1, null);
                }
            });
        }
    }
}
