package com.drarato.compass.ui.custom.fingerprint;

/**
 * A user's encrypted aliases as stored in preferences, with the fingerprint status of that user
 * (see FingerprintHelper for the status values).
 */
public class FingerprintCredential extends KeystoreAliasPair {
    private int status;

    public FingerprintCredential(int status, String firstAlias, String secondAlias) {
        this.status = status;
        setFirstAlias(firstAlias);
        setSecondAlias(secondAlias);
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
