/*
 * Logs the user out from a running Activity. logout marks AppSession as logged out and drops both
 * tokens unless it is already logged out, opens the sign-in screen with the two flags passed
 * through, and finishes the calling Activity. It then wipes stored preferences and saved state and
 * clears Glide's headers and caches.
 */
package com.drarato.compass.application.session;

import android.app.Activity;

import com.bumptech.glide.Glide;
import com.drarato.compass.application.AppSession;
import com.drarato.compass.util.GlideHeaders;
import com.drarato.compass.ui.onboarding.activity.SignInActivity;

public class LogoutHelper {

    private void clearImageCaches(Activity activity) {
        GlideHeaders.clearHeaders();
        // Glide requires its disk cache to be cleared off the main thread, hence the new thread,
        // while clearMemory runs on the calling thread.
        new Thread(() -> Glide.get(activity).clearDiskCache()).start();
        Glide.get(activity).clearMemory();
    }

    public void logout(Activity activity, boolean fromInactivity, boolean shouldSkipFingerprintPrompt) {
        AppSession appSession = AppSession.getInstance();
        if (appSession.getLoginState() != AppSession.LoginState.LOGGED_OUT) {
            appSession.setLoginState(AppSession.LoginState.LOGGED_OUT);
            appSession.setAccessToken(null);
            appSession.setRefreshToken(null);
        }
        SignInActivity.launch(activity, fromInactivity, shouldSkipFingerprintPrompt);
        activity.finish();
        appSession.clearPreferences();
        appSession.setSavedState(null);
        clearImageCaches(activity);
    }
}
