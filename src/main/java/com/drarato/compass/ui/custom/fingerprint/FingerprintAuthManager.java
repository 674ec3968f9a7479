package com.drarato.compass.ui.custom.fingerprint;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drarato.compass.application.AppSession;
import com.drarato.compass.util.Logger;

import java.security.GeneralSecurityException;

import javax.crypto.KeyGenerator;

/**
 * Keeps the key of the fingerprint cipher (see FingerprintPresenter) in the Android key store and
 * in the session, and the fingerprint authentication that is listening.
 */
public class FingerprintAuthManager {
    private static final String TAG = FingerprintAuthManager.class.getSimpleName();
    private static final String KEY_NAME = "compass_fingerprint_key";
    private static final FingerprintAuthManager INSTANCE = new FingerprintAuthManager();

    @Nullable
    private FingerprintAuthHandler listening;

    @NonNull
    public static FingerprintAuthManager getInstance() {
        return INSTANCE;
    }

    void setListening(@Nullable FingerprintAuthHandler handler) {
        listening = handler;
    }

    /**
     * Makes a new key, which needs a fingerprint to be used, and hands it to the session. Where no
     * key store is available the session keeps no key.
     */
    public void reset() {
        try {
            KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            keyGenerator.init(new KeyGenParameterSpec.Builder(KEY_NAME,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .setUserAuthenticationRequired(true)
                    .build());
            AppSession.getInstance().setEncryptionKey(keyGenerator.generateKey());
        } catch (GeneralSecurityException e) {
            Logger.info(TAG, e.getMessage());
            AppSession.getInstance().setEncryptionKey(null);
        }
    }

    /**
     * Stops the authentication that is listening, if any.
     */
    public void cancel() {
        if (listening != null) {
            listening.stopListening();
            listening = null;
        }
    }

    /**
     * Stops any listening authentication and replaces the key with a new one.
     */
    public void clear() {
        cancel();
        reset();
    }
}
