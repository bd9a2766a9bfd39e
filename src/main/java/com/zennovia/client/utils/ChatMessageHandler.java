/*
 * Receives typed instant messages for every conversation, wraps each message with its conversation
 * in a ConversationMessage and posts it on the default EventBus for subscribers elsewhere. One
 * instance is kept, registered by IMClientManager.init, and it holds the application context of
 * the first context passed in.
 */
package com.zennovia.client.utils;

import android.content.Context;
import android.text.TextUtils;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.AVIMTypedMessageHandler;
import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.living.model.ConversationMessage;

import de.greenrobot.event.EventBus;

public class ChatMessageHandler extends AVIMTypedMessageHandler<AVIMTypedMessage> {

  private static final String TAG = ChatMessageHandler.class.getSimpleName();

  private Context context;

  private static ChatMessageHandler instance;

  /**
   * Only the first call's context is used; later calls return the same instance whatever context
   * they pass.
   */
  public static synchronized ChatMessageHandler getInstance(Context context){
    if(instance == null){
      instance = new ChatMessageHandler(context);
    }
    return instance;
  }

  private ChatMessageHandler(Context context){
    this.context = context.getApplicationContext();
  }

  @Override
  public void onMessage(AVIMTypedMessage message, AVIMConversation conversation, AVIMClient client) {
    super.onMessage(message, conversation, client);
    ConversationMessage m = new ConversationMessage();
    m.conversation = conversation;
    m.message = message;
    // Posts when logged in and the receiving client's id equals the user's uid, or when logged
    // out; while logged in, a message for any other client id is dropped.
    if(GlobalApp.mApp.isLogin()&&TextUtils.equals(client.getClientId(),GlobalApp.mApp.getUserInfo().getUid())){
      EventBus.getDefault().post(m);
    }else if(!GlobalApp.mApp.isLogin()){
      EventBus.getDefault().post(m);
    }
  }

  @Override
  public void onMessageReceipt(AVIMTypedMessage message, AVIMConversation conversation, AVIMClient client) {
    super.onMessageReceipt(message, conversation, client);
  }
}
