package com.drarato.compass.ui.custom.fingerprint;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drarato.compass.util.AesCrypto;
import com.drarato.compass.util.CrashlyticsLogger;

/**
 * Encrypts and decrypts strings through {@link AesCrypto}.
 */
public enum CompassKeyStore {
    /**
     * The single enum constant gives one process-wide instance; AesCrypto is looked up again on
     * every call.
     */
    COMPASS_KEY_STORE_INSTANCE;// INSTANCE to make it singelton
    private final static String TAG = CompassKeyStore.class.getName();

    private AesCrypto cryptoHelper;

    @NonNull
    public static CompassKeyStore getInstance() {
        return COMPASS_KEY_STORE_INSTANCE;
    }


    /**
     * Decrypts a value with the key stored under the given alias.
     *
     * @param value       the keystore alias.
     * @param base64Value the encrypted value.
     * @return The decrypted String, or an empty string on failure.
     */
    @Nullable
    public String decrypt(@NonNull String value, @NonNull String base64Value) {
        try {
            cryptoHelper = AesCrypto.getInstance();
            // The payload is passed first and the alias second to AesCrypto, the reverse of this
            // method's parameter order.
            return cryptoHelper.decrypt(base64Value, value, "CompassKeyStore");
        } catch (Exception ex) {
            CrashlyticsLogger.recordException(new Exception("Error while string decryption: " + ex));
            // Any failure yields "" rather than null, so callers cannot tell a failed decryption
            // from an empty plaintext.
            return "";
        }
    }

    /**
     * Encrypts a value with the key stored under the given alias.
     *
     * @param value       the keystore alias.
     * @param base64Value the plain value.
     * @return The encrypted String, or an empty string on failure.
     */
    @Nullable
    public String encrypt(@NonNull String value, @NonNull String base64Value) {
        try {
            cryptoHelper = AesCrypto.getInstance();
            // Same argument order as decrypt: the payload first, then the alias. On failure the
            // caller receives "" and stores it.
            return cryptoHelper.encrypt(base64Value, value, "CompassKeyStore");
        } catch (Exception ex) {
            CrashlyticsLogger.recordException(new Exception("Error while string encryption:" + ex));
            return "";
        }
    }

}
