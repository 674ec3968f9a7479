/*
 * Drives one fingerprint authentication session and shows its progress in the dialog's icon,
 * status text and title. The dialog calls startListening with a crypto object and calls
 * stopListening on pause or error, and the platform calls back into the four overrides. Errors,
 * failed matches and help messages all go through showError, which shows red text and schedules
 * resetRunnable to bring back the hint one second later. Success shows the success state and then
 * calls back to the FingerprintView after a short delay. The cancelled flag links stopListening to
 * onAuthenticationError, so a deliberate cancel is not shown as an error.
 */
package com.drarato.compass.ui.custom.fingerprint;

import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drarato.compass.R;
import com.drarato.compass.util.CrashlyticsLogger;
import com.drarato.compass.util.Logger;

/**
 * Fingerprint authentication callback that updates the dialog's icon and status text.
 */

public class FingerprintAuthHandler extends FingerprintManager.AuthenticationCallback {
    private final String TAG = FingerprintAuthHandler.class.getSimpleName();

    /**
     * Non-null only between startListening and stopListening. A new signal is made for each
     * session because a cancelled signal stays cancelled.
     */
    @Nullable
    private CancellationSignal cancellationSignal;
    /**
     * Set before cancelling, so the error callback that a cancel produces is ignored instead of
     * shown.
     */
    private boolean cancelled;

    private final FingerprintManager fingerprintManager;
    private final ImageView iconView;
    private final TextView statusView;
    private final FingerprintView callbacks;

    /**
     * Restores the idle look: sign-in title, neutral colour, hint text and default icon.
     */
    @NonNull
    private final Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            callbacks.setDialogTitle(iconView.getResources().getString(R.string.dialog_fingerprint_sign_in));
            statusView.setTextColor(statusView.getResources().getColor(R.color.steel, null));
            statusView.setText(statusView.getResources().getString(R.string.fingerprint_hint));
            iconView.setImageResource(R.drawable.ic_fingerprint);
        }
    };

    public FingerprintAuthHandler(FingerprintManager manager, ImageView icon,
                                  TextView status, FingerprintView callback) {
        fingerprintManager = manager;
        iconView = icon;
        statusView = status;
        callbacks = callback;
    }

    /**
     * show errors on screen
     */
    private void showError(CharSequence error) {
        iconView.setImageResource(R.drawable.ic_fingerprint_error);
        statusView.setText(error);
        statusView.setTextColor(statusView.getResources().getColor(R.color.coral_pink, null));
        callbacks.setDialogTitle(iconView.getResources().getString(R.string.try_again));
        // Any pending reset is dropped first, so repeated errors restart the one-second timer
        // instead of queuing several resets.
        statusView.removeCallbacks(resetRunnable);
        statusView.postDelayed(resetRunnable, 1000);
    }

    /**
     * checks fingerprint hardware and enrolled fingerprints.
     */
    public boolean isFingerprintAvailable() {
        return fingerprintManager.isHardwareDetected() &&
                fingerprintManager.hasEnrolledFingerprints();
    }

    /**
     * Starts fingerprint authentication if hardware and enrolled fingerprints are available.
     */
    public void startListening(FingerprintManager.CryptoObject cryptoObject) {
        if (!isFingerprintAvailable()) {
            return;
        }
        cancellationSignal = new CancellationSignal();
        FingerprintAuthManager.getInstance().setListening(this);
        // Cleared before authenticate, so errors from this new session are shown even after an
        // earlier stopListening.
        cancelled = false;
        try {
            // With a null handler the platform delivers callbacks on the main thread, which the
            // view updates in these callbacks need.
            fingerprintManager
                    .authenticate(cryptoObject, cancellationSignal, 0 /* flags */, this, null);
            iconView.setImageResource(R.drawable.ic_fingerprint);
                CrashlyticsLogger.logSectionEvent("sign_in",
                        "configure_fingerprint",
                        "sensor",
                        iconView.getResources().getString(R.string.fingerprint_hint));
        } catch (Exception ex) {
            // If authenticate throws, the exception is only logged and the dialog keeps its
            // current icon.
            Logger.info(TAG,ex.getMessage());
        }
    }

    /**
     * cancel fingerprint authentication
     */
    public void stopListening() {
        if (cancellationSignal != null) {
            // The flag is set before cancel() because cancelling makes the platform report a
            // cancelled error through onAuthenticationError.
            cancelled = true;
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        if (!cancelled) {
                showError(errString);
                // Cancels the reset that showError has just scheduled, so the error message stays
                // on screen after the session ends.
                statusView.removeCallbacks(resetRunnable);
            // An error ends the session, so the dialog is told to stop listening.
            callbacks.onFingerprintError();
        }
    }

    @Override
    public void onAuthenticationFailed() {
        // The finger did not match. The sensor keeps listening, so the hint comes back after the
        // reset delay.
        showError(iconView.getResources().getString(R.string.fingerprint_not_recognized));
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        showError(helpString);
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        // Keeps a pending reset from overwriting the success state.
        statusView.removeCallbacks(resetRunnable);

        iconView.setImageResource(R.drawable.ic_fingerprint_success);
        statusView.setTextColor(statusView.getResources().getColor(R.color.gunmetal, null));
        statusView.setText(statusView.getResources().getString(R.string.fingerprint_success));

        // The 1200 ms delay lets the success icon and text stay visible before the dialog acts on
        // the result.
        iconView.postDelayed(
                callbacks::onFingerprintSuccess,1200);

            CrashlyticsLogger.logSectionEvent("sign_in",
                    "configure_fingerprint",
                    "sensor",
                    iconView.getResources().getString(R.string.fingerprint_success));

    }


}
