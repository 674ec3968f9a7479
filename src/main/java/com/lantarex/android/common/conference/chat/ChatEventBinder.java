/*
 * Routes incoming chat events to the chat buffer of the conference they name. The constructor
 * connects one slot to each of six signals on the given events object, all bound under the same
 * signal context. Each slot first asks the subclass's findConference for the conference ID it
 * received; if that returns null, the slot logs a warning and drops the event. Otherwise it logs
 * at debug level and calls one ChatBuffer method: flush, reportStatus, disableLink, updateTyping
 * or addMessage. Messages added here stay pending until a later flush event moves them into the
 * buffer's history.
 */
package com.lantarex.android.common.conference.chat;

import com.lantarex.android.session.events.ChatEvents;
import com.lantarex.android.util.ByteArray;
import com.lantarex.android.util.Logger;
import com.lantarex.android.signal.BinarySlot;
import com.lantarex.android.signal.QuaternarySlot;
import com.lantarex.android.signal.QuinarySlot;
import com.lantarex.android.signal.SignalContext;
import com.lantarex.android.signal.TernarySlot;

/**
 * Binds to chat events to update the buffers of the relevant conferences.
 */
public abstract class ChatEventBinder {
    public ChatEventBinder(ChatEvents events, SignalContext binder) {

        // Sent when a link should be disabled.
        events.disableEvent.connect(binder, new TernarySlot<Boolean,ByteArray,ByteArray>() {
            @Override
            public void invoke(Boolean disable, ByteArray id, ByteArray conferenceId) {
                ChatConference conf = findConference(conferenceId);
                if (conf == null) {
                    Logger.warn(this, "eventChatDisableLink IGNORED linkId="+id);
                    return;
                }

                Logger.debug(this, "eventChatDisableLink conference="+conf.getName()+", linkId="+id);
                // disableLink only acts on links the buffer still indexes, so an ID that was never
                // added or was pruned by a flush has no effect and fires nothing.
                conf.getCache().disableLink(id, disable);
            }
        });

        // Sent once per flush event.
        events.flushEvent.connect(binder, new TernarySlot<ByteArray,Integer,ByteArray>() {
            @Override
            public void invoke(ByteArray conferenceId, Integer ignored, ByteArray id) {
                ChatConference conf = findConference(conferenceId);
                if (conf == null) {
                    Logger.warn(this, "eventChatFlush IGNORED");
                    return;
                }

                Logger.debug(this, "eventChatFlush conference="+conf.getName());
                // A flush with no pending messages returns at once, without firing any buffer
                // signals or counting the flush.
                conf.getCache().flush();
            }
        });

        // Sent to report a status.
        events.statusEvent.connect(binder, new BinarySlot<ByteArray,ByteArray>() {
            @Override
            public void invoke(ByteArray text, ByteArray conferenceId) {
                ChatConference conf = findConference(conferenceId);
                if (conf == null) {
                    Logger.warn(this, "eventChatStatus IGNORED text="+text);
                    return;
                }

                Logger.debug(this, "eventChatStatus conference="+conf.getName()+", text="+text);
                conf.getCache().reportStatus(text);
            }
        });

        // Sent when a new link has been created
        events.linkEvent.connect(binder, new QuaternarySlot<String,ByteArray,String,ByteArray>() {
            @Override
            public void invoke(String text, ByteArray id, String url, ByteArray conferenceId) {
                // The link is built before the lookup, so when the conference is unknown it is
                // simply discarded.
                ChatLink message = new ChatLink(text, id, url);
                ChatConference conf = findConference(conferenceId);
                if (conf == null) {
                    Logger.warn(this, "eventChatLink IGNORED text="+text+", url="+url);
                    return;
                }

                Logger.debug(this, "eventChatLink conference="+conf.getName()+", text="+text+", url="+url);
                // Besides queuing the link as pending, addMessage indexes it by ID, which lets a
                // later disable event find it.
                conf.getCache().addMessage(message);
            }
        });

        // Sent whenever a member starts/stops typing.
        events.typingEvent.connect(binder, new TernarySlot<ByteArray,ByteArray,Integer>() {
            @Override
            public void invoke(ByteArray conferenceId, ByteArray memberId, Integer typing) {
                ChatConference conf = findConference(conferenceId);
                if (conf == null) {
                    Logger.warn(this, "eventChatMemberIsTyping IGNORED memberId="+memberId);
                    return;
                }

                Logger.debug(this, "eventChatMemberIsTyping conference="+conf.getName()+", memberId="+memberId);
                // updateTyping drops the report silently when the buffer's ID mapper cannot
                // resolve the member to a session.
                conf.getCache().updateTyping(memberId, typing);
            }
        });

        // Sent when a formatted message is received.
        events.formattedEvent.connect(binder, new QuinarySlot<Integer,Integer,String,ByteArray,Integer>() {
            @Override
            public void invoke(Integer id, Integer style, String text, ByteArray conferenceId, Integer unused) {
                // The constructor takes text first, then ID and style, unlike the slot's order of
                // ID, style and text.
                ChatMessage message = new ChatMessage(text, id, style);
                ChatConference conf = findConference(conferenceId);
                if (conf == null) {
                    Logger.warn(this, "eventChatFormatted IGNORED text="+text);
                    return;
                }

                Logger.debug(this, "eventChatFormatted conference="+conf.getName()+", text="+text);
                conf.getCache().addMessage(message);
            }
        });
    }

    /**
     * Subclasses map a conference ID to their conference; returning null makes the calling slot
     * log and ignore the event.
     */
    protected abstract ChatConference findConference(ByteArray id);
}
