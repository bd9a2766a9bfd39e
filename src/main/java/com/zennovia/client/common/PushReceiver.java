package com.zennovia.client.common;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.zennovia.client.R;
import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.ui.activity.MainActivity;
import com.zennovia.client.ui.activity.SplashActivity;
import com.zennovia.client.utils.LogUtil;
import com.zennovia.client.utils.PreferenceUtils;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver {
    private static final String LOG_TAG = "JPush";
    private NotificationManager notificationManager;
    private Notification notification;
    public final static int NOTIFICATION_ID = 24;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();

        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            LogUtil.d(LOG_TAG, "ACTION_REGISTRATION_ID");

        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            LogUtil.d(LOG_TAG, "ACTION_MESSAGE_RECEIVED");

            if(bundle.getString(JPushInterface.EXTRA_CONTENT_TYPE).equals("indexNotify")){
                Intent intent1 =new Intent();
                intent1.setAction("com.zennovia.client.home.broadcast");
                GlobalApp.mContext.sendBroadcast(intent1);
            }else if(bundle.getString(JPushInterface.EXTRA_CONTENT_TYPE).equals("liveNotify")){
                String message = bundle.getString(JPushInterface.EXTRA_EXTRA);
                LogUtil.d(LOG_TAG,message.toString());
                try {
                    JSONObject obj = new JSONObject(message);
                    String liveid = obj.optString("liveid");
                    Intent intent1 =new Intent();
                    intent1.setAction("com.zennovia.client.home.live.broadcast");
                    intent1.putExtra("contentId",liveid);
                    GlobalApp.mContext.sendBroadcast(intent1);
                    LogUtil.d(LOG_TAG,liveid);
                } catch (Exception exception) {
                }
            }else {
                boolean isOn = PreferenceUtils.getBooleanOrDefault("com.zennovia.client.message.push", true);
                if (isOn) {
                    showNotification();
                }
                sendNewMessageBroadcast(true);
            }

        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
            LogUtil.d(LOG_TAG, "ACTION_NOTIFICATION_RECEIVED");
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())){

            Intent i = new Intent(context, SplashActivity.class);
            i.putExtras(bundle);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(i);

        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
            LogUtil.d(LOG_TAG, "ACTION_RICHPUSH_CALLBACK");

        } else if(JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
            boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
            LogUtil.d(LOG_TAG, "[MyReceiver]" + intent.getAction() +" connected state change to "+connected);

        } else {
            LogUtil.d(LOG_TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
        }
    }

    private static String bundleToString(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if(key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals(JPushInterface.EXTRA_EXTRA)) {
                if (bundle.getString(JPushInterface.EXTRA_EXTRA).isEmpty()) {
                    LogUtil.d(LOG_TAG, "This message has no Extra data");
                    continue;
                }

                try {
                    JSONObject json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
                    Iterator<String> it =  json.keys();

                    while (it.hasNext()) {
                        String myKey = it.next().toString();
                        sb.append("\nkey:" + key + ", value: [" +
                                myKey + " - " +json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    LogUtil.d(LOG_TAG, "Get message extra JSON error!");
                }
            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

    private void showNotification() {
        int messageCount = PreferenceUtils.getInt("com.zennovia.client.new.message.count") + 1;
        notificationManager = (NotificationManager) GlobalApp.mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);

        if (messageCount > 1) {
            notificationManager.cancel(NOTIFICATION_ID);
        }

        Intent intent = new Intent(GlobalApp.mContext, MainActivity.class);
        intent.putExtra("extra_notification", "notification");
        PendingIntent pi = PendingIntent.getActivity(GlobalApp.mContext,
                0, intent, 0);

        PreferenceUtils.putInt("com.zennovia.client.new.message.count", messageCount);

        Notification.Builder builder = new Notification.Builder(GlobalApp.mContext);
        builder.setAutoCancel(false);
        builder.setTicker("你有" + messageCount + "条未读消息");
        builder.setContentTitle("片刻");
        builder.setContentText("你有" + messageCount + "条未读消息");
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setContentIntent(pi);
        builder.setOngoing(false);
        builder.setNumber(messageCount);
        builder.setAutoCancel(true);
        if (isAppInBackground(GlobalApp.mContext)) {
            builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
        } else {
            builder.setDefaults(Notification.DEFAULT_LIGHTS);
        }
        notification = builder.getNotification();
        notificationManager.notify(NOTIFICATION_ID, notification);
        LogUtil.i("JPush", "通知发送成功");
    }

    private void sendNewMessageBroadcast(boolean hasNew) {
        Intent intent = new Intent();
        intent.setAction("new_message");
        intent.putExtra("hasNew", hasNew);
        GlobalApp.mContext.sendBroadcast(intent);

        PreferenceUtils.putBoolean("com.zennovia.client.new.message", hasNew);
    }

    public static boolean isAppInBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(1);
        if (!runningTasks.isEmpty()) {
            ComponentName topActivity = runningTasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }
}
