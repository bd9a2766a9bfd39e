// Stand-in for the Alibaba mobileim (OpenIM) SDK, which no registry serves: only the members this app calls.
// A one-to-one conversation of one user with a contact; its messages are held in memory.
package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.contact.IYWContact;

import java.util.ArrayList;
import java.util.List;

public class YWConversation {
    private final YWP2PConversationBody body;
    /** Each message as {sender id, text}, oldest first. */
    final List<String[]> messages = new ArrayList<>();

    YWConversation(IYWContact contact) {
        body = new YWP2PConversationBody(contact);
    }

    public YWP2PConversationBody getConversationBody() {
        return body;
    }

    public synchronized List<String[]> getMessages() {
        return new ArrayList<>(messages);
    }
}
