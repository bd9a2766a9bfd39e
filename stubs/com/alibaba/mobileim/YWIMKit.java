// Stand-in for the Alibaba mobileim (OpenIM) SDK, which no registry serves: only the members this app calls.
package com.alibaba.mobileim;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.IYWContactService;
import com.alibaba.mobileim.conversation.EServiceContact;
import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.login.IYWLoginService;
import com.alibaba.mobileim.ui.ChattingActivity;
import com.alibaba.mobileim.ui.ConversationListFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * Unlike the SDK's kit, which works through its IM server, this one registers itself by user id in
 * a process-wide map and hands out services that keep all state in memory.
 */
public class YWIMKit {
    private static final Map<String, YWIMKit> BY_USER = new HashMap<>();

    private String userId;
    private final String appKey;
    private final YWIMCore core = new YWIMCore(this);
    private final IYWLoginService loginService = new IYWLoginService(this);
    private final IYWContactService contactService = new IYWContactService(this);
    private final IYWConversationService conversationService = new IYWConversationService(this);

    YWIMKit(String userId, String appKey) {
        this.appKey = appKey;
        setUserId(userId);
    }

    /** The kit whose user this is, for the stand-in's own screens. */
    public static YWIMKit forUser(String userId) {
        synchronized (BY_USER) {
            return BY_USER.get(userId);
        }
    }

    public void setUserId(String userId) {
        synchronized (BY_USER) {
            this.userId = userId;
            BY_USER.put(userId, this);
        }
    }

    public String getUserId() {
        return userId;
    }

    public String getAppKey() {
        return appKey;
    }

    public YWIMCore getIMCore() {
        return core;
    }

    public IYWLoginService getLoginService() {
        return loginService;
    }

    public IYWContactService getContactService() {
        return contactService;
    }

    public IYWConversationService getConversationService() {
        return conversationService;
    }

    /** Opens (making it when needed) the user's chat with this user id. */
    public Intent getChattingActivityIntent(String peerId) {
        return chat(new IYWContactService.Contact(peerId, appKey));
    }

    public Intent getChattingActivityIntent(EServiceContact contact) {
        return chat(contact);
    }

    private Intent chat(IYWContact contact) {
        conversationService.getConversation(contact);
        return new Intent(ChattingActivity.ACTION)
                .putExtra(ChattingActivity.EXTRA_OWNER, userId)
                .putExtra(ChattingActivity.EXTRA_PEER, contact.getUserId());
    }

    public Fragment getConversationFragment() {
        return ConversationListFragment.newInstance(userId);
    }
}
