/*
 * Holds the InactivityService obtained by binding to it, together with a bound flag.
 * onServiceConnected casts the binder to InactivityService.LocalBinder, takes the service from it
 * and sets the flag; onServiceDisconnected clears both, so getService returns null until the next
 * connection.
 */
package com.drarato.compass.application.session;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import androidx.annotation.Nullable;

public class InactivityServiceConnection implements ServiceConnection {
    @Nullable
    private InactivityService service;

    private boolean bound = false;

    @Nullable
    public InactivityService getService() {
        return service;
    }

    public boolean isBound() {
        return this.bound;
    }

    /**
     * Sets the flag to the caller's value rather than to false, and needs a connected service
     * because it calls stopSelf on the held instance.
     */
    public void stopService(boolean bound) {
        this.bound = bound;
        this.service.stopSelf();
    }

    @Override
    public void onServiceConnected(final ComponentName className, final IBinder service) {
        // Bound to InactivityService: take the service instance from its binder
        InactivityService.LocalBinder binder = (InactivityService.LocalBinder) service;
        this.service = binder.getService();
        this.bound = true;
    }

    @Override
    public void onServiceDisconnected(final ComponentName className) {
        this.bound = false;
        this.service = null;
    }
}
