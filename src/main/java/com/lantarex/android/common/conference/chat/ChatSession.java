/*
 * Conference item type that typing reports resolve member IDs to.
 */
package com.lantarex.android.common.conference.chat;

import com.lantarex.android.common.conference.ConferenceItem;

public class ChatSession extends ConferenceItem {
}
