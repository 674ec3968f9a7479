/*
 * Shows the splash layout and then launches sign-in with no timeout and no background flag,
 * finishing itself. A loading stream clears the fingerprint auth manager when enrolled
 * fingerprints exist, then reports how long that took. The launch is then delayed so that about
 * 2500 ms pass in total. A failure in loading still reports elapsed time, so sign-in is always
 * scheduled. When the intent was brought to the front, no loading runs: a logged-in user with
 * saved state is sent to the service hub URL, and the activity finishes.
 */
package com.drarato.compass.ui.onboarding.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drarato.compass.R;
import com.drarato.compass.application.AppSession;
import com.drarato.compass.application.ProviderHubApplication;
import com.drarato.compass.ui.BaseActivity;
import com.drarato.compass.ui.custom.fingerprint.FingerprintAuthManager;
import com.drarato.compass.ui.custom.fingerprint.FingerprintPresenter;
import com.drarato.compass.util.Logger;
import com.drarato.compass.util.SchedulerTransformers;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;

import java.util.Set;

public class SplashActivity extends BaseActivity {

    @NonNull
    private CompositeDisposable disposables = new CompositeDisposable();

    @NonNull
    private final Handler handler = new Handler();

    /**
     * The delay tops the load time up to 2500 ms. For example, a 900 ms load waits 1600 ms, and
     * any load of 2500 ms or more launches at once.
     */
    private void onElapsedTime(Long elapsedTime) throws Throwable {
        Logger.debug(SplashActivity.class.getName(), String.valueOf(elapsedTime));
        if (elapsedTime < 2500L) {
            final long delay = 2500L - elapsedTime;
            startSignInAfterDelay(delay);
        } else {
            startSignInAfterDelay(0);
        }
    }

    private void openSignIn() {
        SignInActivity.launch(this, false, false);
        finish();
    }

    private long elapsedSince(long startTimeMillis) {
        return System.currentTimeMillis() - startTimeMillis;
    }

    private void startSignInAfterDelay(long delay) {
        Logger.debug(SplashActivity.class.getName(), "STARTING ACTIVITY WITH A DELAY OF: " + delay);
        handler.postDelayed(this::openSignIn, delay);
    }

    private Observable<Long> createLoadingStream() {
        final long startTime = System.currentTimeMillis();
        return Observable
                .fromCallable(() -> loadAndMeasure(startTime))
                .onErrorReturn(throwable -> onLoadError(startTime, throwable))
                .compose(new SchedulerTransformers().observableTransformer());
    }

    private Long loadAndMeasure(long startTime) throws Exception {
        FingerprintPresenter fingerPrint = FingerprintPresenter.newInstance(this);
        boolean fingerprintSensor = fingerPrint.checkEnrolledFingerprints();

        if (fingerprintSensor) {
            FingerprintAuthManager.getInstance().clear();
        }

        return elapsedSince(startTime);
    }

    /**
     * Returns the elapsed time instead of an error, so onElapsedTime still schedules sign-in.
     */
    private Long onLoadError(long startTime, Throwable ignored) throws Throwable {
        return elapsedSince(startTime);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            Set<String> keys = extras.keySet();
            for (String key : keys) {
                if (key.equals("serviceNowUrl")) {
                    AppSession.getInstance().setSavedState(extras);
                    break;
                }
            }
        }

        // A splash brought back to the front only forwards the saved URL, and only for a logged-in
        // user, then finishes without the delay.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)!= 0) {
            if (AppSession.getInstance().getSavedState() != null
                    && AppSession.getInstance().getLoginState() == AppSession.LoginState.LOGGED_IN) {
                if (extras != null) {
                    ProviderHubApplication application = ((ProviderHubApplication) getApplication());
                    application.openServiceHub(this, extras.getString("serviceNowUrl"));
                }
            }
            finish();
            return;
        }

        disposables.add(createLoadingStream()
                .subscribe(this::onElapsedTime));
    }

    /**
     * Disposes the stream and drops any pending delayed launch, so sign-in does not open after
     * this activity is gone.
     */
    @Override
    public void onDestroy() {
        disposables.clear();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean isUnauthorizedHandlingEnabled() {
        return false;
    }
}
