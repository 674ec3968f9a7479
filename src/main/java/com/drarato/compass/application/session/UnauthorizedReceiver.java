/*
 * Logs the user out when a USER_UNAUTHORIZED broadcast arrives while the host activity is the
 * app's current activity.
 */
package com.drarato.compass.application.session;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.drarato.compass.application.ProviderHubApplication;
import com.drarato.compass.util.AndroidUtils;
import com.drarato.compass.ui.ActivityReceiverManager;

public class UnauthorizedReceiver extends BroadcastReceiver {
    @NonNull
    private final AppCompatActivity activity;
    private LogoutHelper logoutHandler;

    /**
     * The host's activity must be an AppCompatActivity, or the cast throws.
     */
    public UnauthorizedReceiver(ActivityReceiverManager host, LogoutHelper helper) {
        this.activity = (AppCompatActivity) host.getActivity();
        this.logoutHandler = helper;
    }


    /**
     * Passes no session-ended notice, only whether the app is in the background.
     */
    private void logout() {
        logoutHandler.logout(activity, false,
                AndroidUtils.isAppInBackground(activity));
    }

    //checks for the user-unauthorized broadcast while this activity is current
    private boolean isUnauthorizedIntent(Intent intent) {
        // Returns false for a null intent, any other action, or an activity that is not current;
        // the application is read from the activity on each call.
        return intent != null && TextUtils.equals(intent.getAction(), "USER_UNAUTHORIZED")
                && ((ProviderHubApplication) activity.getApplication()).isCurrentActivity(activity);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (isUnauthorizedIntent(intent)) {
            logout();
        }
    }
}
