/*
 * Screens the fingerprint presenter drives. The hosting activity implements them to show the
 * dialog in a mode, or a fallback outcome.
 */
package com.drarato.compass.ui.custom.fingerprint;

import android.hardware.fingerprint.FingerprintManager;

public interface FingerprintDialogView {
    void showPasswordPrompt();

    void showCancelled();

    void showNotEnrolled();

    void showFingerprintDialog(FingerprintManager.CryptoObject cryptoObject, FingerprintListener listener, FingerprintDialogFragment.Mode mode);

    void showNoSensor();

    void showFingerprintSetup();
}
