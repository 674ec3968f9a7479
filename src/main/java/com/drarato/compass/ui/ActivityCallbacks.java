package com.drarato.compass.ui;

/**
 * Callbacks to notify specific events to BaseActivity instances
 */
public interface ActivityCallbacks {
    /**
     * Implemented by BaseActivity and called through ActivityReceiverManager.
     */
    void onConnectionRestored();

    void onServerError();

    void onDataError();
}
