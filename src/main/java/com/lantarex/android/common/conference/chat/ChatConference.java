/*
 * Gives event routing a conference's display name and its chat buffer.
 */
package com.lantarex.android.common.conference.chat;

public interface ChatConference {
    String getName();
    ChatBuffer getCache();
}
