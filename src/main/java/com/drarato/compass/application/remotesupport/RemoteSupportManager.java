/*
 * Runs one remote support session through the Lantarex SDK as a process-wide singleton and
 * forwards SDK events to a RemoteSupportView. startSession builds a delegate and a session.
 * attachActivity binds an activity and connects on a background thread, and endSession tears the
 * session down. The order to follow is setView, then startSession, then attachActivity, because
 * delegate callbacks call the view without a null check and attachActivity connects only when a
 * session exists. While a connection is attempted or live, a local end-session broadcast also ends
 * the session.
 */
package com.drarato.compass.application.remotesupport;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lantarex.android.sdk.AbstractLantarexSessionDelegate;
import com.lantarex.android.sdk.LantarexSession;
import com.lantarex.android.sdk.LantarexSessionDelegate;
import com.lantarex.android.sdk.PromptSelection;
import com.drarato.compass.R;
import com.drarato.compass.application.ProviderHubApplication;
import com.drarato.compass.util.AndroidUtils;
import com.drarato.compass.util.Logger;
import com.drarato.compass.ui.custom.floatingbutton.FloatingButtonService;

import java.util.List;

public class RemoteSupportManager implements RemoteSupportController {
    private static final String TAG = "f";

    @SuppressLint("StaticFieldLeak")
    private static RemoteSupportManager instance;
    private LantarexSessionDelegate delegate;
    private LantarexSession session;
    private RemoteSupportView view;
    private Activity activity;
    /**
     * Registered when a connect is attempted and removed in endSession; it ends the session when
     * the end-session local broadcast arrives.
     */
    private BroadcastReceiver endSessionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && TextUtils.equals(intent.getAction(),
                    "compass.application.remotesupport.LantarexRemoteSupport.REMOTE_SUPPORT_END_SESSION")) {
                endSession();
            }
        }
    };

    private ProviderHubApplication app;

    private RemoteSupportManager() {
        app = (ProviderHubApplication) ProviderHubApplication.getAppContext();
    }

    /**
     * A new delegate is built on each startSession, and every callback forwards to whatever view
     * is set when the callback runs.
     */
    private void createDelegate() {
        this.delegate = new AbstractLantarexSessionDelegate() {
            @Override
            public void sessionDidConnect() {
                // Without an attached activity the connect event is dropped: the view is not told
                // and no scraper permission is requested.
                if (activity == null) return;
                view.onSessionConnected();
                session.promptScraperPermission(activity, 124);
            }


            @Override
            public void didReceiveChatMessage(String message) {
                view.showChatMessage(message);
            }

            @Override
            public void sessionDidDisconnect() {
                view.onSessionDisconnected();
                // Stops the app's Lantarex service through the activity's application, and only
                // when an activity is attached.
                if (activity != null) {
                    ((ProviderHubApplication) activity.getApplication()).stopLantarexService();
                }
            }

            @Override
            public void repDidDisconnect() {
                view.onRepDisconnected();
            }

            @Override
            public void repDidConnect() {
                view.onRepConnected();
            }

            @Override
            public void didReceiveUrlPush(String url) {
                // Do nothing
            }

            @Override
            public void showPrompt(String message, List<String> options, int timeout, PromptSelection selectionListener) {
                view.showPrompt(message, options, timeout, selectionListener);
            }
        };
    }

    private Intent createServiceIntent() {
        return new Intent(app, FloatingButtonService.class);
    }

    /**
     * Created lazily on first call; later calls return the same instance, which keeps the last
     * session, view and activity.
     */
    public static RemoteSupportManager getInstance() {
        if (instance == null) {
            instance = new RemoteSupportManager();
        }
        return instance;
    }

    /**
     * Runs on the thread started by startConnectThread. It returns early if already connected and
     * registers the end receiver before starting, so an end broadcast that arrives during connect
     * is caught. Any exception is logged and shown to the view, using a message string read from
     * the attached activity.
     */
    private void connectSession() {
        try {
            if (isSessionConnected())
                return;

            registerEndReceiver();

            session.startWithIssueId("CompassApp");
        } catch (Exception e) {
            final String errorMessage = activity.getString(R.string.remote_support_error_occurred);
            Logger.logFailure(TAG, "Exception occurred while trying to start Lantarex session: ", e);
            view.showError(errorMessage);
        }
    }

    private void registerEndReceiver() {
        // Unregistering first keeps repeated connect attempts from registering the receiver twice.
        unregisterEndReceiver();
        IntentFilter intentFilter = new IntentFilter(
                "compass.application.remotesupport.LantarexRemoteSupport.REMOTE_SUPPORT_END_SESSION");
        LocalBroadcastManager.getInstance(ProviderHubApplication.getAppContext())
                .registerReceiver(endSessionReceiver, intentFilter);
    }

    private void showDisconnectedToast() {
        String toastMessage = app.getString(R.string.remote_support_on_session_disconnected_text);
        Toast.makeText(app, toastMessage, Toast.LENGTH_LONG).show();
    }

    private void stopFloatingButton() {
        if (app != null) {
            Intent intent = createServiceIntent();
            if (AndroidUtils.isServiceRunning(FloatingButtonService.class, app)) {
                app.stopService(intent);
            }
        }
    }

    private void unregisterEndReceiver() {
        LocalBroadcastManager.getInstance(ProviderHubApplication.getAppContext())
                .unregisterReceiver(endSessionReceiver);
    }

    @Override
    public void attachActivity(Activity activity) {
        this.activity = activity;
        // With no session yet, only the activity is stored and nothing connects; a later
        // startSession does not connect by itself.
        if (this.session != null) {
            this.session.setRunningActivity(this.activity);
            startConnectThread();
        }
    }

    @Override
    public void startSession() {
        // The delegate is created first because the session is built with it; the port comes from
        // the compass.support.port system property and falls back to 443 when that property is
        // unset or not a number.
        createDelegate();
        // The support appliance's address is a setting: system properties, defaulting to the
        // production appliance.
        session = app.getLantarexSession("examplecorp",
                System.getProperty("compass.support.host", "support.examplecorp.example"),
                Integer.getInteger("compass.support.port", 443), delegate);
    }

    @Override
    public void endSession() {
        // Does nothing unless connected. It stops the floating button service, ends the SDK
        // session, and drops the receiver and the running activity before it notifies the user and
        // the view. Setting the session to null makes isSessionConnected false until startSession
        // runs again.
        if (isSessionConnected()) {
            stopFloatingButton();
            session.endSession();
            unregisterEndReceiver();
            session.setRunningActivity(null);
            showDisconnectedToast();
            view.onSessionEnded();
            session = null;
        }
    }

    public LantarexSession getSession() {
        return session;
    }

    @Override
    public boolean isSessionConnected() {
        return session != null && session.isSessionConnected();
    }

    public void setView(RemoteSupportView view) {
        this.view = view;
    }

    public void startConnectThread() {
        // Connecting runs off the calling thread, so attachActivity returns at once.
        new Thread(this::connectSession, "ConnectToLantarexBox").start();
    }
}
