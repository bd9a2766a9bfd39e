// Stand-in for the UMeng update SDK, which no registry serves: only the members this app calls.
package com.umeng.update;

public interface UmengUpdateListener {
    /** updateStatus 0: an update exists, 1: none. */
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
