// Stand-in for the LeanCloud (avoscloud) SDK, which no registry serves: only the members this app calls.
package com.avos.avoscloud.im.v2;

/** Receives the messages of the registered type (see AVIMMessageManager) on the main thread. */
public class AVIMTypedMessageHandler<T extends AVIMTypedMessage> {
    public void onMessage(T message, AVIMConversation conversation, AVIMClient client) {
    }

    public void onMessageReceipt(T message, AVIMConversation conversation, AVIMClient client) {
    }
}
