/*
 * Presents an onboarding screen that offers fingerprint sign-in and then sends the user on to the
 * next screen. Tapping "use fingerprint" starts the flow in FingerprintPresenter. Because the
 * activity implements FingerprintDialogView, the presenter calls back into it to show the
 * fingerprint dialog or to report no enrolled fingerprints, no sensor, cancellation or finished
 * setup. Some of these outcomes write a numeric status through FingerprintHelper before the screen
 * opens another one or finishes. When no fingerprints are enrolled, a dialog can open the system
 * security settings, and coming back from there (request code 1) runs the setup check again.
 */
package com.drarato.compass.ui.onboarding.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.drarato.compass.R;
import com.drarato.compass.application.AppSession;
import com.drarato.compass.ui.BaseActivity;
import com.drarato.compass.ui.custom.ActionDialogFragment;
import com.drarato.compass.ui.custom.fingerprint.FingerprintAuthManager;
import com.drarato.compass.ui.custom.fingerprint.FingerprintDialogFragment;
import com.drarato.compass.ui.custom.fingerprint.FingerprintDialogView;
import com.drarato.compass.ui.custom.fingerprint.FingerprintHelper;
import com.drarato.compass.ui.custom.fingerprint.FingerprintListener;
import com.drarato.compass.ui.custom.fingerprint.FingerprintPresenter;
import com.drarato.compass.ui.home.activity.HomeActivity;
import com.drarato.compass.ui.home.activity.NotificationPermissionActivity;
import com.drarato.compass.util.AnalyticsTracker;
import com.drarato.compass.util.CrashlyticsLogger;
import com.drarato.compass.util.PrefHelper;
import com.drarato.compass.util.UiUtils;

public class FingerPrintAuthActivity extends BaseActivity implements View.OnClickListener, FingerprintDialogView {

    public static final String TAG = FingerPrintAuthActivity.class.getName();

    private ImageView logoImage;

    private RelativeLayout fingerprintContainer;

    private TextView useFingerprintButton;

    private TextView notNowButton;

    @Override
    public boolean isUnauthorizedHandlingEnabled() {
        return false;
    }

    @Override
    public void onClick(@NonNull final View view) {
        // Starts empty so a click from any view other than the two buttons skips the analytics
        // call guarded below.
        String eventName = "";
        switch (view.getId()) {
            case R.id.use_fingerprint_tv:
                eventName = "use_fingerprint";
                startFingerprintSetup();
                break;
            case R.id.not_now_tv:
                eventName = "not_now";
                // Records status 3, the same value written when "not now" is chosen in the
                // enable-fingerprint dialog, then leaves this screen.
                FingerprintHelper.updateStatus(3);
                goToNextScreen();
                break;
        }
        if (!TextUtils.isEmpty(eventName)) {
            AnalyticsTracker tracker = AnalyticsTracker.Companion.getInstance();
            // For example, tapping the use button logs "use_fingerprint", after sanitizeName,
            // under "setup_fingerprint" and "sign_in".
            tracker.logEvent("setup_fingerprint", "sign_in", "button", tracker.sanitizeName(eventName));
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Both paddings are applied again for the new configuration because on tablets the logo
        // padding depends on orientation.
        updateLogoPadding(newConfig);
        updateContentPadding();
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fingerprint);
        initViews();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        switch (requestCode) {
            // A cancelled request arrives with an empty grantResults array, so it takes the denied
            // branch and only shows a toast. A grant calls startFingerprintFlow on a new presenter
            // instead of start().
            case 199:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    FingerprintPresenter.newInstance(FingerPrintAuthActivity.this).startFingerprintFlow();
                } else {
                    // permission denied
                    Toast.makeText(FingerPrintAuthActivity.this, getString(R.string.fingerprint_permission_denied), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
        // The base class still receives the result after the request code 199 handling above.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void showCancelled() {
        // A cancel logs the event and moves on like a skip, but writes no status through
        // FingerprintHelper.
        logEvent("sign_in", "setup_fingerprint", "button", getString(R.string.cancel));
        goToNextScreen();
    }

    @Override
    public void showNotEnrolled() {
        // Records status 1, then lets the user choose between the security settings and skipping.
        FingerprintHelper.updateStatus(1);
        showEnableFingerprintDialog();
    }

    @Override
    public void showFingerprintDialog(final FingerprintManager.CryptoObject cryptoObject, final FingerprintListener listener, final FingerprintDialogFragment.Mode mode) {
        // No fragment is committed to an activity that is finishing or destroyed.
        // commitAllowingStateLoss lets the commit go through even after state has been saved.
        if (!isFinishing() && !isDestroyed()) {
            super.dismissDialogs();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            FingerprintDialogFragment fingerprintDialogFragment =
                    new FingerprintDialogFragment();
            fingerprintDialogFragment.setCryptoObject(cryptoObject);
            fingerprintDialogFragment.setMode(mode);
            fingerprintDialogFragment.setListener(listener);
            // Back presses and outside taps cannot dismiss the dialog, so it closes through the
            // listener's paths.
            fingerprintDialogFragment.setCancelable(false);
            fragmentTransaction.add(fingerprintDialogFragment, getLocalClassName())
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void showNoSensor() {
        // With no sensor the screen only finishes and launches neither the notification permission
        // screen nor home.
        finish();
    }

    @Override
    public void showFingerprintSetup() {
        // Records status 2, opens the confirmation screen and finishes, so Back does not return
        // here.
        FingerprintHelper.updateStatus(2);
        FingerPrintConfirmationActivity.start(this);
        finish();
    }

    @Override
    public void showPasswordPrompt() {
        // Not Applicable
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Code 1 is the one used when opening the security settings. The result code is not
        // checked, so returning from settings always runs the enrollment check again.
        if (requestCode == 1) {
            startFingerprintSetup();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initViews() {
        logoImage = findViewById(R.id.logo_iv);
        fingerprintContainer = findViewById(R.id.fingerprint_container_rl);
        useFingerprintButton = findViewById(R.id.use_fingerprint_tv);
        useFingerprintButton.setOnClickListener(this);
        notNowButton = findViewById(R.id.not_now_tv);
        notNowButton.setOnClickListener(this);
        final Configuration configuration = getResources().getConfiguration();
        updateLogoPadding(configuration);
        updateContentPadding();
    }

    private void startFingerprintSetup() {
        // The FingerprintAuthManager is cleared only when the session has no encryption key and
        // fingerprints are enrolled. Each call to newInstance builds a fresh presenter.
        if (AppSession.getInstance().getEncryptionKey() == null && FingerprintPresenter.newInstance(this).checkEnrolledFingerprints()) {
            FingerprintAuthManager.getInstance().clear();
        }
        // The presenter reports its outcome back through the show callbacks of this activity.
        FingerprintPresenter.newInstance(this).start();
        logEvent("sign_in", "setup_fingerprint", "button", getString(R.string.use_fingerprint_txt));
    }
    /**
     * Start fingerprint auth activity.
     * @param activity the parent activity
     */
    public static void start(@NonNull final Activity activity) {
        final Intent intent = new Intent(activity, FingerPrintAuthActivity.class);
        activity.startActivity(intent);
    }

    /**
     * This function shows Enable Fingerprint dialog
     */
    private void showEnableFingerprintDialog() {
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Removes any earlier dialog with the same tag inside the same transaction, so only one
        // enable dialog is ever shown.
        final Fragment prev = getSupportFragmentManager().findFragmentByTag(ActionDialogFragment.CLASS_NAME);
        if (prev != null) {
            transaction.remove(prev);
        }
        transaction.addToBackStack(null);
        final ActionDialogFragment enableFingerprintDialog = ActionDialogFragment.newInstanceWithPriority(
                getString(R.string.enable_fingerprint_id),
                getString(R.string.enable_fingerprint),
                getString(R.string.fingerprint_settings),
                getString(R.string.not_now),
                true);
        // Index 0 is the settings button and 1 is "not now". Other values are ignored by
        // onEnableDialogResult.
        enableFingerprintDialog.setOnButtonClickListener(which -> onEnableDialogResult(enableFingerprintDialog, which));
        enableFingerprintDialog.setCancelable(false);
        // Showing the dialog after state has been saved can throw IllegalStateException. The
        // exception is recorded through CrashlyticsLogger instead of crashing the app.
        if (!isFinishing() && !isDestroyed()) {
            try {
                enableFingerprintDialog.show(transaction, ActionDialogFragment.CLASS_NAME);
            } catch (final IllegalStateException illegalStateException) {
                CrashlyticsLogger.recordException(new Exception("Error while showing CompassDialogFragment: "
                        + illegalStateException));
            }
        }
    }

    private void onEnableDialogResult(final ActionDialogFragment dialogFragment, final int which) {
        switch (which) {
            case 0:
                dialogFragment.dismissAllowingStateLoss();
                AnalyticsTracker.Companion
                        .getInstance()
                        .logEvent("enable_fingerprint", "sign_in", "button", "goto_settings");
                // Request code 1 ties this launch to the restart of setup in onActivityResult.
                startActivityForResult(new Intent(Settings.ACTION_SECURITY_SETTINGS), 1);
                break;
            case 1:
                dialogFragment.dismissAllowingStateLoss();
                logEvent("sign_in", "setup_fingerprint", "button", getString(R.string.not_now));
                FingerprintHelper.updateStatus(3);
                goToNextScreen();
                break;
            default:
                break;
        }
    }

    /**
     * Update content padding
     */
    private void updateContentPadding() {
        // Phones get an explicit zero padding, so a container that had tablet padding is reset
        // rather than kept.
        if (UiUtils.isTablet(this)) {
            final int padding = getResources().getDimensionPixelSize(R.dimen.padding_normal);
            fingerprintContainer.setPadding(padding, 0, padding, 0);
        } else {
            fingerprintContainer.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Update padding in logo.
     * @param configuration the configuration whose orientation decides the padding
     */
    private void updateLogoPadding(final Configuration configuration) {
        // Only tablets are adjusted, and only the top padding: padding_normal in landscape and
        // logo_margin otherwise. On phones the logo keeps its layout padding.
        if (UiUtils.isTablet(this)) {
            int margin;
            if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                margin = getResources().getDimensionPixelSize(R.dimen.padding_normal);
            } else {
                margin = getResources().getDimensionPixelSize(R.dimen.logo_margin);
            }
            logoImage.setPadding(0, margin, 0, 0);
        }
    }

    public void goToNextScreen() {
        // A stored value of 0 for "enableNotification" leads to the notification permission screen
        // and any other value to home. Finishing afterwards removes this screen from the back
        // stack.
        if (PrefHelper.getInstance().readInt("enableNotification") == 0) {
            NotificationPermissionActivity.start(FingerPrintAuthActivity.this);
        } else {
            HomeActivity.start(FingerPrintAuthActivity.this);
        }
        finish();
    }
}
