/*
 * Runs the checks that lead to the fingerprint dialog for an activity that implements
 * FingerprintDialogView. start checks for a sensor and then for the fingerprint permission.
 * startFingerprintFlow then checks for enrolled fingerprints and a secure lock screen before
 * launchDialog prepares an AES cipher and picks the dialog mode. Each failed check ends in its own
 * view call or a toast. The presenter is also the FingerprintListener passed to the dialog, so
 * dialog outcomes come back here and are forwarded to the same view.
 */
package com.drarato.compass.ui.custom.fingerprint;

import android.Manifest;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.drarato.compass.R;
import com.drarato.compass.application.AppSession;
import com.drarato.compass.util.AnalyticsTracker;
import com.drarato.compass.util.Logger;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

/**
 * Presenter that drives the fingerprint setup flow for the hosting activity.
 */

public class FingerprintPresenter implements FingerprintListener {
    private final String TAG = FingerprintPresenter.class.getSimpleName();
    /**
     * handles fingerprint view interaction.
     */
    private FingerprintDialogView view;
    /**
     * The instance of {@link Cipher}.
     */
    private Cipher cipher;
    /**
     * The instance of {@link FingerprintManager}.
     */
    @Nullable
    private FingerprintManager fingerprintManager;
    /**
     * The instance of {@link KeyguardManager}.
     */
    @Nullable
    private KeyguardManager keyguardManager;
    /**
     * Must be an Activity that implements FingerprintDialogView, because start casts it to both
     * types.
     */
    private Context context;

    private FingerprintPresenter(Context context) {
        this.context = context;
    }

    /**
     * Each call builds a new presenter; nothing is cached or shared between instances.
     */
    public static FingerprintPresenter newInstance(Context context) {
        synchronized (FingerprintPresenter.class) {
            return new FingerprintPresenter(context);
        }
    }

    /**
     * This function initializes the {@link #cipher} for encryption with the session's secret key.
     *
     * @return false if the key was permanently invalidated; true otherwise.
     */
    private boolean initCipher() {
        try {
            // creates an instance of the cipher
            this.cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/" + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            // A missing algorithm or padding cannot be recovered from here, so it is rethrown as
            // an unchecked exception.
            throw new RuntimeException(context.getString(R.string.cipher_exception), e);
        }
        try {
            SecretKey secretkey = AppSession.getInstance().getEncryptionKey();
            if (secretkey != null) {
                this.cipher.init(Cipher.ENCRYPT_MODE, secretkey);
            }
            return true;
        } catch (KeyPermanentlyInvalidatedException e) {
            // A permanently invalidated key is the only key failure turned into false. Any other
            // invalid key is rethrown.
            return false;
        } catch (InvalidKeyException e) {
            throw new RuntimeException(context.getString(R.string.cipher_init_exception), e);
        }
    }

    private void launchDialog() {
        // A false result selects NEW_FINGERPRINT_ENROLLED, where the dialog shows its views but
        // does not scan. Both branches wrap the same cipher.
        if (initCipher())
            view.showFingerprintDialog(new FingerprintManager.CryptoObject(this.cipher), this, FingerprintDialogFragment.Mode.FINGERPRINT);
        else
            view.showFingerprintDialog(new FingerprintManager.CryptoObject(this.cipher), this, FingerprintDialogFragment.Mode.NEW_FINGERPRINT_ENROLLED);
    }

    @Override
    public void onConfigureRequested() {
        AnalyticsTracker.Companion.getInstance().logEvent("sign_in",
                "sign_in",
                "button",
                "configure_print");
        // Reached when the dialog reports a successful scan.
        view.showFingerprintSetup();
    }

    @Override
    public void onCancelRequested() {
        view.showCancelled();
    }

    @Override
    public void onUsePasswordRequested() {
        view.showPasswordPrompt();
    }

    /**
     * Does the fingerprint flow from here.
     */
    public void startFingerprintFlow() {

        // fingerprintManager and keyguardManager are assigned in checkHardwareSupport, so this
        // method relies on that check having run first, as start does.
        if (!this.fingerprintManager.hasEnrolledFingerprints()) {
            view.showNotEnrolled();
        } else {
            // Checks for existence of lock screen security.
            if (this.keyguardManager.isKeyguardSecure()) {
                launchDialog();
            } else {
                // Without a secure lock screen the flow only shows a toast, and no view method is
                // called.
                Toast.makeText(context, context.getString(R.string.lock_screen_security_not_enable), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns whether any fingerprints are enrolled.
     */
    public boolean checkEnrolledFingerprints() {
        // Also refreshes the shared field that startFingerprintFlow reads.
        this.fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        if (this.fingerprintManager != null) {
            return this.fingerprintManager.hasEnrolledFingerprints();
        }
        return false;
    }

    public void start() {
        // Throws ClassCastException unless the context implements FingerprintDialogView.
        this.view = (FingerprintDialogView) context;
        if (!checkHardwareSupport()) {
            view.showNoSensor();
        } else {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(context, context.getString(R.string.no_permission_enable), Toast.LENGTH_SHORT).show();
                // The result goes to the activity under request code 199. Nothing in this
                // presenter continues the flow after the request.
                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.USE_FINGERPRINT}, 199);
            } else startFingerprintFlow();
        }
    }

    /**
     * This function checks if the fingerprint hardware is detected or not.
     */
    public boolean checkHardwareSupport() {
        this.keyguardManager = (KeyguardManager) this.context.getSystemService(Context.KEYGUARD_SERVICE);
        this.fingerprintManager = (FingerprintManager) this.context.getSystemService(Context.FINGERPRINT_SERVICE);
        // A null service is treated the same as a missing sensor.
        if (this.fingerprintManager == null || !this.fingerprintManager.isHardwareDetected()) {
            Logger.debug(TAG, context.getString(R.string.no_fingerprint_sensor));
            return false;
        }
        return true;
    }


}
