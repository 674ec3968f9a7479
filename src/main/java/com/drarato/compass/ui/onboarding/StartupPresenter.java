/*
 * Clears the forgot-password view's stored credentials when a fingerprint session is active; it
 * sends no requests of its own.
 */
package com.drarato.compass.ui.onboarding;

import android.content.Context;

import androidx.annotation.NonNull;

import com.drarato.compass.application.performance.PageTracker;
import com.drarato.compass.ui.RequestPresenter;
import com.drarato.compass.ui.custom.fingerprint.FingerprintHelper;
import com.drarato.compass.ui.signin.contract.ForgotPasswordView;
import com.drarato.compass.util.SchedulerTransformers;

public class StartupPresenter extends RequestPresenter implements
        RequestPresenter.Listener {
    @NonNull
    private final ForgotPasswordView view;

    public StartupPresenter(Context context,
                            @NonNull ForgotPasswordView view,
                            PageTracker pageTracker,
                            SchedulerTransformers schedulers) {
        // No singleTransformer is set here, since this presenter builds no request chain.
        super(context, pageTracker, schedulers);
        this.view = view;
    }

    public void checkSession() {
        // With no active fingerprint session, the credentials are left as they are.
        if (FingerprintHelper.isFingerprintSessionActive()) {
            view.clearCredentials();
        }
    }

    @Override
    public void retryRequest(String signal) {

    }
}
