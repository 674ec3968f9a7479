package com.lantarex.android.common.conference.chat;

import com.lantarex.android.util.ByteArray;
import com.lantarex.android.signal.BinarySignal;
import com.lantarex.android.signal.EmptySignal;
import com.lantarex.android.signal.UnarySignal;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Chat data used by the UI.
 */
public class ChatBuffer {
    /** Fires every time a batch of pending messages is moved to the history. */
    public BinarySignal<List<ChatMessage>, Boolean> batchEvent = new BinarySignal<List<ChatMessage>, Boolean>();

    /** Fires every time a member reports its typing state. */
    public BinarySignal<ChatSession, Integer> typingEvent = new BinarySignal<ChatSession, Integer>();

    /** Fires every time a link is enabled or disabled. */
    public BinarySignal<ChatLink, Boolean> disableEvent = new BinarySignal<ChatLink, Boolean>();

    /** Fires after every flush with the conference and the flush count. */
    public BinarySignal<ByteArray, Integer> countEvent = new BinarySignal<ByteArray, Integer>();

    /** Fires when a status is reported. */
    public UnarySignal<ByteArray> statusEvent = new UnarySignal<ByteArray>();

    /** Fires after old messages were pruned from the history. */
    public EmptySignal flushEvent = new EmptySignal();

    /**
     * Counts how many times the buffer was flushed.
     */
    private int flushCount = 0;

    /**
     * The messages that have not yet been read as a batch into the history.
     */
    private List<ChatMessage> pending = new ArrayList<ChatMessage>();

    /**
     * Counts how many batches of messages are contained in the history.
     */
    private int batchCount = 0;

    /**
     * The maximum number of batches to hold in the history. Once the number of batches exceeds
     * this limit, older values are removed from the history.
     */
    private int maxBatches = 75;

    /**
     * The messages that have been read into this buffer as a batch.
     */
    private List<ChatMessage> history = new ArrayList<ChatMessage>();

    /**
     * The links in the buffer, indexed by their IDs.
     */
    private LinkedHashMap<ByteArray, ChatLink> linksById = new LinkedHashMap<ByteArray, ChatLink>();

    /**
     * Resolves the IDs reported in typing events.
     */
    private ChatIdMapper idMap = new ChatIdMapper();

    /**
     * The conference to which this buffer belongs.
     */
    private ByteArray conference;

    /**
     * Creates the buffer for the given conference.
     */
    public ChatBuffer(ByteArray conference) {
        this.conference = conference;
    }

    /**
     * Moves the pending messages into the history.
     */
    public void flush() {
        if (pending.size() == 0)
            return;

        // Mark the last pending message as the end of its batch.
        List<ChatMessage> pending = this.pending;
    	pending.get(pending.size() - 1).markBatchEnd();
    	
    	// Report the batch.
    	batchEvent.fire(this.pending, false);
    	
    	// Move the messages from the buffer into the history.
    	batchCount++;
    	for (ChatMessage message : this.pending)
    	    history.add(message);
    	this.pending.clear();
    	
    	// Keep the buffer size limited by pruning older messages if too many are in the list.
    	if (batchCount > maxBatches) {
    	    while (batchCount > maxBatches - 10) {
    	        ChatMessage old = this.history.remove(0);
    	        if (old instanceof ChatLink) {
    	            ChatLink link = (ChatLink)old;
    	            linksById.remove(link.getId());
    	        }
    	        if (old.isBatchEnd())
    	            batchCount--;
    	    }
    	    flushEvent.fire();
    	}
    	
    	// Count the flushes.
    	flushCount++;
    	countEvent.fire(conference, flushCount);
    }
    
    /**
     * Handles a status event.
     */
    public void reportStatus(ByteArray text) {
        statusEvent.fire(text);
    }
    
    /**
     * Adds a message as part of a pending batch of messages.
     * @param message The new message.
     */
    public void addMessage(ChatMessage message) {
    	pending.add(message);
        if (message.isLink()) { // Link event
            ChatLink link = (ChatLink)message;
            linksById.put(link.getId(), link);
        }
    }

    /**
     * Disables a link in the buffer, or enables it again when disable is false, and reports it.
     */
    public void disableLink(ByteArray id, boolean disable) {
        ChatLink link = linksById.get(id);
        if (link != null) {
            link.disable(disable);
            disableEvent.fire(link, disable);
        }
     }

    /**
     * Reports the typing state of a member.
     * 
     * @param memberId The ID of the member.
     * @param typing The reported typing state.
     */
    public void updateTyping(ByteArray memberId, Integer typing) {
        ChatSession session = idMap.resolve(memberId);
        if (session == null)
    	    return;
        typingEvent.fire(session, typing);
    }
}
