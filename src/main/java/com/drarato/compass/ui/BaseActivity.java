package com.drarato.compass.ui;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lantarex.android.sdk.PromptSelection;
import com.drarato.compass.R;
import com.drarato.compass.application.AppSession;
import com.drarato.compass.application.FeatureFlags;
import com.drarato.compass.application.ProviderHubApplication;
import com.drarato.compass.application.remotesupport.GenericPromptDialog;
import com.drarato.compass.application.remotesupport.RemoteSupportManager;
import com.drarato.compass.application.remotesupport.RemoteSupportView;
import com.drarato.compass.application.session.LogoutHelper;
import com.drarato.compass.network.CompassNotificationType;
import com.drarato.compass.network.RequestQueue;
import com.drarato.compass.receivers.ConnectivityBroadcastReceiver;
import com.drarato.compass.ui.custom.ActionDialogFragment;
import com.drarato.compass.ui.custom.floatingbutton.FloatingButtonService;
import com.drarato.compass.ui.custom.peekbar.NotificationBanner;
import com.drarato.compass.util.AndroidUtils;
import com.drarato.compass.util.CrashlyticsLogger;
import com.drarato.compass.util.EventBus;
import com.drarato.compass.util.LegacyNetworkUtils;
import com.drarato.compass.util.SchedulerTransformers;
import com.drarato.compass.util.UiUtils;

import java.util.List;

/**
 * Base Activity class with wrappers to show notifications and handle connectivity changes, failed network requests and session events.
 */
public abstract class BaseActivity extends AppCompatActivity implements ConnectivityBroadcastReceiver.ConnectivityListener,
        NotificationBanner.BannerListener, ActivityCallbacks, RemoteSupportView {

    /**
     * Assigned in onCreate and null before it. onDataError, showDialog and dismissDialogs all
     * depend on it.
     */
    public FragmentManager fragmentManager;
    @Nullable
    private ActivityReceiverManager sessionManager;
    private ConnectivityBroadcastReceiver connectivityReceiver;
    private IntentFilter connectivityFilter;
    /**
     * Set only by showServerErrorBanner and cleared when the restored message is shown.
     * onConnectionRestored shows its banner only while this is true.
     */
    private boolean serverErrorShown;
    /**
     * Sampled in onPause and compared in onResume to detect connectivity that came back while
     * paused. It starts true, so the first resume never shows a restored message.
     */
    private boolean wasOnline = true;

    /**
     * Replaces fragment in Activity
     * @param fragment         Fragment that should replace old one
     * @param tag              Tag for a fragment
     * @param addToBackStack   Adds operation to back stack
     * @param animationEnter   Animation for entering fragment
     * @param animationExit    Animation for exiting fragment
     * @param animationReenter Animation for reentering fragment
     * @param animationReturn  Animation for returning fragment
     */
    private void replaceFragment(@NonNull Fragment fragment, String tag,
                                 boolean addToBackStack, int animationEnter, int animationExit, int animationReenter, int animationReturn) {
        // commitAllowingStateLoss lets the transaction run even after onSaveInstanceState. That
        // avoids an IllegalStateException, but the change can be lost if the activity is later
        // restored from saved state.
        FragmentTransaction fr = getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(animationEnter, animationExit, animationReenter, animationReturn)
                .replace(R.id.fragment_container, fragment, tag);

        if (addToBackStack) {
            fr.addToBackStack(tag);
        }

        fr.commitAllowingStateLoss();
    }

    private void showConnectionRestoredMessage() {
        NotificationBanner.Builder builder = new NotificationBanner.Builder();
        builder.setMessage(getString(R.string.connection_has_been_restored_message));
        builder.setDismissable(true);
        builder.setBackgroundColorRes(R.color.transplant_status_on_list);
        builder.setDuration(0);
        builder.setType(1);
        builder.setListener(this);
        showPeekBar(builder);
        // Clearing the flag stops a later onConnectionRestored from showing the same banner a
        // second time.
        serverErrorShown = false;
    }

    /**
     * Add fragment in Activity
     * @param fragment  Fragment that should be added
     * @param tag       Tag for a fragment
     * @param addToBackStack    Adds operation to back stack
     * @param animationEnter    Animation for entering fragment
     * @param animationExit     Animation for exiting fragment
     * @param animationReenter  Animation for reentering fragment
     * @param animationReturn   Animation for returning fragment
     */
    private void addFragment(@NonNull Fragment fragment, String tag,
                             boolean addToBackStack, int animationEnter, int animationExit, int animationReenter,
                             int animationReturn) {
        FragmentTransaction fr = getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(animationEnter, animationExit, animationReenter, animationReturn)
                .add(R.id.fragment_container, fragment, tag);

        if (addToBackStack) {
            fr.addToBackStack(tag);
        }

        fr.commitAllowingStateLoss();
    }

    private void showNoInternetBanner() {
        NotificationBanner.Builder builder = new NotificationBanner.Builder();
        builder.setTitle(getString(R.string.no_internet_connection_title));
        builder.setMessage(getString(R.string.no_internet_connection_message));
        builder.setDismissable(true);
        builder.setBackgroundColorRes(R.color.coral_pink);
        builder.setDuration(-2);
        builder.setType(0);
        builder.setListener(this);
        showPeekBar(builder);
    }

    private void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    private void showServerErrorBanner() {
        // The flag is set before showing so a following onConnectionRestored can announce
        // recovery.
        serverErrorShown = true;
        NotificationBanner.Builder builder = new NotificationBanner.Builder();
        builder.setTitle(getString(R.string.server_error_title));
        builder.setMessage(getString(R.string.server_error_message));
        builder.setDismissable(true);
        builder.setBackgroundColorRes(R.color.coral_pink);
        builder.setDuration(-2);
        builder.setType(3);
        builder.setListener(this);
        showPeekBar(builder);
    }

    /**
     * Logs an event with the given category, action, label and value.
     */
    public void logEvent(@NonNull String category, @NonNull String action, @NonNull String
            label, @NonNull String value) {
        CrashlyticsLogger.logSectionEvent(category, action, label, value);
    }

    // ActivityCallbacks implementations

    @Override
    public void onConnectionRestored() {
        // At most one restored banner is shown per server error banner. Repeated calls do nothing
        // until onServerError fires again.
        if (serverErrorShown) {
            NotificationBanner.Builder builder = new NotificationBanner.Builder();
            builder.setMessage(getString(R.string.connection_has_been_restored_message));
            builder.setDismissable(true);
            builder.setBackgroundColorRes(R.color.transplant_status_on_list);
            builder.setDuration(0);
            builder.setType(1);
            builder.setListener(this);
            showPeekBar(builder);
            serverErrorShown = false;
        }
    }

    @Override
    public void onServerError() {
        showServerErrorBanner();
    }

    @Override
    public void onDataError() {
        String retry_id = ActionDialogFragment.RETRY_ID;

        // A retry dialog is shown only when this activity is the one recorded as current in
        // onResume, is still alive, and has no retry dialog yet. It is also shown when a
        // retry-tagged fragment exists but is neither added nor visible.
        Fragment retryDialog = fragmentManager.findFragmentByTag(retry_id);

        // Locks on the activity, the same monitor dismissDialogs uses, so showing and dismissing
        // do not interleave.
        synchronized (this) {
            if (((getLocalClassName().equals(ProviderHubApplication.currentActivity) && !isFinishing() && !isDestroyed() && retryDialog == null)
                    || (retryDialog != null && !retryDialog.isAdded() && !retryDialog.isVisible()
                    && !retryDialog.getUserVisibleHint()))) {
                try {
                    final ActionDialogFragment builder = ActionDialogFragment.newInstanceWithPriority(getString(R.string.error),
                            getString(R.string.cannot_retrieve_data_error_msg), getString(R.string.retry_try_again), getString(R.string.cancel), true);
                    builder.setOnButtonClickListener(index -> {
                        // Button 0 publishes ACTION_RETRY and button 1 publishes EMPTY_REQUESTS.
                        // Any other index publishes nothing and leaves the dialog open.
                        if (index == 0) {
                            EventBus.Companion.getInstance().publish(CompassNotificationType.ACTION_RETRY.getValue());
                            builder.dismiss();
                        } else if (index == 1) {

                            EventBus.Companion.getInstance().publish(CompassNotificationType.EMPTY_REQUESTS.getValue());
                            builder.dismiss();
                        }
                    });
                    // Not cancelable, so back press cannot close the dialog without publishing one
                    // of the two events.
                    builder.setCancelable(false);
                    fragmentManager.beginTransaction().add(builder, retry_id).commitAllowingStateLoss();
                } catch (Exception e) {
                    // Failures to build or add the dialog are logged instead of thrown, so a data
                    // error never crashes the caller.
                    CrashlyticsLogger.recordException(new Exception("Error while opening Compass Dialog: " + e));
                }
            }
        }
    }

    /**
     * Adds new Fragment to the fragment container, with back stack if addToBackStack is true
     * @param fragment        Fragment that should be added
     * @param tag             Tag for a fragment
     * @param addToBackStack  Adds operation to back stacks
     */
    protected void addFragmentWithBackStack(@NonNull Fragment fragment, String tag,
                                            boolean addToBackStack) {

        addFragment(fragment, tag, addToBackStack, 0, 0, 0, 0);
    }

    /**
     * Replaces current fragment with new one
     */
    protected void replaceFragmentSimple(@NonNull Fragment fragment, String tag) {
        replaceFragment(fragment, tag, false, 0, 0, 0, 0);
    }

    /**
     * Stop floating button
     */
    protected void stopFloatingButton() {
        // Stops the service only when it is running; calling this repeatedly is harmless.
        if (AndroidUtils.isServiceRunning(FloatingButtonService.class, this)) {
            stopService(floatingButtonIntent());
        }
    }

    @Override
    public void onShown(NotificationBanner Banner) {
        // paused stays true while a banner is on screen. onResume reads it together with
        // defaultType.
        NotificationBanner.paused = true;
    }

    /**
     * Creates an Intent for service
     */
    protected Intent floatingButtonIntent() {
        return new Intent(this, FloatingButtonService.class);
    }

    @Override
    public void onDismissed(NotificationBanner Banner, int event) {
        if (event != 4) {
            // Every dismissal event except 4 clears the flag; event 4 leaves it set.
            NotificationBanner.paused = false;
        }
    }

    /**
     * Dismisses all dialogs opened by the activity, including those of child fragments.
     */
    public void dismissDialogs() {
        // Does nothing after onDestroy, because sessionManager is null from then on.
        synchronized (this) {
            if (sessionManager != null) {
                sessionManager.dismissDialogsRecursively(fragmentManager);
            }
        }
    }

    /**
     * Function to show dialog with one or two buttons
     *
     * @param title              Title of dialog
     * @param description        Description of dialog
     * @param firstButtonLabel   Label of first button
     * @param secondButtonLabel  Label of second button
     */
    public void showDialog(String title, String description, String firstButtonLabel,
                           String secondButtonLabel) {
        ActionDialogFragment builder = ActionDialogFragment.newInstanceWithPriority
                (title, description, firstButtonLabel, secondButtonLabel, false);

        builder.setCancelable(true);
        fragmentManager.beginTransaction().add(builder, ActionDialogFragment.INFO_ID)
                .commitAllowingStateLoss();
    }

    @Override
    public void onConnected(boolean backOnline) {
        // The restored message appears only when the caller passes true.
        if (backOnline) {
            showConnectionRestoredMessage();
        }
    }

    protected RemoteSupportManager getRemoteSupport() {
        return RemoteSupportManager.getInstance();
    }

    /**
     * Present the prompt dialog with a list of options for the user to choose from
     *
     * @param title         the title of the dialog
     * @param options       a list of options for the user to choose from
     * @param timeoutSecond the timeout of the dialog
     * @param selection     the PromptSelection object handler so you can pass the users selection back to Lantarex
     */
    protected void showPromptDialog(String title, List<String> options, int timeoutSecond, final PromptSelection selection) {
        // The dialog's index starts at zero while the selection receives it shifted by one; the
        // first option, 0, is reported as 1.
        new GenericPromptDialog(title,
                options,
                (dialog, which) -> selection.buttonSelected(which + 1),
                this,
                timeoutSecond).show();
    }

    /**
     * Shows a Peek bar generated from the Builder passed in.
     * @param builder configuration for the NotificationBanner
     */
    protected void showPeekBar(@NonNull NotificationBanner.Builder builder) {
        // Each banner is tagged with the activity's local class name, the same value stored in
        // currentActivity.
        builder.setTag(getLocalClassName());
        NotificationBanner.attach(findViewById(android.R.id.content), builder).show();
    }

    /**
     * Shows the message as a dismissable error banner, as the screens do for a refused write.
     */
    public void showMessageBanner(String message) {
        showPeekBar(new NotificationBanner.Builder().setMessage(message)
                .setDuration(-2).setType(2).setDismissable(true).setBackgroundColorRes(R.color.coral_pink));
    }

    @Override
    public void showError(String error) {
        // Toasts must be shown on the UI thread, so a call from another thread is posted there.
        runOnUiThread(() -> showToast(error));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Clear request before setting singleton AppSession info.
        RequestQueue.getInstance().clearRequestQueue();

        // Session and feature flags are restored before super.onCreate, so fragments recreated by
        // the superclass already see the restored values.
        if (savedInstanceState != null) {
            AppSession.getInstance().restoreState(savedInstanceState);
            FeatureFlags.restoreFromBundle(savedInstanceState);
        }

        super.onCreate(savedInstanceState);
        // Set here and again in onResume, so the most recently resumed activity is the remote
        // support view.
        getRemoteSupport().setView(this);

        if (!UiUtils.isTablet(this)) {
            // Phones are locked to portrait; tablets keep any orientation.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Clear pending notifications if the app is in foreground
        if (!AndroidUtils.isAppInBackground(this)) {
            ((NotificationManager) getApplicationContext()
                    .getSystemService(NOTIFICATION_SERVICE)).cancelAll();
        }

        fragmentManager = getSupportFragmentManager();

        // The receiver is only created here. It is registered in onResume and unregistered in
        // onPause.
        connectivityReceiver = ConnectivityBroadcastReceiver.create(this);
        connectivityFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);

        sessionManager = new ActivityReceiverManager(this, this, AppSession.getInstance(), new LogoutHelper(), new SchedulerTransformers());

        sessionManager.registerInactivityReceivers();
        sessionManager.registerMaintenanceReceivers();

        // The same check runs in onDestroy, so a subclass must return the same value both times
        // for the receiver to be unregistered.
        if (isUnauthorizedHandlingEnabled()) {
            sessionManager.registerUnauthorizedReceiver();
        }

        sessionManager.subscribeToNotifications();
    }

    @Override
    public void onDestroy() {
        // Remove receivers
        sessionManager.unregisterInactivityReceivers();
        // All receivers are removed before release(), which nulls the receivers and the activity
        // reference they use.
        sessionManager.unregisterMaintenanceReceiver();

        if (isUnauthorizedHandlingEnabled()) {
            sessionManager.unregisterUnauthorizedReceiver();
        }

        sessionManager.release();
        // From here on dismissDialogs is a no-op.
        sessionManager = null;

        Runtime.getRuntime().gc();

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The activity finishes and false is returned, so super.onOptionsItemSelected is
                // not reached for home.
                finish();
                return false;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Read before pausing so onResume can tell whether the network returned meanwhile.
        wasOnline = LegacyNetworkUtils.isNetworkAvailable(this);

        super.onPause();
        // Must stay paired with registerReceiver in onResume; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(connectivityReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getRemoteSupport().setView(this);
        ProviderHubApplication.currentActivity = getLocalClassName();

        // Only senders holding "permission.ALLOW_BROADCAST" reach the receiver. The returned
        // sticky intent, or null, is stored so the replay on registration is not reported as a
        // change. With null, nothing is ignored.
        Intent intentStatus = registerReceiver(connectivityReceiver, connectivityFilter, "permission.ALLOW_BROADCAST", null);
        connectivityReceiver.setIgnoredIntent(intentStatus);

        // While offline, the no-internet banner is shown again on resume only when paused is set
        // and defaultType is 0.
        if (!LegacyNetworkUtils.isNetworkAvailable(this) && NotificationBanner.paused
                && NotificationBanner.defaultType == 0) {

            showNoInternetBanner();
        }

        // The network was lost before pausing and is back now. The restored message is shown only
        // under the same paused and defaultType condition.
        if (!wasOnline && LegacyNetworkUtils.isNetworkAvailable(this)) {
            onConnected(NotificationBanner.paused && NotificationBanner.defaultType == 0);
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved after super, and read back in onCreate before super.onCreate.
        AppSession.getInstance().saveState(outState);
        FeatureFlags.saveToBundle(outState);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Every user touch restarts both the user and session inactivity timers.
        sessionManager.resetInactivityTimer();
    }

    @Override
    public void showPrompt(String prompt, List<String> options, int timeoutSecond, PromptSelection selection) {
        showPromptDialog(prompt, options, timeoutSecond, selection);
    }

    @Override
    public void onSessionConnected() {
    }

    @Override
    public void onSessionDisconnected() {
        stopFloatingButton();
        Toast.makeText(this, getString(R.string.remote_support_on_session_disconnected_text), Toast.LENGTH_LONG).show();
    }

    @Override
    public void showChatMessage(String message) {
    }

    @Override
    public void onRepConnected() {
    }

    @Override
    public void onRepDisconnected() {
    }

    @Override
    public void onSessionEnded() {
    }

    @Override
    public void onDisconnected(boolean retryInProgress) {
        // Called by the connectivity receiver with true on loss of network; the banner is shown
        // only for true.
        if (retryInProgress) {
            showNoInternetBanner();
        }
    }

    /**
     * Override this method to enable/disable unauthorized error interception.
     * @return a boolean value indicating if unauthorized errors should be intercepted and handled by this base class
     */
    public abstract boolean isUnauthorizedHandlingEnabled();

    /**
     * Start floating button
     */
    protected void startFloatingButton() {
        // Starts the service only when it is not already running, so repeated calls start it once.
        if (!AndroidUtils.isServiceRunning(FloatingButtonService.class, this)) {
            startService(floatingButtonIntent());
        }
    }
}
