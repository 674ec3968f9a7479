/*
 * Polls the server session on a repeating countdown. startTimer arms a RefreshTimer for
 * sessionTimeoutMs with a one-second tick. When it finishes, onFinish sends a heartbeat request if
 * the network is up, then replaces itself with a fresh timer, so checks recur every 30000 ms. Each
 * heartbeat outcome goes out as a local "IS_ALIVE" broadcast whose boolean extra is false on
 * success and true on failure. Pending subscriptions are held in one CompositeDisposable.
 */
package com.drarato.compass.application.session;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.drarato.compass.application.endpoints.ApiEndpoints;
import com.drarato.compass.util.LegacyNetworkUtils;
import com.drarato.compass.util.Logger;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class SessionKeepAlive {

    private final long tickIntervalMs = 1000L;
    /**
     * Static, so every instance shares the same cycle length.
     */
    private static long sessionTimeoutMs = 30000L;
    private static final String TAG = "i";

    private RefreshTimer timer;
    private Context context;
    @NonNull private final CompositeDisposable disposables = new CompositeDisposable();
    @NonNull private final AliveCheckRequest repository = ApiEndpoints.RequestFactory.checkHeartbeat();

    public SessionKeepAlive(Context context) {
        this.context = context;
    }

    private void cancelTimer(@Nullable final CountDownTimer timer) {
        if (timer != null) {
            timer.cancel();
        }
    }

    public void startTimer() {
        timer = new RefreshTimer(sessionTimeoutMs, tickIntervalMs);
        timer.start();
    }

    private void renewSession() {
        // Offline: there is no request and no broadcast for this cycle, and onFinish still rearms
        // the timer.
        if (!LegacyNetworkUtils.isNetworkAvailable(context)) {
            return;
        }
        // The request runs on the io scheduler and its result is delivered on the main thread,
        // where the broadcast is sent.
        disposables.add(repository.createObservable()
                             .observeOn(AndroidSchedulers.mainThread())
                             .subscribeOn(Schedulers.io())
                             .subscribe(this::onRenewSuccess, this::onRenewError));
    }

    private void onRenewError(final Throwable t) throws Throwable {
        Logger.info(TAG, t.getMessage());
        sendAliveBroadcast(true);
    }

    private void onRenewSuccess() throws Throwable {
        sendAliveBroadcast(false);
    }

    private void restartTimer() {
        // Cancels before replacing so the old timer cannot fire again; the lock keeps the cancel
        // and the swap of the timer field together.
        synchronized (this) {
            cancelTimer(timer);
            timer = new RefreshTimer(sessionTimeoutMs, tickIntervalMs);
            timer.start();
        }
    }

    private void sendAliveBroadcast(boolean hasError) {
        Intent aliveIntent = new Intent("IS_ALIVE");
        aliveIntent.putExtra("is_alive_error", hasError);
        LocalBroadcastManager.getInstance(context).sendBroadcast(aliveIntent);
    }

    private class RefreshTimer extends BaseCountDownTimer {

        private RefreshTimer(final long millisInFuture, final long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Check the session, then schedule the next check
            renewSession();
            restartTimer();
        }
    }
}
