package com.drarato.compass.ui.custom.fingerprint;

/**
 * One user's fingerprint sign-in entry, stored as JSON by PrefHelper: its set-up status and the
 * pair of encrypted aliases.
 */
public class FingerprintCredential {
    private int status;
    private final String firstAlias;
    private final String secondAlias;

    public FingerprintCredential(int status, String firstAlias, String secondAlias) {
        this.status = status;
        this.firstAlias = firstAlias;
        this.secondAlias = secondAlias;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getFirstAlias() {
        return firstAlias;
    }

    public String getSecondAlias() {
        return secondAlias;
    }
}
