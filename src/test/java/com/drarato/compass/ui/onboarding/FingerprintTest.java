package com.drarato.compass.ui.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.KeyguardManager;
import android.hardware.fingerprint.FingerprintManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.drarato.compass.R;
import com.drarato.compass.application.AppSession;
import com.drarato.compass.ui.custom.fingerprint.FingerprintHelper;
import com.drarato.compass.ui.home.activity.NotificationPermissionActivity;
import com.drarato.compass.ui.onboarding.activity.FingerPrintAuthActivity;
import com.drarato.compass.ui.onboarding.activity.FingerPrintConfirmationActivity;
import com.drarato.compass.ui.onboarding.activity.SignInActivity;
import com.drarato.compass.util.PrefHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.io.IOException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FingerprintTest extends OnboardingTest {

    @Before
    public void deviceWithFingerprint() throws IOException {
        writeUser(true, false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        sensor().setIsHardwareDetected(true);
        sensor().setDefaultFingerprints(1);
    }

    private static ShadowFingerprintManager sensor() {
        return Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
    }

    /**
     * Waits for the fingerprint dialog and lays a known finger on the sensor.
     */
    private static void touchSensor(FragmentActivity activity) {
        dialog(activity, activity.getLocalClassName());
        sensor().authenticationSucceeds();
        advance(Duration.ofMillis(1200));
    }

    @Test
    public void fingerprintSetUpAfterSignIn() {
        FingerPrintAuthActivity setUp = (FingerPrintAuthActivity) signedIn();
        setUp.findViewById(R.id.use_fingerprint_tv).performClick();
        touchSensor(setUp);

        FingerPrintConfirmationActivity confirmation = next(FingerPrintConfirmationActivity.class);
        assertEquals(2, FingerprintHelper.getActiveStatus());
        confirmation.findViewById(R.id.ok_tv).performClick();
        next(NotificationPermissionActivity.class);
    }

    @Test
    public void fingerprintSetUpGoesOnAfterTheScreenIsRotated() {
        FingerPrintAuthActivity setUp = (FingerPrintAuthActivity) signedIn();
        setUp.findViewById(R.id.use_fingerprint_tv).performClick();
        DialogFragment fingerprint = dialog(setUp, setUp.getLocalClassName());
        setUp.recreate();
        waitUntil(setUp::isDestroyed);

        assertTrue(fingerprint.isAdded());
        touchSensor(fingerprint.requireActivity());
        next(FingerPrintConfirmationActivity.class);
        assertEquals(2, FingerprintHelper.getActiveStatus());
    }

    @Test
    public void fingerprintSignsInWithTheStoredCredentials() {
        // what an earlier session with fingerprint set up left behind
        AppSession.getInstance().setUserId(501L);
        PrefHelper.getInstance().writeInt("fingerprint_session", 6);
        FingerprintHelper.saveAliases("dr.rivera", "Compass-Demo-1");
        FingerprintHelper.updateStatus(2);

        SignInActivity signIn = signInScreen();
        touchSensor(signIn);

        next(NotificationPermissionActivity.class);
        assertEquals(AppSession.LoginState.LOGGED_IN, AppSession.getInstance().getLoginState());
    }
}
