package com.lantarex.android.signal;

/**
 * Holds the flag that marks a connection state as active. Resetting deactivates the
 * current flag and replaces it with a new one.
 */
class SignalState {
    private Flag flag = new Flag();

    Flag getFlag() {
        return flag;
    }

    /**
     * The old flag is deactivated first so hubs still holding it skip it; later connections key on
     * the new flag.
     */
    void reset() {
        deactivate();
        this.flag = new Flag();
    }

    void deactivate() {
        flag.active = false;
    }

    class Flag {
        boolean active = true;
    }
}
