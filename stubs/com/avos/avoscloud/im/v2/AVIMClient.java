// Stand-in for the LeanCloud (avoscloud) SDK, which no registry serves: only the members this app calls.
// The IM service runs in this process: clients are kept by id, and conversations (see
// AVIMConversation) deliver each sent message to every other member client that is open, through
// the handlers registered with AVIMMessageManager, on the main thread.
package com.avos.avoscloud.im.v2;

import android.os.Handler;
import android.os.Looper;

import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;

import java.util.HashMap;
import java.util.Map;

public class AVIMClient {
    private static final Map<String, AVIMClient> CLIENTS = new HashMap<>();

    private final String clientId;
    volatile boolean opened;

    private AVIMClient(String clientId) {
        this.clientId = clientId;
    }

    /** One client per id. */
    public static AVIMClient getInstance(String clientId) {
        synchronized (CLIENTS) {
            AVIMClient client = CLIENTS.get(clientId);
            if (client == null) {
                client = new AVIMClient(clientId);
                CLIENTS.put(clientId, client);
            }
            return client;
        }
    }

    static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    static AVIMClient find(String clientId) {
        synchronized (CLIENTS) {
            return CLIENTS.get(clientId);
        }
    }

    public String getClientId() {
        return clientId;
    }

    /** Connects: from now on the client receives the messages of its conversations. */
    public void open(final AVIMClientCallback callback) {
        opened = true;
        post(new Runnable() {
            @Override
            public void run() {
                callback.done(AVIMClient.this, null);
            }
        });
    }

    /** Disconnects: the client stays a member of its conversations but receives nothing. */
    public void close(final AVIMClientCallback callback) {
        opened = false;
        post(new Runnable() {
            @Override
            public void run() {
                callback.done(AVIMClient.this, null);
            }
        });
    }

    /** This client's handle on the conversation with this id (the app's rooms are made by its server). */
    public AVIMConversation getConversation(String conversationId) {
        return new AVIMConversation(this, conversationId);
    }

    public AVIMConversationQuery getQuery() {
        return new AVIMConversationQuery(this);
    }
}
