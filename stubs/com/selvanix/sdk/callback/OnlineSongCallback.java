// Stand-in for the missing parts of the selvanix music SDK, which no registry serves: only the members this app and the SDK files in the tree call.
package com.selvanix.sdk.callback;

public interface OnlineSongCallback {
    /** status 0 with the song (an entities.OnlineSong, null when there is none), else an error. */
    void onResponse(int status, Object result);
}
