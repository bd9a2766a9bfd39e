// Stand-in for the Xiaomi MiPush SDK, which no registry serves: only the members this app calls.
// A plain stand-in: no push server is reached and no push arrives; the topics the app subscribes
// are kept on this device and each command is confirmed (result code 0) to the app's receiver.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class MiPushClient {

    public static final String COMMAND_SUBSCRIBE_TOPIC = "subscribe-topic";
    public static final String COMMAND_UNSUBSCRIBE_TOPIC = "unsubscribe-topic";

    private static final String PREFS = "mipush_standin";

    public static void subscribe(Context context, String topic, String category) {
        Set<String> topics = topics(context);
        topics.add(topic);
        prefs(context).edit().putStringSet("topics", topics).apply();
        confirm(context, COMMAND_SUBSCRIBE_TOPIC);
    }

    public static void unsubscribe(Context context, String topic, String category) {
        Set<String> topics = topics(context);
        topics.remove(topic);
        prefs(context).edit().putStringSet("topics", topics).apply();
        confirm(context, COMMAND_UNSUBSCRIBE_TOPIC);
    }

    private static Set<String> topics(Context context) {
        return new HashSet<>(prefs(context).getStringSet("topics", new HashSet<String>()));
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    // The command result goes to the app's PushMessageReceiver, as the SDK delivers it.
    private static void confirm(Context context, String command) {
        Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_COMMAND, new MiPushCommandMessage(command, 0L, null));
        context.sendBroadcast(intent);
    }
}
