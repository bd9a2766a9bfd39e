// Stand-in for the Alibaba mobileim (OpenIM) SDK, which no registry serves: only the members this app calls.
// The IM server is a plain stand-in held in memory in this process: each user's conversations, and
// a sent message is added to the sender's and to the receiver's conversation (unless the receiver
// blacklisted the sender). Open chat screens are told to refresh.
package com.alibaba.mobileim.conversation;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.IYWContactService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IYWConversationService {
    private static final Map<String, Map<String, YWConversation>> BOXES = new HashMap<>();
    private static final List<Runnable> WATCHERS = new ArrayList<>();

    private final YWIMKit kit;

    public IYWConversationService(YWIMKit kit) {
        this.kit = kit;
    }

    private static Map<String, YWConversation> box(String owner) {
        Map<String, YWConversation> box = BOXES.get(owner);
        if (box == null) {
            box = new LinkedHashMap<>();
            BOXES.put(owner, box);
        }
        return box;
    }

    private static YWConversation conversation(String owner, IYWContact contact) {
        Map<String, YWConversation> box = box(owner);
        YWConversation conversation = box.get(contact.getUserId());
        if (conversation == null) {
            conversation = new YWConversation(contact);
            box.put(contact.getUserId(), conversation);
        }
        return conversation;
    }

    /** The user's conversation with this contact, made when there is none. */
    public YWConversation getConversation(IYWContact contact) {
        synchronized (BOXES) {
            return conversation(kit.getUserId(), contact);
        }
    }

    public List<YWConversation> getConversationList() {
        synchronized (BOXES) {
            return new ArrayList<>(box(kit.getUserId()).values());
        }
    }

    public void deleteConversation(YWConversation conversation) {
        synchronized (BOXES) {
            box(kit.getUserId()).values().remove(conversation);
        }
    }

    public void sendMessage(YWConversation conversation, String text) {
        String from = kit.getUserId();
        IYWContact to = conversation.getConversationBody().getContact();
        synchronized (BOXES) {
            synchronized (conversation) {
                conversation.messages.add(new String[]{from, text});
            }
            if (!IYWContactService.isBlack(to.getUserId(), from, kit.getAppKey())) {
                YWConversation other = conversation(to.getUserId(), new IYWContactService.Contact(from, kit.getAppKey()));
                synchronized (other) {
                    other.messages.add(new String[]{from, text});
                }
            }
        }
        Handler main = new Handler(Looper.getMainLooper());
        synchronized (WATCHERS) {
            for (Runnable watcher : WATCHERS) {
                main.post(watcher);
            }
        }
    }

    /** Runs on the main thread after every sent message while registered. */
    public static void watch(Runnable watcher, boolean on) {
        synchronized (WATCHERS) {
            if (on) {
                WATCHERS.add(watcher);
            } else {
                WATCHERS.remove(watcher);
            }
        }
    }
}
