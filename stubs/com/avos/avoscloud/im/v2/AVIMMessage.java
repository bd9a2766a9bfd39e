// Stand-in for the LeanCloud (avoscloud) SDK, which no registry serves: only the members this app calls.
package com.avos.avoscloud.im.v2;

public class AVIMMessage {
    String conversationId;
    String from;
    long timestamp;
    String messageId;
}
