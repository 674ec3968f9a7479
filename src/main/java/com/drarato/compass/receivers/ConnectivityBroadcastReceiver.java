package com.drarato.compass.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drarato.compass.util.AndroidUtils;

/**
 * Listens to Connectivity changes and notifies the client
 */
public class ConnectivityBroadcastReceiver extends BroadcastReceiver {
    private ConnectivityListener listener;

    @Nullable
    private Intent ignoredIntent;

    /**
     * Creates the ConnectivityBroadcastReceiver
     * @param listener your listener
     * @return the ConnectivityBroadcastReceiver
     */
    @NonNull
    public static ConnectivityBroadcastReceiver create(ConnectivityListener listener) {
        ConnectivityBroadcastReceiver receiver = new ConnectivityBroadcastReceiver();
        receiver.listener = listener;
        return receiver;
    }

    /**
     * Sets the intent that is ignored when received. Used to prevent getting the broadcast on registration
     * @param ignoredIntent broadcast intent to ignore.
     */
    public void setIgnoredIntent(Intent ignoredIntent) {
        this.ignoredIntent = ignoredIntent;
    }

    @Override
    public void onReceive(@NonNull Context context, Intent intent) {
        // registerReceiver hands back the current sticky connectivity broadcast, and the same
        // broadcast is also delivered here right after registration. The first delivery after a
        // non-null ignored intent is dropped, whatever it holds. Clearing the field lets later
        // changes through.
        if (ignoredIntent != null) {
            ignoredIntent = null;
            return;
        }

        // Both callbacks are always passed true from here. No callback is made when no listener
        // was set.
        if (listener != null) {
            if (AndroidUtils.isNetworkConnected(context)) {
                listener.onConnected(true);
            } else {
                listener.onDisconnected(true);
            }
        }
    }

    /**
     * Listener for Connectivity events
     */
    public interface ConnectivityListener {
        /**
         * Internet connectivity lost
         */
        void onDisconnected(boolean isConnected);
        /**
         * Internet connectivity re-established
         */
        void onConnected(boolean isConnected);
    }
}
