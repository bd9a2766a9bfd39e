// Stand-in for the LeanCloud (avoscloud) SDK, which no registry serves: only the members this app calls.
package com.avos.avoscloud.im.v2;

import java.util.ArrayList;
import java.util.List;

public class AVIMMessageManager {
    private static final List<Object[]> HANDLERS = new ArrayList<>();

    /** Every message of this class that reaches a client is handed to the handler. */
    public static synchronized void registerMessageHandler(Class<? extends AVIMMessage> clazz, AVIMTypedMessageHandler<?> handler) {
        HANDLERS.add(new Object[]{clazz, handler});
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static void dispatch(AVIMMessage message, AVIMConversation conversation, AVIMClient client) {
        List<Object[]> handlers;
        synchronized (AVIMMessageManager.class) {
            handlers = new ArrayList<>(HANDLERS);
        }
        for (Object[] entry : handlers) {
            if (((Class<?>) entry[0]).isInstance(message)) {
                ((AVIMTypedMessageHandler) entry[1]).onMessage((AVIMTypedMessage) message, conversation, client);
            }
        }
    }
}
