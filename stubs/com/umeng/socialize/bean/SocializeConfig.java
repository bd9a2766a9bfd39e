// Stand-in for the UMeng social SDK, which no registry serves: only the members this app calls.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

    /**
     * The handler that waits for a platform client's activity result. The stand-in starts no
     * platform client (its sign-in answers at once), so no request code has a handler.
     */
    public UMSsoHandler getSsoHandler(int requestCode) {
        return null;
    }
}
