// Stand-in for the Alibaba mobileim (OpenIM) SDK, which no registry serves: only the members this app calls.
package com.alibaba.mobileim;

import com.alibaba.mobileim.contact.IYWContactService;
import com.alibaba.mobileim.login.YWLoginState;

public class YWIMCore {
    private final YWIMKit kit;

    YWIMCore(YWIMKit kit) {
        this.kit = kit;
    }

    public YWLoginState getLoginState() {
        return kit.getLoginService().getLoginState();
    }

    public IYWContactService getContactService() {
        return kit.getContactService();
    }
}
