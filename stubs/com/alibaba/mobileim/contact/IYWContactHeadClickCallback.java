// Stand-in for the Alibaba mobileim (OpenIM) SDK, which no registry serves: only the members this app calls.
package com.alibaba.mobileim.contact;

import android.content.Context;
import android.content.Intent;

public interface IYWContactHeadClickCallback {
    Intent onDisposeProfileHeadClick(Context context, String userId, String appKey);

    /** The screen to open when a contact's head is tapped in a chat, or null for none. */
    Intent onShowProfileActivity(String userId, String appKey);
}
