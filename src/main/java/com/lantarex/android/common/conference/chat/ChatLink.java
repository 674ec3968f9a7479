package com.lantarex.android.common.conference.chat;

import com.lantarex.android.util.ByteArray;

/**
 * A chat message that links to a URL until it is disabled.
 */
public class ChatLink extends ChatMessage {
    private final ByteArray id;
    private final String url;
    private boolean disabled;

    public ChatLink(String text, ByteArray id, String url) {
        super(text, 0, 0);
        this.id = id;
        this.url = url;
    }

    public ByteArray getId() {
        return id;
    }

    @Override
    public boolean isLink() {
        return true;
    }

    public void disable(boolean disable) {
        disabled = disable;
    }
}
