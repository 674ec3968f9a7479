package com.lantarex.android.common.conference.chat;

import com.lantarex.android.util.ByteArray;

import java.util.HashMap;

/**
 * Maps member ids to their chat sessions; a new id gets a new session.
 */
public class ChatIdMapper {
    private final HashMap<ByteArray, ChatSession> sessions = new HashMap<ByteArray, ChatSession>();

    public synchronized ChatSession resolve(ByteArray id) {
        ChatSession session = sessions.get(id);
        if (session == null) {
            session = new ChatSession();
            sessions.put(id, session);
        }
        return session;
    }
}
