/*
 * Handles maintenance start and end broadcasts for the activity that is current. On start it logs
 * out and, if a maintenance text is present and the app is visible, replaces the activity with the
 * maintenance screen. On end it clears the stored maintenance flag and closes the maintenance
 * screen if that screen is the activity.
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
import com.drarato.compass.util.PrefHelper;
import com.drarato.compass.ui.ActivityReceiverManager;
import com.drarato.compass.ui.maintenance.MaintenanceActivity;

public class MaintenanceReceiver extends BroadcastReceiver {
    private static final String TAG = MaintenanceReceiver.class.getSimpleName();

    @NonNull
    private final AppCompatActivity activity;
    private LogoutHelper logoutHandler;
    private ProviderHubApplication app;

    public MaintenanceReceiver(@NonNull ActivityReceiverManager host, LogoutHelper logoutHelper) {
        this.activity = (AppCompatActivity) host.getActivity();
        this.app = (ProviderHubApplication) this.activity.getApplication();
        this.logoutHandler = logoutHelper;
    }

    /**
     * Logs out without the session-ended notice, passing whether the app is in the background.
     */
    private void logout() {
        logoutHandler.logout(activity,
                false,
                AndroidUtils.isAppInBackground(activity));
    }

    private void onMaintenanceEnded() {
        PrefHelper.getInstance().setMaintenanceActive(false);

        // Other activities stay open when maintenance ends.
        if (activity instanceof MaintenanceActivity)
            activity.finish();
    }

    private void showMaintenance(String text) {
        // Nothing is switched for a null text, a backgrounded app, or an activity that is already
        // the maintenance screen; the logout before this call has still run.
        if (text != null &&
                !AndroidUtils.isAppInBackground(
                        activity) &&
                !(activity instanceof MaintenanceActivity)) {
            MaintenanceActivity.startMaintenance(activity, text);
            activity.finish();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isCurrent = app.
                isCurrentActivity(activity);
        // Both actions are ignored unless this activity is current.
        if (intent != null &&
                TextUtils.equals(intent.getAction(), "compass.MaintenanceReceiver.MAINTENANCE_ACTIVE")
                && isCurrent) {
            String responseBody = intent.getStringExtra("maintenance_response_body");
            logout();
            showMaintenance(responseBody);
        } else if (intent != null
                && TextUtils.equals(intent.getAction(), "compass.MaintenanceReceiver.MAINTENANCE_INACTIVE")
                && isCurrent) {
            onMaintenanceEnded();
        }
    }
}
