// Stand-in for the Alibaba mobileim (OpenIM) SDK, which no registry serves: only the members this app calls.
package com.alibaba.mobileim.aop;

public enum PointCutEnum implements Pointcut {
    /** The chat screen; advice: a subclass of IMChattingPageUI. */
    CHATTING_FRAGMENT_UI_POINTCUT,
    /** The conversation list; advice: a subclass of IMConversationListUI. */
    CONVERSATION_FRAGMENT_UI_POINTCUT
}
