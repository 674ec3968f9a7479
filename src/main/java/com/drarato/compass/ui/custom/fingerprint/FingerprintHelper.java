package com.drarato.compass.ui.custom.fingerprint;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drarato.compass.R;
import com.drarato.compass.application.AppSession;
import com.drarato.compass.util.Logger;
import com.drarato.compass.util.PrefHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Helpers for the encrypted fingerprint credentials stored in preferences.
 */

public class FingerprintHelper {
    /**
     * Credentials are keyed by user id string. Status 2 counts as enabled and 3 as disabled; new
     * entries start at 0.
     */
    private static final String TAG = "com.drarato.compass.ui.custom.o.h";

    /**
     * Returns the decrypted alias of the active user's credential.
     */
    @Nullable
    public static String getActiveAlias() {
        // A user id of "0" counts as no signed-in user, and the lookup falls back to the status-2
        // entry.
        String activeSession = String.valueOf(AppSession.getInstance().getUserId());
        String activeAlias = "";
        if (TextUtils.isEmpty(activeSession) || activeSession.equals("0")){
            // Besides returning the key, resolveSessionKey also writes that id into AppSession.
            activeSession = resolveSessionKey();
        }

        Map<String, FingerprintCredential> fingerprintCredentialMap = PrefHelper.getInstance().getFingerprintCredentials();
        if (fingerprintCredentialMap != null && fingerprintCredentialMap.size() > 0) {
            for (Map.Entry<String, FingerprintCredential> entry : fingerprintCredentialMap.entrySet()) {
                if (entry.getKey().equals(activeSession)) {
                    activeAlias = decryptAlias(entry.getValue());
                }
            }
        }
        // Returns "" when no entry matches or decryption fails.
        return activeAlias;
    }

    /**
     * Returns the formatted description to be shown in the Fingerprint dialog.
     * It requires context for accessing strings.xml file.
     *
     * @param context  The context of the Activity.
     * @param userName The only username to be added to the description.
     * @return The formatted description with username (first 4 characters only) and prefix.
     */
    @Nullable
    public static String buildHintDescription(@NonNull Context context, @Nullable String userName) {
        String description = "";
        try {
            if (!TextUtils.isEmpty(userName)) {
                description = context.getString(R.string.dialog_fingerprint_description_signin)
                        + " " + userName.substring(0, Math.min(4, userName.length())) + context.getString(R.string.hidden_username);
            }
        } catch (IndexOutOfBoundsException ex) {
            Logger.info(TAG,ex.getMessage());
        }
        return description;
    }

    /**
     * Returns the status of the active user's credential, or 0 if there is none.
     */
    public static int getActiveStatus() {
        String activeSession = String.valueOf(AppSession.getInstance().getUserId());
        if (TextUtils.isEmpty(activeSession) || activeSession.equals("0")){
            activeSession = resolveSessionKey();
        }
        Map<String, FingerprintCredential> fingerprintCredentialMap = PrefHelper.getInstance().getFingerprintCredentials();
        if (fingerprintCredentialMap != null && fingerprintCredentialMap.size() > 0) {
            for (Map.Entry<String, FingerprintCredential> entry : fingerprintCredentialMap.entrySet()) {
                // An empty session (no status-2 entry) matches nothing, so the result is 0.
                if (!TextUtils.isEmpty(activeSession) && entry.getKey().equals(activeSession)) {
                    return entry.getValue().getStatus();
                }
            }
        }
        return 0;
    }

    /**
     * Build the formatted description to be shown in the Fingerprint dialog for wrong username scenario.
     * It requires context for accessing strings.xml file.
     *
     * @param context  The context for accessing strings.
     * @param alias    The stored alias (username).
     * @param username The other username.
     * @return The formatted description with both usernames (first 4 characters only).
     */
    @Nullable
    public static String buildWrongUsernameMessage(@NonNull Context context, @Nullable String alias, @Nullable String username) {
        String description = "";
        try {
            if (!TextUtils.isEmpty(alias) && !TextUtils.isEmpty(username)) {
                // Both names are cut to 4 characters; if either is shorter, the result is "".
                description = context.getString(R.string.wrong_username,
                        alias.substring(0, 4) + context.getString(R.string.hidden_username),
                        username.substring(0, 4) + context.getString(R.string.hidden_username));
            }
        } catch (IndexOutOfBoundsException ex) {
            Logger.info(TAG,ex.getMessage());
        }
        return description;
    }

    /**
     * Returns the decrypted alias of the enabled credential.
     */
    @Nullable
    public static String getSignedInAlias() {
        String activeAlias = "";
        Map<String, FingerprintCredential> fingerprintCredentialMap = PrefHelper.getInstance().getFingerprintCredentials();
        if (fingerprintCredentialMap != null && fingerprintCredentialMap.size() > 0) {
            for (Map.Entry<String, FingerprintCredential> entry : fingerprintCredentialMap.entrySet()) {
                // updateStatus(2) demotes every other entry to 3, so normally at most one entry
                // has status 2.
                if (entry.getValue().getStatus() == 2) {
                    activeAlias = decryptAlias(entry.getValue());
                    break;
                }
            }

        }
        return activeAlias;
    }

    /**
     * Returns both decrypted aliases of the enabled credential.
     */
    @Nullable
    public static KeystoreAliasPair getEncryptedAliasInfo() {
        KeystoreAliasPair aliasPair = new KeystoreAliasPair();
        Map<String, FingerprintCredential> fingerprintCredentialMap = PrefHelper.getInstance().getFingerprintCredentials();
        if (fingerprintCredentialMap != null && fingerprintCredentialMap.size() > 0) {
            for (Map.Entry<String, FingerprintCredential> entry : fingerprintCredentialMap.entrySet()) {
                if (entry.getValue().getStatus() == 2) {
                    // Failed decryption gives "". With no status-2 entry both fields stay null,
                    // not "".
                    aliasPair.setFirstAlias(CompassKeyStore.getInstance().decrypt("compass_keystore_alias", entry.getValue().getFirstAlias()));
                    aliasPair.setSecondAlias(CompassKeyStore.getInstance().decrypt("compass_keystore_alias", entry.getValue().getSecondAlias()));
                    break;
                }
            }

        }
        return aliasPair;
    }

    /**
     * Resolve the active session entry from preferences
     */
    public static String resolveSessionKey() {
        String activeSession;
        Map<String, FingerprintCredential> fingerprintCredentialMap = PrefHelper.getInstance().getFingerprintCredentials();
      if (fingerprintCredentialMap != null && fingerprintCredentialMap.size() > 0) {
            for (Map.Entry<String, FingerprintCredential> entry : fingerprintCredentialMap.entrySet()) {
                if (entry.getValue().getStatus() == 2) {
                    activeSession = entry.getKey();
                    // The key must parse as a long, or NumberFormatException is thrown.
                    AppSession.getInstance().setUserId(Long.parseLong(activeSession));
                    return activeSession;
                }
            }
        }

        // "" means no credential is enabled; callers then match no entry.
        return "";
    }

    /**
     * Decrypts the first alias of a credential.
     *
     * @return The decrypted alias (eg. Username).
     */
    @Nullable
    private static String decryptAlias(FingerprintCredential fingerprintCredential){
        return CompassKeyStore.getInstance().decrypt("compass_keystore_alias", fingerprintCredential.getFirstAlias());
    }

    /**
     * Checks for an enabled credential while the active credential has status 3
     */
    public static boolean isFingerprintActive() {
        // True when some entry is enabled but the active user's entry is 3, meaning another user
        // holds it. When the id is "0", the active entry resolves to the enabled one, so the
        // result is false.
        return hasEnabledFingerprint() && FingerprintHelper.getActiveStatus() == 3;
    }

    /**
     * Checks for disabled fingerprint
     */
    public static boolean hasDisabledFingerprint() {
        Map<String, FingerprintCredential> fingerprintCredentialMap = PrefHelper.getInstance().getFingerprintCredentials();
        if (fingerprintCredentialMap != null && fingerprintCredentialMap.size() > 0) {
            for (Map.Entry<String, FingerprintCredential> entry : fingerprintCredentialMap.entrySet()) {
                if (entry.getValue().getStatus() == 3) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Checks for enabled fingerprint
     */
    public static boolean hasEnabledFingerprint() {
        Map<String, FingerprintCredential> fingerprintCredentialMap = PrefHelper.getInstance().getFingerprintCredentials();
        if (fingerprintCredentialMap != null && fingerprintCredentialMap.size() > 0) {
            for (Map.Entry<String, FingerprintCredential> entry : fingerprintCredentialMap.entrySet()) {
                if (entry.getValue().getStatus() == 2) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Update status of the fingerprint credentials
     * @param status Update status to the latest value
     */
    public static void updateStatus(int status) {
        String activeSession = "";
        // The session user id is used only when the flag equals 6; otherwise the status-2 owner is
        // updated.
        if (PrefHelper.getInstance().readInt("fingerprint_session") == 6) {
            activeSession = String.valueOf(AppSession.getInstance().getUserId());
        }
        if (TextUtils.isEmpty(activeSession) || activeSession.equals("0")){
            activeSession = resolveSessionKey();
        }
        Map<String, FingerprintCredential> fingerprintCredentialMap = PrefHelper.getInstance().getFingerprintCredentials();
        if (fingerprintCredentialMap != null && fingerprintCredentialMap.size() > 0) {
            for (Map.Entry<String, FingerprintCredential> entry : fingerprintCredentialMap.entrySet()) {
                // Other entries change only when enabling: with status 2 they drop to 3, so one
                // enabled entry remains.
                if (entry.getKey().equals(activeSession))
                    entry.getValue().setStatus(status);
                else if(status == 2 && !entry.getKey().equals(activeSession)){
                    // other users' credentials get status 3 when the active one is enabled
                    entry.getValue().setStatus(3);
                }
                // The map is saved once per entry; the final save holds every change.
                PrefHelper.getInstance().saveFingerprintCredentials(fingerprintCredentialMap);
            }

        }
    }

    /**
     * Checks for active fingerprint session
     */
    public static boolean isFingerprintSessionActive() {
        // Both the session flag 6 and an enabled entry are required.
        return PrefHelper.getInstance().readInt("fingerprint_session") == 6 && FingerprintHelper.hasEnabledFingerprint();
    }

    /**
     * Encrypts the aliases and saves them for the active user.
     *
     * @param firstAlias The first alias entered.
     * @param secondAlias The second alias entered.
     */
    public static void saveAliases(@NonNull String firstAlias, @NonNull String secondAlias) {

        // Encrypt the string values before saving.
        String firstAliasEnc = CompassKeyStore.getInstance().encrypt("compass_keystore_alias", firstAlias);
        // A failed encryption stores "" for that alias.
        String secondAliasEnc = CompassKeyStore.getInstance().encrypt("compass_keystore_alias", secondAlias);

        String activeSession = String.valueOf(AppSession.getInstance().getUserId());
        Map<String, FingerprintCredential> fingerprintCredentialMap = PrefHelper.getInstance().getFingerprintCredentials();
        // The very first credential is saved with status 0 for the current user id.
        if (fingerprintCredentialMap == null || fingerprintCredentialMap.size() == 0) {
            FingerprintCredential fingerprintCredential = new FingerprintCredential(0,firstAliasEnc,secondAliasEnc);
            Map<String, FingerprintCredential> fingerMap = new HashMap<>();
            fingerMap.put(activeSession, fingerprintCredential);
            PrefHelper.getInstance().saveFingerprintCredentials(fingerMap);
        }else{
            saveStatus(activeSession, firstAliasEnc, secondAliasEnc);
        }
    }

    /**
     * Replaces the session's entry. It stays 2 if the active user was already enabled, becomes 3
     * if any other entry is 2 or 3, and is 0 otherwise.
     */
    private static void saveStatus(@NonNull String activeSession, String firstAliasEnc, String secondAliasEnc) {
        Map<String, FingerprintCredential> fingerprintCredentialMap = PrefHelper.getInstance().getFingerprintCredentials();
        int active_status = 0;

        if(FingerprintHelper.getActiveStatus() == 2){
            active_status = 2;
        }else if(FingerprintHelper.hasEnabledFingerprint()|| FingerprintHelper.hasDisabledFingerprint()){
            active_status = 3;
        }

        FingerprintCredential fingerprintCredential = new FingerprintCredential(active_status,firstAliasEnc,secondAliasEnc);
        // put overwrites any earlier aliases stored under the same user id.
        fingerprintCredentialMap.put(activeSession,fingerprintCredential);
        PrefHelper.getInstance().saveFingerprintCredentials(fingerprintCredentialMap);
    }
}
