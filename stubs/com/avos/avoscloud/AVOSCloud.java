// Stand-in for the LeanCloud (avoscloud) SDK, which no registry serves: only the members this app calls.
// The IM service runs in this process (see AVIMClient), so there is no server to set up.
package com.avos.avoscloud;

import android.content.Context;

public class AVOSCloud {
    public static void initialize(Context context, String applicationId, String clientKey) {
    }
}
