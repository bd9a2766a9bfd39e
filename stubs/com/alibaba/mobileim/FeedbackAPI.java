// Stand-in for the Alibaba mobileim (OpenIM) SDK, which no registry serves: only the members this app calls.
// The feedback service is a plain stand-in: after init, feedback is a chat with the "feedback"
// account held in memory like any other conversation.
package com.alibaba.mobileim;

import android.app.Application;
import android.content.Intent;

public class FeedbackAPI {
    private static String appKey;

    public static void init(Application application, String key) {
        appKey = key;
    }

    /** The feedback screen, or null before init. */
    public static Intent getFeedbackActivityIntent() {
        if (appKey == null) {
            return null;
        }
        return YWAPI.getIMKitInstance("feedback_visitor", appKey).getChattingActivityIntent("feedback");
    }
}
