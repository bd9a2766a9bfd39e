// Stand-in for the Alibaba mobileim (OpenIM) SDK, which no registry serves: only the members this app calls.
// Contacts and blacklists are held in memory in this process.
package com.alibaba.mobileim.contact;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.YWConversation;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class IYWContactService {
    private static final Map<String, Set<String>> BLACKLISTS = new HashMap<>();

    private final YWIMKit kit;
    private IYWContactHeadClickCallback headClickCallback;

    public IYWContactService(YWIMKit kit) {
        this.kit = kit;
    }

    /** A contact known by its id and app key. */
    public static class Contact implements IYWContact {
        private final String userId;
        private final String appKey;

        public Contact(String userId, String appKey) {
            this.userId = userId;
            this.appKey = appKey;
        }

        @Override
        public String getUserId() {
            return userId;
        }

        @Override
        public String getAppKey() {
            return appKey;
        }

        @Override
        public String getShowName() {
            return null;
        }
    }

    public void setContactHeadClickCallback(IYWContactHeadClickCallback callback) {
        headClickCallback = callback;
    }

    public IYWContactHeadClickCallback getContactHeadClickCallback() {
        return headClickCallback;
    }

    /** The contact of one of the user's conversations, or null when there is none. */
    public IYWContact getContactProfileInfo(String userId, String appKey) {
        for (YWConversation conversation : kit.getConversationService().getConversationList()) {
            IYWContact contact = conversation.getConversationBody().getContact();
            if (contact.getUserId().equals(userId)) {
                return contact;
            }
        }
        return null;
    }

    private static Set<String> blacklist(String owner) {
        Set<String> set = BLACKLISTS.get(owner);
        if (set == null) {
            set = new HashSet<>();
            BLACKLISTS.put(owner, set);
        }
        return set;
    }

    /** Whether owner has blacklisted userId. */
    public static boolean isBlack(String owner, String userId, String appKey) {
        synchronized (BLACKLISTS) {
            return blacklist(owner).contains(userId + "@" + appKey);
        }
    }

    public boolean isBlackContact(String userId, String appKey) {
        return isBlack(kit.getUserId(), userId, appKey);
    }

    /**
     * Blacklist changes cannot fail here: the callback always gets onSuccess, posted to the main
     * thread, whereas the SDK's server round trip can end in onError.
     */
    public void addBlackContact(String userId, String appKey, IWxCallback callback) {
        synchronized (BLACKLISTS) {
            blacklist(kit.getUserId()).add(userId + "@" + appKey);
        }
        succeed(callback);
    }

    public void removeBlackContact(String userId, String appKey, IWxCallback callback) {
        synchronized (BLACKLISTS) {
            blacklist(kit.getUserId()).remove(userId + "@" + appKey);
        }
        succeed(callback);
    }

    private static void succeed(final IWxCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        });
    }
}
