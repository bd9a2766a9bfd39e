// Stand-in for the LeanCloud (avoscloud) SDK, which no registry serves: only the members this app calls.
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Finds the conversations with a given id ("objectId") and/or holding given members. */
public class AVIMConversationQuery {
    private final AVIMClient client;
    private Object objectId;
    private final List<String> members = new ArrayList<>();

    AVIMConversationQuery(AVIMClient client) {
        this.client = client;
    }

    /** Only the key "objectId" (the conversation id) is kept by the stand-in's conversations. */
    public AVIMConversationQuery whereEqualTo(String key, Object value) {
        if (!"objectId".equals(key)) {
            throw new IllegalArgumentException("unsupported key " + key);
        }
        objectId = value;
        return this;
    }

    public AVIMConversationQuery containsMembers(List<String> clientIds) {
        members.addAll(clientIds);
        return this;
    }

    public void findInBackground(final AVIMConversationQueryCallback callback) {
        final List<AVIMConversation> found = new ArrayList<>();
        synchronized (AVIMConversation.ROOMS) {
            for (Map.Entry<String, AVIMConversation.Room> entry : AVIMConversation.ROOMS.entrySet()) {
                if ((objectId == null || objectId.equals(entry.getKey())) && entry.getValue().members.containsAll(members)) {
                    found.add(client.getConversation(entry.getKey()));
                }
            }
        }
        AVIMClient.post(new Runnable() {
            @Override
            public void run() {
                callback.done(found, null);
            }
        });
    }
}
