package com.lantarex.android.common.conference;

/**
 * An item of a conference, such as a member's chat session.
 */
public class ConferenceItem {
}
