/*
 * Reacts to session broadcasts for one activity. User inactivity shows a keep-working or sign-out
 * prompt, a session timeout logs out, and is-alive results report a server error or a restored
 * connection to the host. Each action is taken only while the host activity is the app's current
 * activity. Sign-out from the prompt and a timeout both go through handleSessionInactive, which
 * unregisters the host's receivers and then logs out through the shared LogoutHelper. On a timeout
 * while the app is hidden or the device is locked, a high-priority notification is posted that
 * reopens the app.
 */
package com.drarato.compass.application.session;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.fragment.app.FragmentTransaction;

import com.drarato.compass.R;
import com.drarato.compass.application.ProviderHubApplication;
import com.drarato.compass.util.AndroidUtils;
import com.drarato.compass.util.PrefHelper;
import com.drarato.compass.ui.ActivityReceiverManager;
import com.drarato.compass.ui.custom.ActionDialogFragment;

/**
 * Holds the host, its activity and the logout helper given at construction; the activity stays
 * fixed for the receiver's whole life.
 */
public class InactivityReceiver extends BroadcastReceiver {
    @NonNull
    private final AppCompatActivity activity;
    private LogoutHelper logoutHandler;
    private ActivityReceiverManager host;
    private ProviderHubApplication app;
    /**
     * All session notifications share this group key and the fixed id 123, so a new timeout
     * notification replaces the previous one.
     */
    private final String groupKey = "session_group_key";
    private final int notificationId = 123;

    /**
     * The host's activity must be an AppCompatActivity, or the cast throws.
     */
    public InactivityReceiver(ActivityReceiverManager host, LogoutHelper logoutHandler) {
        this.host = host;
        activity = (AppCompatActivity) host.getActivity();
        app = (ProviderHubApplication) this.activity.getApplication();
        this.logoutHandler = logoutHandler;
    }

    /**
     * Unregisters first so no further broadcast re-enters logout. With notify set (a session
     * timeout), a notification is posted only when the user cannot see the app (device locked or
     * app in background), and sign-in tells the user the session ended. Logout always follows.
     */
    private void handleSessionInactive(boolean notify) {
        host.unregisterInactivityReceivers();

        if (notify && host != null && (AndroidUtils.isDeviceLocked(activity) ||
                AndroidUtils.isAppInBackground(activity)))
            showTimeoutNotification();

        logoutHandler.logout(activity, notify,
                AndroidUtils.isAppInBackground(activity));
    }

    /**
     * Button 0 keeps working and restarts the inactivity timer. Button 1 stores 5 under
     * fingerprint_session and logs out without the session-ended notice. Any other index leaves
     * the dialog open.
     */
    private void onPromptResult(ActionDialogFragment dialog, int buttonClicked) {
        if (buttonClicked == 0) {
            dialog.dismissAllowingStateLoss();
            host.resetInactivityTimer();
        } else if (buttonClicked == 1) {
            dialog.dismissAllowingStateLoss();
            PrefHelper.getInstance().writeInt("fingerprint_session", 5);
            handleSessionInactive(false);
        }
    }

    //Shows a prompt for inactivity timeout
    private void showInactivityPrompt() {
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        ActionDialogFragment inactivityDialogFragment =
                ActionDialogFragment.newInstanceWithPriority(
                        activity.getString(R.string.title_alert_inactivity),
                        activity.getString(R.string.msg_inactivity),
                        activity.getString(R.string.keep_working),
                        activity.getString(R.string.sign_out),
                        true);
        // The listener captures the fragment so the result handler can dismiss it.
        inactivityDialogFragment.setOnButtonClickListener(
                buttonNumber -> this.onPromptResult(inactivityDialogFragment, buttonNumber));

        // Not cancelable, so the user must pick one of the two buttons.
        inactivityDialogFragment.setCancelable(false);
        // Committing with state loss lets the prompt be added even after the activity has saved
        // its state; the tag is the activity's local class name.
        ft.add(inactivityDialogFragment, activity.getLocalClassName()).commitAllowingStateLoss();
    }

    //Shows the notification for inactivity timeout
    private void showTimeoutNotification() {
        // The notification opens the app's launch intent in a new task, resetting an existing task
        // if needed, and clears itself when tapped.
        NotificationManager notificationManager = (NotificationManager)
                activity.getSystemService(Context.NOTIFICATION_SERVICE);
        final String CHANNEL_ID = "compass_timeout_channel";
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(activity, CHANNEL_ID)
                        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                        .setSmallIcon(R.drawable.ic_providerhub_notification)//Setting the small icon
                        .setColor(activity.getApplicationContext().getResources()//Setting the icon color(blue shade)
                                .getColor(R.color.bright_sky_blue_secondary, null))
                        .setContentTitle(activity.getString(R.string.app_dialog_title))//Setting the application's name
                        .setContentText(activity.getString(R.string.msg_session_ended))//Setting text message
                        .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE)//Setting notification defaults
                        .setContentIntent(PendingIntent.getActivity(activity.getApplicationContext(), 0, activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName())
                                .setPackage(null)
                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED),
                                PendingIntent.FLAG_UPDATE_CURRENT)) //Setting the flags for the intent
                        .setPriority(NotificationCompat.PRIORITY_MAX)//Setting priority level
                        .setGroup(groupKey)//Grouping all the session notifications together
                        .setAutoCancel(true);

        // Stores the same fingerprint_session value that the sign-out button stores.
        PrefHelper.getInstance().writeInt("fingerprint_session", 5);
        //Creating the notification channel on Oreo and above
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    activity.getString(R.string.providerHub_timeout), NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(activity.getString(R.string.msg_session_ended));
            channel.enableLights(true);
            channel.enableVibration(true);
            notificationManager.createNotificationChannel(channel);
        }
        notificationBuilder.setChannelId(CHANNEL_ID);

        if (notificationManager != null)
            notificationManager.notify(notificationId, notificationBuilder.build());
    }


    //Handles user inactivity, session timeout and is-alive broadcasts while this activity is current
    @Override
    public void onReceive(Context context, @Nullable Intent intent) {
        // Checked once per broadcast; a receiver whose activity is not current ignores every
        // action.
        boolean isCurrent = app.isCurrentActivity(activity);
        // USER_INACTIVE only shows the prompt; the logout comes later, through the prompt or
        // through the session timer's broadcast.
        if (intent != null && TextUtils.equals(intent.getAction(), "USER_INACTIVE") && isCurrent) {
            showInactivityPrompt();
        } else if (intent != null && TextUtils.equals(intent.getAction(), "SESSION_INACTIVE") && isCurrent) {
            handleSessionInactive(true);
        } else if (intent != null && TextUtils.equals(intent.getAction(), "IS_ALIVE")
                && isCurrent) {
            // A missing extra reads as false and is treated as a restored connection.
            boolean error = intent.getBooleanExtra("is_alive_error", false);
            if (error) {
                host.notifyServerError();
            } else {
                host.notifyConnectionRestored();
            }
        }
    }
}
