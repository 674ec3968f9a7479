package com.drarato.compass.ui.custom.fingerprint;

/**
 * Callback interface that passes signals from the fingerprint dialog to its presenter.
 */

public interface FingerprintListener {
    /**
     * Raised from the dialog's success path, after the credential status becomes 2.
     */
    void onConfigureRequested();

    void onCancelRequested();

    void onUsePasswordRequested();
}
