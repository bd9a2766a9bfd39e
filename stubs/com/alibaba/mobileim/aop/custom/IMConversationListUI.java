// Stand-in for the Alibaba mobileim (OpenIM) SDK, which no registry serves: only the members this app calls.
package com.alibaba.mobileim.aop.custom;

import android.support.v4.app.Fragment;

import com.alibaba.mobileim.aop.Pointcut;

/** App customisation of the conversation list, bound with AdviceBinder. */
public class IMConversationListUI {
    public IMConversationListUI(Pointcut pointcut) {
    }

    /** Whether the list hides its own title bar. */
    public boolean needHideTitleView(Fragment fragment) {
        return false;
    }
}
