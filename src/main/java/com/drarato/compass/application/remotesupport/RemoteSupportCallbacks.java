/*
 * Receives remote support errors and session and representative connect or disconnect events.
 */
package com.drarato.compass.application.remotesupport;

public interface RemoteSupportCallbacks {
    void showError(String message);

    void onSessionConnected();

    void onSessionDisconnected();

    void onRepConnected();

    void onRepDisconnected();
}
