/*
 * Holds the two aliases read by getEncryptedAliasInfo. Both stay null unless a credential with
 * status 2 exists, and a failed decryption leaves an empty string.
 */
package com.drarato.compass.ui.custom.fingerprint;

/**
 * Holds a pair of decrypted aliases.
 */
public class KeystoreAliasPair {
    private String secondAlias;
    private String firstAlias;

    public String getSecondAlias() {
        return secondAlias;
    }

    public String getFirstAlias() {
        return firstAlias;
    }

    public void setSecondAlias(String secondAlias) {
        this.secondAlias = secondAlias;
    }

    public void setFirstAlias(String firstAlias) {
        this.firstAlias = firstAlias;
    }
}
