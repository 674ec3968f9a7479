/*
 * Operations to start, end and check a remote support session tied to an activity.
 */
package com.drarato.compass.application.remotesupport;

import android.app.Activity;

public interface RemoteSupportController {
    void startSession();

    void endSession();

    boolean isSessionConnected();

    void attachActivity(Activity activity);
}
