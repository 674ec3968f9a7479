package com.lantarex.android.common.conference.chat;

/**
 * A chat text with its id and style; the last message of a batch is marked as its end.
 */
public class ChatMessage {
    private final String text;
    private final Integer id;
    private final Integer style;
    private boolean batchEnd;

    public ChatMessage(String text, Integer id, Integer style) {
        this.text = text;
        this.id = id;
        this.style = style;
    }

    public String getText() {
        return text;
    }

    public boolean isLink() {
        return false;
    }

    public boolean isBatchEnd() {
        return batchEnd;
    }

    void markBatchEnd() {
        batchEnd = true;
    }
}
