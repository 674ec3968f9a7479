package com.drarato.compass.application.pushnotifications;

/**
 * Told when unregistering the push token has finished, whether or not it succeeded.
 */
public interface RegistrationCallback {
    void onComplete();
}
