// Stand-in for the UMeng social SDK, which no registry serves: only the members this app calls.
package com.umeng.socialize.controller.listener;

import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public class SocializeListeners {

    public interface SnsPostListener {
        void onStart();

        /** eCode 200 means the post went out. */
        void onComplete(SHARE_MEDIA platform, int eCode);
    }

    public interface UMAuthListener {
        void onStart(SHARE_MEDIA platform);

        /** value holds "uid" and "access_token" of the signed-in platform user. */
        void onComplete(Bundle value, SHARE_MEDIA platform);
    }

    public interface UMDataListener {
        void onStart();

        /** status 200 with the user's "uid", "screen_name" and "profile_image_url". */
        void onComplete(int status, Map<String, Object> info);
    }
}
