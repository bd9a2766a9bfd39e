// Stand-in for the LeanCloud (avoscloud) SDK, which no registry serves: only the members this app calls.
// A client's handle on a conversation. The conversations themselves (members and message
// history) are kept by id for the whole process.
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationMemberCountCallback;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class AVIMConversation {
    /** One conversation: its member client ids and its messages, oldest first. */
    static final class Room {
        final Set<String> members = new LinkedHashSet<>();
        final List<AVIMMessage> messages = new ArrayList<>();
    }

    static final Map<String, Room> ROOMS = new HashMap<>();

    private final AVIMClient client;
    private final String conversationId;

    AVIMConversation(AVIMClient client, String conversationId) {
        this.client = client;
        this.conversationId = conversationId;
        synchronized (ROOMS) {
            if (!ROOMS.containsKey(conversationId)) {
                ROOMS.put(conversationId, new Room());
            }
        }
    }

    private Room room() {
        return ROOMS.get(conversationId);
    }

    public String getConversationId() {
        return conversationId;
    }

    /** Adds the client to the members; it must be open. */
    public void join(final AVIMConversationCallback callback) {
        AVIMException error = null;
        synchronized (ROOMS) {
            if (client.opened) {
                room().members.add(client.getClientId());
            } else {
                error = new AVIMException("client " + client.getClientId() + " is not open");
            }
        }
        final AVIMException result = error;
        AVIMClient.post(new Runnable() {
            @Override
            public void run() {
                callback.done(result);
            }
        });
    }

    /** The latest messages, at most limit, oldest first. */
    public void queryMessages(int limit, final AVIMMessagesQueryCallback callback) {
        final List<AVIMMessage> latest;
        synchronized (ROOMS) {
            List<AVIMMessage> all = room().messages;
            latest = new ArrayList<>(all.subList(Math.max(0, all.size() - limit), all.size()));
        }
        AVIMClient.post(new Runnable() {
            @Override
            public void run() {
                callback.done(latest, null);
            }
        });
    }

    /** The number of members that are online (their client is open). */
    public void getMemberCount(final AVIMConversationMemberCountCallback callback) {
        int online = 0;
        synchronized (ROOMS) {
            for (String member : room().members) {
                AVIMClient other = AVIMClient.find(member);
                if (other != null && other.opened) {
                    online++;
                }
            }
        }
        final int count = online;
        AVIMClient.post(new Runnable() {
            @Override
            public void run() {
                callback.done(count, null);
            }
        });
    }

    /**
     * Sends from this client, which must be open and a member: the message is kept in the history
     * and handed to every other open member client's registered handlers.
     */
    public void sendMessage(final AVIMMessage message, final AVIMConversationCallback callback) {
        AVIMException error = null;
        List<AVIMClient> receivers = new ArrayList<>();
        synchronized (ROOMS) {
            Room room = room();
            if (!client.opened) {
                error = new AVIMException("client " + client.getClientId() + " is not open");
            } else if (!room.members.contains(client.getClientId())) {
                error = new AVIMException("client " + client.getClientId() + " is not a member of " + conversationId);
            } else {
                message.conversationId = conversationId;
                message.from = client.getClientId();
                message.timestamp = System.currentTimeMillis();
                message.messageId = UUID.randomUUID().toString();
                room.messages.add(message);
                for (String member : room.members) {
                    AVIMClient other = AVIMClient.find(member);
                    if (other != null && other != client && other.opened) {
                        receivers.add(other);
                    }
                }
            }
        }
        for (final AVIMClient receiver : receivers) {
            AVIMClient.post(new Runnable() {
                @Override
                public void run() {
                    if (receiver.opened) {
                        AVIMMessageManager.dispatch(message, receiver.getConversation(conversationId), receiver);
                    }
                }
            });
        }
        final AVIMException result = error;
        AVIMClient.post(new Runnable() {
            @Override
            public void run() {
                callback.done(result);
            }
        });
    }
}
