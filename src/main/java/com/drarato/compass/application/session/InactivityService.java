/*
 * Bound and started service that runs three countdowns for the signed-in session and reports them
 * as local broadcasts. The user timer sends USER_INACTIVE, and the session timer sends
 * SESSION_INACTIVE and stops the service. The token timer renews the access token with the refresh
 * token and then rearms itself. Clients reach restartUserTimer and restartSessionTimer through the
 * LocalBinder. Destruction, task removal or a failed renewal all end in releaseResources, which
 * cancels the timers, disposes requests and marks AppSession logged out with its tokens cleared.
 */
package com.drarato.compass.application.session;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.CountDownTimer;
import android.os.IBinder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.drarato.compass.application.AppSession;
import com.drarato.compass.application.endpoints.ApiEndpoints;
import com.drarato.compass.util.DisposableUtils;
import com.drarato.compass.util.GlideHeaders;
import com.drarato.compass.util.LegacyNetworkUtils;
import com.drarato.compass.util.Logger;
import com.drarato.compass.network.RetrofitException;
import com.drarato.compass.network.request.RenewTokenRequest;
import com.drarato.compass.network.response.onboarding.SignInResponse;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class InactivityService extends Service {

    /**
     * If no timer is restarted, USER_INACTIVE fires at 1,620,000 ms and SESSION_INACTIVE at
     * 1,800,000 ms, which leaves three minutes between the prompt and the logout.
     */
    private final long userInactivityMillis = 27 * 60 * 1000; // 27 minutes
    private final long sessionTimeoutMillis = 30 * 60 * 1000; // 30 mins
    /**
     * That is 540,000 ms, and renewal repeats at this interval for as long as the service runs.
     */
    private final long tokenRenewMillis = 9 * 60 * 1000; // 9 minutes
    /**
     * Tick interval for every timer; ticks do nothing because the base onTick is empty.
     */
    private final long tickMillis = 1000;

    private IBinder binder;

    @Nullable
    private UserInactiveTimer userTimer;
    @Nullable
    private SessionInactiveTimer sessionTimer;
    @Nullable
    private TokenRenewTimer tokenTimer;

    private final String TAG = InactivityService.class.getName();
    @NonNull
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();
    private AppSession sessionManager;

    private void cancelTimer(@Nullable CountDownTimer countDownTimer) {
        if (countDownTimer != null)
            countDownTimer.cancel();
    }

    /**
     * After the first run sessionManager is null, so a second call only cancels the timers and
     * clears requests again.
     */
    private void releaseResources() {
        cancelTimer(userTimer);
        cancelTimer(sessionTimer);
        cancelTimer(tokenTimer);

        // Clearing cancels in-flight renewals, and disposing the composite also disposes anything
        // added to it later.
        compositeDisposable.clear();
        DisposableUtils.disposeIfNotDisposed(compositeDisposable);
        if (sessionManager == null) return;
        sessionManager.setLoginState(AppSession.LoginState.LOGGED_OUT);
        sessionManager.setAccessToken(null);
        sessionManager.setRefreshToken(null);
        sessionManager = null;
    }

    /**
     * A null response is ignored and the old tokens stay in place; otherwise the new pair is
     * stored and the cached Glide headers are cleared.
     */
    private void onRenewSuccess(SignInResponse response) throws Throwable {
        if (response != null) {
            storeTokens(response);
            GlideHeaders.clearHeaders();
        }
    }

    /**
     * Every failure ends the session, but only a RetrofitException is logged; stopSelf leads to
     * onDestroy, which logs the user out locally.
     */
    private void onRenewError(Throwable throwable) throws Throwable {
        if (throwable instanceof RetrofitException) {
            Logger.logException(TAG, ((RetrofitException) throwable));
        }

        Intent sessionInactiveIntent = new Intent("SESSION_INACTIVE");
        LocalBroadcastManager.getInstance(this).sendBroadcast(sessionInactiveIntent);
        stopSelf();
    }

    /**
     * Marks the state LOGGED_IN again after both tokens are stored.
     */
    private void storeTokens(@NonNull SignInResponse response) {
        SignInResponse.SignInResponseObject responseObject = response.getReturnObject();
        sessionManager.setAccessToken(responseObject.getAccessToken());
        sessionManager.setRefreshToken(responseObject.getRefreshToken());
        sessionManager.setLoginState(AppSession.LoginState.LOGGED_IN);
    }

    //to restart token renewal timer
    private void restartTokenTimer() {
        // Locking on the service makes cancelling and replacing a timer field happen as one step.
        synchronized (this) {
            cancelTimer(tokenTimer);
            tokenTimer = new TokenRenewTimer(tokenRenewMillis, tickMillis);
            tokenTimer.start();
        }
    }

    public void renewToken() {
        // With no network or no refresh token nothing is sent; the token timer still rearms, so
        // the attempt repeats nine minutes later.
        if(LegacyNetworkUtils.isNetworkAvailable(this) &&
                sessionManager.getRefreshToken() != null) {
            SessionRenewer renewTokenRequest = ApiEndpoints.RequestFactory.getToken();
            RenewTokenRequest request = new RenewTokenRequest.Builder()
                    .grantType("refreshToken")
                    .refreshToken(sessionManager.getRefreshToken())
                    .build();
            renewTokenRequest.setRequestValues(new SessionRenewer.RenewTokenParams(request));
            // The request runs on the IO scheduler and its results are handled on the main thread.
            compositeDisposable.add(renewTokenRequest.renew()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(this::onRenewSuccess, this::onRenewError));
        }
    }

    //To restart session timer
    public void restartSessionTimer() {
        synchronized (this) {
            cancelTimer(sessionTimer);
            // Restarting gives the full 30 minutes again.
            sessionTimer = new SessionInactiveTimer(sessionTimeoutMillis, tickMillis, true);
            sessionTimer.start();
        }
    }

    //To restart user inactivity timer
    public void restartUserTimer() {
        synchronized (this) {
            cancelTimer(userTimer);
            // Restarting gives the full 27 minutes again.
            userTimer = new UserInactiveTimer(userInactivityMillis, tickMillis, false);
            userTimer.start();
        }
    }

    @NonNull
    @Override
    public IBinder onBind(Intent intent) {
        // Returns the LocalBinder created in onCreate.
        return this.binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.binder = new InactivityService.LocalBinder();
        sessionManager = AppSession.getInstance();
    }

    @Override
    public void onDestroy() {
        releaseResources();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start command creates and starts all three timers.
        userTimer = new UserInactiveTimer(userInactivityMillis, tickMillis, false);
        userTimer.start();
        sessionTimer = new SessionInactiveTimer(sessionTimeoutMillis, tickMillis, false);
        sessionTimer.start();
        tokenTimer = new TokenRenewTimer(tokenRenewMillis, tickMillis);
        tokenTimer.start();
        // START_STICKY asks the system to recreate the service if it is killed.
        return START_STICKY;
    }


    /**
     * Removing the task from recents logs out locally and stops the service.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        releaseResources();
        stopSelf();
    }

    //User inactivity broadcast
    private class UserInactiveTimer extends BaseCountDownTimer {
        private UserInactiveTimer(long millisInFuture, long countDownInterval, boolean restart) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            Intent userInactiveIntent = new Intent("USER_INACTIVE");
            LocalBroadcastManager.getInstance(InactivityService.this).sendBroadcast(userInactiveIntent);
        }
    }

    //To fire intent to end session(after session interruption modal appears)
    private class SessionInactiveTimer extends BaseCountDownTimer {

        private SessionInactiveTimer(long millisInFuture, long countDownInterval, boolean restart) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            Intent sessionInactiveIntent = new Intent("SESSION_INACTIVE");
            LocalBroadcastManager.getInstance(InactivityService.this).sendBroadcast(sessionInactiveIntent);
            // Stopping here triggers onDestroy and so the local logout.
            stopSelf();
        }
    }

    //To renew token
    private class TokenRenewTimer extends BaseCountDownTimer {
        private TokenRenewTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Renewal is asynchronous, so the next nine-minute countdown starts without waiting
            // for the result.
            renewToken();
            restartTokenTimer();
        }
    }

    /**
     * Lets bound clients in the same process call the service directly.
     */
    class LocalBinder extends Binder {
        @NonNull
        InactivityService getService() {
            // Return this instance of InactivityService so clients can call public methods
            return InactivityService.this;
        }
    }
}
