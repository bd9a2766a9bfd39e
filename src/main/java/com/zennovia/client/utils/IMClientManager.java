/*
 * Sets up the cloud SDK once and opens or closes the instant-messaging connection. init must run
 * first: it initializes AVOSCloud, enables crash reports and registers ChatMessageHandler for
 * typed messages. open2 and close2 act on whatever client getClient picks at call time and update
 * the shared opened flag that isOpened reports.
 */
package com.zennovia.client.utils;

import android.content.Context;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessageManager;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.zennovia.client.app.GlobalApp;

public class IMClientManager {

  private static final String TAG = IMClientManager.class.getSimpleName();

  private static IMClientManager instance;

  private boolean opened;

  /**
   * Only the first call initializes; later calls return the existing instance and ignore their
   * arguments.
   */
  public static synchronized IMClientManager init(Context context, String appId, String appKey){
    if(instance == null){
      instance = new IMClientManager();
      AVOSCloud.initialize(context, appId, appKey);
      AVAnalytics.enableCrashReport(context, true);
      AVIMMessageManager.registerMessageHandler(AVIMTypedMessage.class, ChatMessageHandler.getInstance(context));
    }
    return instance;
  }

  /**
   * Chosen anew on every call from the current login state: keyed by the user's uid when logged
   * in, otherwise by one fixed id.
   */
  public AVIMClient getClient(){
    AVIMClient client;
    if(GlobalApp.mApp.isLogin()){
      client = AVIMClient.getInstance(GlobalApp.mApp.getUserInfo().getUid());
    }else{
      client = AVIMClient.getInstance("游客");
    }
    return client;
  }

  /**
   * 打开即时聊天连接
   * */
  public void open2(final AVIMClientCallback callback){
    getClient().open(new AVIMClientCallback() {
      @Override
      public void done(AVIMClient avimClient, AVIMException e) {
        // The caller's callback runs only on success; on an error it is never called and opened
        // keeps its previous value, and close2 behaves the same way.
        if(e == null){
          LogUtil.log(TAG,"即时聊天打开成功");
          opened = true;
          callback.done(avimClient,e);
        }
      }
    });
  }

  /**
   * 关闭即时聊天连接
   * */
  public void close2(final AVIMClientCallback callback){
    getClient().close(new AVIMClientCallback() {
      @Override
      public void done(AVIMClient avimClient, AVIMException e) {
        if(e == null){
          LogUtil.log(TAG,"即时聊天关闭成功");
          opened = false;
          callback.done(avimClient,e);
        }
      }
    });
  }

  public boolean isOpened(){
    return opened;
  }


}
