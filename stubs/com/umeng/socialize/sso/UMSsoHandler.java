// Stand-in for the UMeng social SDK, which no registry serves: only the members this app calls.
package com.umeng.socialize.sso;

import android.content.Intent;

public abstract class UMSsoHandler {
    /** Hands a platform client's activity result back to the SDK. */
    public abstract void authorizeCallBack(int requestCode, int resultCode, Intent data);
}
