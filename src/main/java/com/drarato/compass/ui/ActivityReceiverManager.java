/*
 * Ties one BaseActivity to the app-wide session signals. It builds the inactivity, maintenance and
 * unauthorized receivers and their action filters up front, then registers and unregisters them on
 * the local broadcast manager when the activity asks. While the user is logged in it binds to
 * InactivityService, and it forwards event-bus timeouts, server errors and restored connections to
 * the ActivityCallbacks. The activity, callbacks and session are held only until release, which
 * disposes the event-bus subscription and drops those references, so every register, unregister,
 * notify and timer call has to come before release.
 */
package com.drarato.compass.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.drarato.compass.application.AppSession;
import com.drarato.compass.application.session.InactivityReceiver;
import com.drarato.compass.application.session.InactivityService;
import com.drarato.compass.application.session.InactivityServiceConnection;
import com.drarato.compass.application.session.LogoutHelper;
import com.drarato.compass.application.session.MaintenanceReceiver;
import com.drarato.compass.application.session.UnauthorizedReceiver;
import com.drarato.compass.network.CompassNotificationType;
import com.drarato.compass.util.AndroidUtils;
import com.drarato.compass.util.CrashlyticsLogger;
import com.drarato.compass.util.EventBus;
import com.drarato.compass.util.SchedulerTransformers;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

/**
 * Manages session receivers for activities. Prevents leaking by releasing resources.
 */
public class ActivityReceiverManager extends RequestPresenter implements RequestPresenter.Listener {

    /**
     * Set to null by release, so getActivity returns null afterwards and no broadcast-manager call
     * here can be made after that point.
     */
    private BaseActivity activity;
    private ActivityCallbacks callbacks;

    /**
     * Holds the binding to InactivityService. It is created once and reused for both bind and
     * unbind, and releaseResources does not clear it.
     */
    private @NonNull InactivityServiceConnection inactivityConnection = new InactivityServiceConnection();

    private InactivityReceiver inactivityReceiver;
    private MaintenanceReceiver maintenanceReceiver;
    private UnauthorizedReceiver unauthorizedReceiver;

    private IntentFilter userInactiveFilter;
    private IntentFilter sessionInactiveFilter;
    private IntentFilter isAliveFilter;
    private IntentFilter maintenanceActiveFilter;
    private IntentFilter maintenanceInactiveFilter;
    private IntentFilter unauthorizedFilter;

    private AppSession appSession;
    @Nullable
    private Disposable subscription;

    ActivityReceiverManager(@NonNull BaseActivity activity, @NonNull ActivityCallbacks callbacks,
                            @NonNull AppSession appSession, LogoutHelper logoutHelper, SchedulerTransformers schedulerProvider) {
        super(null, schedulerProvider);
        this.activity = activity;
        this.callbacks = callbacks;
        this.appSession = appSession;

        // Each receiver gets this manager and the logout helper. The three are separate objects,
        // so each group can be unregistered on its own, because unregisterReceiver removes a
        // receiver from every filter it was registered under.
        inactivityReceiver = new InactivityReceiver(this, logoutHelper);
        maintenanceReceiver = new MaintenanceReceiver(this, logoutHelper);
        unauthorizedReceiver = new UnauthorizedReceiver(this, logoutHelper);
        userInactiveFilter = new IntentFilter("USER_INACTIVE");
        sessionInactiveFilter = new IntentFilter("SESSION_INACTIVE");
        isAliveFilter = new IntentFilter("IS_ALIVE");
        maintenanceActiveFilter = new IntentFilter("compass.MaintenanceReceiver.MAINTENANCE_ACTIVE");
        maintenanceInactiveFilter = new IntentFilter("compass.MaintenanceReceiver.MAINTENANCE_INACTIVE");
        unauthorizedFilter = new IntentFilter("USER_UNAUTHORIZED");
    }

    /**
     * Subscribes to notifications emitted via the event bus and reports event timeouts as data errors.
     */
    @SuppressLint("CheckResult")
    public void subscribeToNotifications() {
        // Items are observed on the main thread, so the callbacks can touch the UI. The
        // subscription field keeps only the latest disposable, so release disposes only the most
        // recent subscription made by this method.
        EventBus.Companion.getInstance().getObservable()
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        // Kept so releaseResources can call dispose() on it and drop the reference.
                        subscription = disposable;
                    }

                    @Override
                    public void onNext(@NonNull Object notification) {
                        try {
                            // A non-String item throws ClassCastException here and is logged below
                            // instead of reaching onDataError. An EVENT_TIMEOUT value in any
                            // letter case triggers onDataError; every other string is ignored.
                            String notificationType = (String) notification;

                            if (notificationType.equalsIgnoreCase(CompassNotificationType.EVENT_TIMEOUT.getValue())) {
                                callbacks.onDataError();
                            }
                        } catch (Exception exception) {
                            // The exception is recorded and swallowed, so a bad item does not
                            // propagate out of onNext into the stream.
                            CrashlyticsLogger.recordException(new Exception("Socket timeout: " + exception));
                        }
                    }

                    // Errors and completion end the stream without any action, and nothing
                    // resubscribes.
                    @Override
                    public void onError(Throwable e) {}

                    @Override
                    public void onComplete() {}
                });
    }

    public void notifyConnectionRestored() {
        callbacks.onConnectionRestored();
    }

    /**
     * The subscription is disposed before the references are nulled, so onNext stops arriving
     * before callbacks becomes null.
     */
    private void releaseResources() {
        if (subscription != null) {
            subscription.dispose();
            subscription = null;
        }

        activity = null;
        callbacks = null;
        appSession = null;
        inactivityReceiver = null;
        maintenanceReceiver = null;
        unauthorizedReceiver = null;
    }

    private boolean isLoggedIn() {
        // Reads appSession, which is null after release, so this may only run while the manager is
        // live.
        return appSession.getLoginState() == AppSession.LoginState.LOGGED_IN;
    }

    /**
     * The same maintenanceReceiver is registered for both the active and the inactive action, so
     * one unregisterReceiver call removes both registrations.
     */
    public void registerMaintenanceReceivers() {
        LocalBroadcastManager.getInstance(activity).registerReceiver(maintenanceReceiver, maintenanceActiveFilter);
        LocalBroadcastManager.getInstance(activity).registerReceiver(maintenanceReceiver, maintenanceInactiveFilter);
    }

    public void registerUnauthorizedReceiver() {
        LocalBroadcastManager.getInstance(activity).registerReceiver(unauthorizedReceiver, unauthorizedFilter);
    }

    public void resetInactivityTimer() {
        // Skipped while the connection holds no service. The user timer and the session timer are
        // always restarted together, on each user interaction that BaseActivity reports.
        if (inactivityConnection.getService() != null) {
            // reset timer on user
            inactivityConnection.getService().restartUserTimer();

            // reset timer on session
            inactivityConnection.getService().restartSessionTimer();
        }
    }

    public void notifyServerError() {
        callbacks.onServerError();
    }

    public void registerInactivityReceivers() {
        // When the user is not logged in, nothing is registered, started or bound.
        if (isLoggedIn()) {
            LocalBroadcastManager.getInstance(activity).registerReceiver(inactivityReceiver, userInactiveFilter);
            LocalBroadcastManager.getInstance(activity).registerReceiver(inactivityReceiver, sessionInactiveFilter);
            LocalBroadcastManager.getInstance(activity).registerReceiver(inactivityReceiver, isAliveFilter);

            Intent intentService = new Intent(activity, InactivityService.class);

            // The service is started before binding so that it keeps running after unbindService.
            // A started service does not stop when its last binding goes away, whereas with
            // BIND_AUTO_CREATE alone its life would end with this binding.
            if (!AndroidUtils.isServiceRunning(InactivityService.class, activity)) {
                // Start the service if it is not running
                activity.startService(intentService);
            }

            // Bind to the service
            activity.bindService(intentService, inactivityConnection, Context.BIND_AUTO_CREATE);
        }
    }

    public void unregisterInactivityReceivers() {
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(inactivityReceiver);

        // unbindService throws IllegalArgumentException for a connection that is not bound, so the
        // call is guarded by isBound.
        if (inactivityConnection.isBound()) {
            activity.unbindService(inactivityConnection);
            inactivityConnection.stopService(false);
        }
    }

    public void unregisterMaintenanceReceiver() {
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(maintenanceReceiver);
    }

    public void unregisterUnauthorizedReceiver() {
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(unauthorizedReceiver);
    }

    @Override
    public void release() {
        releaseResources();
        super.release();
    }

    /**
     * Walks the fragments depth-first: each DialogFragment is dismissed, then that fragment's
     * child manager is visited, so dialogs at any nesting depth are closed.
     * dismissAllowingStateLoss lets this run even after the state has been saved.
     */
    void dismissDialogsRecursively(@NonNull FragmentManager fragmentManager) {
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment instanceof DialogFragment) {
                ((DialogFragment) fragment).dismissAllowingStateLoss();
            }

            FragmentManager childFragmentManager = fragment.getChildFragmentManager();
            if (childFragmentManager != null) {
                dismissDialogsRecursively(childFragmentManager);
            }
        }
    }

    /**
     * The listener callback does nothing, so retry requests of any type are ignored by this
     * manager.
     */
    @Override
    public void retryRequest(String requestType) {
    }

    /**
     * Method to return parent activity
     * @return Activity
     */
    public Activity getActivity() {
        // Returns null once release has run.
        return activity;
    }
}
