/*
 * Pairs an AVIMConversation with one AVIMMessage in two public, mutable fields.
 */
package com.zennovia.client.living.model;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMMessage;

public class ConversationMessage {

    public AVIMConversation conversation;

    public AVIMMessage message;
}
