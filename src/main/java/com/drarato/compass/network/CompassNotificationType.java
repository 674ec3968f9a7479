/*
 * Defines the three notification names sent as plain strings. Each getValue returns the constant's
 * own name, and RequestQueue compares incoming messages to it without regard to case.
 */
package com.drarato.compass.network;

/**
 * CompassNotificationType
 *
 * 1. EVENT_TIMEOUT Event
 * 2. ACTION_RETRY event
 * 3. EMPTY_REQUESTS event
 */
public enum CompassNotificationType {

    EVENT_TIMEOUT("EVENT_TIMEOUT"),
    ACTION_RETRY("ACTION_RETRY"),
    EMPTY_REQUESTS("EMPTY_REQUESTS"),
    ;

    private final String value;

    CompassNotificationType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }


}
