/*
 * Customizes the IM conversation list so that its built-in title bar is hidden for every host
 * fragment.
 */
package com.zennovia.client.ui.activity;

import android.support.v4.app.Fragment;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMConversationListUI;

public class MyConversation extends IMConversationListUI {
    public MyConversation(Pointcut pointcut) {
        super(pointcut);
    }

    @Override
    public boolean needHideTitleView(Fragment fragment) {
        return true;
    }

}
