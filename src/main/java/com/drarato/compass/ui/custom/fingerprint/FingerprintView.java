package com.drarato.compass.ui.custom.fingerprint;

/**
 * Callbacks for fingerprint status. (title, success, error)
 */
public interface FingerprintView {
    void setDialogTitle(String title);

    /**
     * Invoked by FingerprintAuthHandler 1200 ms after a successful match.
     */
    void onFingerprintSuccess();

    void onFingerprintError();
}
