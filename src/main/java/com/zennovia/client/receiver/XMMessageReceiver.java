package com.zennovia.client.receiver;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.zennovia.client.R;
import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.ui.activity.MessageActivity;
import com.zennovia.client.utils.LogUtil;
import com.zennovia.client.utils.PreferenceUtils;
import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class XMMessageReceiver extends PushMessageReceiver {
	private static final String TAG = XMMessageReceiver.class.getSimpleName();
	private NotificationManager notificationManager;
	public static final int NOTIFI_ID = 24;
	public static final String ACTION_CHECK_MESSAGE = "zennovia.messagebox.action.check";
	private Notification notification;

	@Override
	public void onReceiveMessage(Context context, MiPushMessage message) {
		LogUtil.debug("XMMessageReceiver", "收到推送消息 " + message.getContent());
		String content = message.getContent();
		LogUtil.debug("XMMessageReceiver", String.valueOf(content));
		if (content != null && content.length() != 0) {
			try {
				JSONObject jsonObj = new JSONObject(content);
				if (!jsonObj.isNull(EXTRA_MESSAGE)) {
					if (jsonObj.getBoolean(EXTRA_MESSAGE)) {
						checkMessage();
					}
				}
				if (!jsonObj.isNull("directmsg")) {
					// 发送私信消息
					String contentMsg = jsonObj.getString("directmsg");
					sendBoxMessage(true);
					sendChatMessage(contentMsg);
					LogUtil.debug(TAG, contentMsg);
				}
				if (!jsonObj.isNull("content")) {
					if (GlobalApp.mApp.isLogin()) {
						LogUtil.debug(TAG, "收到未读消息");
						String contentMsg = jsonObj.getString("content");
						// 使用 Notification 显示
						LogUtil.debug(TAG, PreferenceUtils.getBoolean("com.zennovia.client.message.push") + "");
						if (PreferenceUtils.getBoolean("com.zennovia.client.message.push", true)
								&& android.os.Build.VERSION.SDK_INT >= 11) {
							sendNotification(contentMsg);
							LogUtil.debug(TAG, "发送消息");
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public static final String ACTION_NEW_MESSAGE = "zennovia.messagebox.action.broadcast";
	public static final String EXTRA_MESSAGE = "messagebox";
	public static final String EXTRA_DOWNLOAD = "hasNewDownLoad";

	/**
	 * 发送通知检查消息列表
	 */
	private void checkMessage() {
		Intent intent = new Intent();
		intent.setAction(ACTION_CHECK_MESSAGE);
		GlobalApp.mContext.sendBroadcast(intent);
	}

	/**
	 * 发送新消息广播
	 */
	private void sendBoxMessage(boolean flag) {
		Intent intent = new Intent();
		intent.setAction(ACTION_NEW_MESSAGE);
		intent.putExtra(EXTRA_MESSAGE, flag);
		GlobalApp.mContext.sendBroadcast(intent);
	}

	public static final String ACTION_CHAT = "com.zennovia.chat";

	/**
	 * 发送聊天消息给聊天页面
	 */
	private void sendChatMessage(String uid) {
		Intent intent = new Intent();
		intent.setAction(ACTION_CHAT);
		intent.putExtra("uid", uid);
		GlobalApp.mContext.sendBroadcast(intent);
	}

	@Override
	public void onCommandResult(Context context, MiPushCommandMessage message) {
		String command = message.getCommand();

		String log;
		if ("register".equals(command)) {
			if (message.getResultCode() == 0L) {
				log = "小米推送注册成功";
			} else {
				log = "小米推送注册失败";
			}
		} else if ("set-alias".equals(command)) {
			if (message.getResultCode() == 0L) {
				log = "设置别名成功";
			} else {
				log = "设置别名失败";
			}
		} else if ("unset-alias".equals(command)) {
			if (message.getResultCode() == 0L) {
				log = "取消别名成功";
			} else {
				log = "取消别名失败";
			}
		} else if (MiPushClient.COMMAND_SUBSCRIBE_TOPIC.equals(command)) {
			if (message.getResultCode() == 0L) {
				log = "订阅主题成功";
			} else {
				log = "订阅主题失败";
			}
		} else if (MiPushClient.COMMAND_UNSUBSCRIBE_TOPIC.equals(command)) {
			if (message.getResultCode() == 0L) {
				log = "取消主题订阅成功";
			} else {
				log = "取消主题订阅失败";
			}
		} else if ("accept-time".equals(command)) {
			if (message.getResultCode() == 0L) {
				log = "设置推送时间成功";
			} else {
				log = "设置推送时间失败";
			}
		} else {
			log = message.getReason();
		}
		LogUtil.debug("DemoMessageReceiver", log);
	}

	@SuppressLint("SimpleDateFormat")
	public static String getSimpleDate() {
		SimpleDateFormat format = new SimpleDateFormat("MM-dd hh:mm:ss");
		return format.format(new Date());
	}

	/**
	 * 发送通知
	 */
	private void sendNotification(String msg) {
		if (PreferenceUtils.getBoolean("com.zennovia.client.at.message.center")) {
			LogUtil.debug(TAG, "在消息中心");
		} else {
			if (PreferenceUtils.getBoolean("com.zennovia.client.at.chat")) {
				LogUtil.debug(TAG, "在聊天界面");
			} else {
				int newMessageCount = PreferenceUtils
						.getInt("com.zennovia.client.new.message.count");
				newMessageCount++;
				notificationManager = (NotificationManager) GlobalApp.mContext
						.getSystemService(Context.NOTIFICATION_SERVICE);
				if (newMessageCount > 1)
					notificationManager.cancel(NOTIFI_ID);
				Intent intent = new Intent(GlobalApp.mContext, MessageActivity.class);
				PendingIntent mPendingIntent = PendingIntent.getActivity(
						GlobalApp.mContext, 0, intent, 0);
				notification = new Notification();
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				notification.icon = R.drawable.ic_logo_36;
				notification.tickerText = msg;
				if (isApplicationBroughtToBackground(GlobalApp.mContext)) {
					notification.defaults |= Notification.DEFAULT_SOUND;
				}
				notification.defaults |= Notification.DEFAULT_LIGHTS;
				PreferenceUtils.putInt("com.zennovia.client.new.message.count", newMessageCount);
				notification.setLatestEventInfo(GlobalApp.mContext, "片刻", "你有"
						+ newMessageCount + "条未读消息", mPendingIntent);
				notificationManager.notify(NOTIFI_ID, notification);
				LogUtil.debug(TAG, "通知发送成功");
			}
		}
	}

	/**
	 * 判断应用是否在后台
	 */
	public static boolean isApplicationBroughtToBackground(final Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (!tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			if (!topActivity.getPackageName().equals(context.getPackageName())) {
				return true;
			}
		}
		return false;
	}

}
