/*
 * Reports an operation's outcome as a success flag plus an error message.
 */
package com.drarato.compass.ui.home;

public interface ResultCallback {
    void onResult(boolean success, String errorMessage);
}
