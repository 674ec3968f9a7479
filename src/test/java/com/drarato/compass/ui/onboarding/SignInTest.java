package com.drarato.compass.ui.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.webkit.WebView;

import androidx.fragment.app.DialogFragment;

import com.drarato.compass.R;
import com.drarato.compass.TestBackend;
import com.drarato.compass.application.AppSession;
import com.drarato.compass.application.FeatureFlags;
import com.drarato.compass.application.featureflags.FeatureFlag;
import com.drarato.compass.ui.custom.CompassWebviewActivity;
import com.drarato.compass.ui.eula.SignInFragment;
import com.drarato.compass.ui.home.activity.HomeActivity;
import com.drarato.compass.ui.home.activity.NotificationPermissionActivity;
import com.drarato.compass.ui.onboarding.activity.PrivacyPolicyActivity;
import com.drarato.compass.ui.onboarding.activity.SignInActivity;
import com.drarato.compass.util.PrefHelper;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends OnboardingTest {

    @Test
    public void signInStoresSessionAndFlagsThenAsksForNotifications() throws IOException {
        writeUser(true, false);
        Activity next = signedIn();

        assertEquals(NotificationPermissionActivity.class, next.getClass());
        AppSession session = AppSession.getInstance();
        assertEquals(AppSession.LoginState.LOGGED_IN, session.getLoginState());
        assertEquals(501L, session.getUserId());
        assertEquals("Ana Rivera", session.getProviderName());
        assertEquals(3, session.getFeatures().size());
        assertFalse(FeatureFlags.INSTANCE.isFeatureEnabled(FeatureFlag.PUSH_NOTIFICATIONS.getKey()));
    }

    @Test
    public void emptyFieldsAreFlagged() {
        SignInActivity signIn = signInScreen();
        signIn(signIn, "", "");

        String message = signIn.getString(R.string.please_fill_in_all_fields);
        assertEquals(message, ((TextInputLayout) signIn.findViewById(R.id.username_layout)).getError());
        assertEquals(message, ((TextInputLayout) signIn.findViewById(R.id.password_layout)).getError());
        assertFalse(signIn.isFinishing());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        SignInActivity signIn = signInScreen();
        signIn(signIn, "dr.rivera", "wrong");

        waitUntil(() -> banners(signIn).contains("Invalid username or password"));
        assertEquals(" ", ((TextInputLayout) signIn.findViewById(R.id.password_layout)).getError());
        assertEquals(AppSession.LoginState.LOGGED_OUT, AppSession.getInstance().getLoginState());
    }

    @Test
    public void olderVersionMustUpdate() throws IOException {
        TestBackend.write("application/platformversions", "{\"returnCode\": 0, \"returnObject\":"
                + " [{\"platform\": \"Android\", \"minVersion\": \"1.17.0\", \"storeURL\": \"https://store.example/compass\"}]}");
        SignInActivity signIn = openSignIn();

        DialogFragment update = dialog(signIn, "force_update_dialog");
        assertFalse(update.isCancelable());
        assertFalse(signIn.findViewById(R.id.sign_in_btn).isEnabled());
    }

    @Test
    public void aMinimumBelowTheAppsVersionLetsTheUserSignIn() throws IOException {
        // each part counts on its own: 1.9.10 is below the app's 1.16.0
        TestBackend.write("application/platformversions", "{\"returnCode\": 0, \"returnObject\":"
                + " [{\"platform\": \"Android\", \"minVersion\": \"1.9.10\", \"storeURL\": \"https://store.example/compass\"}]}");
        SignInActivity signIn = signInScreen();

        assertEquals(null, signIn.getSupportFragmentManager().findFragmentByTag("force_update_dialog"));
    }

    @Test
    public void theUpdateDialogsPhoneNumberCallsOnceTheCallIsAllowed() throws IOException {
        TestBackend.write("application/platformversions", "{\"returnCode\": 0, \"returnObject\":"
                + " [{\"platform\": \"Android\", \"minVersion\": \"1.17.0\", \"storeURL\": \"https://store.example/compass\"}]}");
        SignInActivity signIn = openSignIn();
        click(dialog(signIn, "force_update_dialog"), R.id.dialog_phone__tv);
        shadowOf(Looper.getMainLooper()).idle();

        // the user allows calls in the system prompt
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        ShadowActivity.PermissionsRequest request = shadowOf(signIn).getLastRequestedPermission();
        signIn.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();

        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + signIn.getString(R.string.contact_number), call.getDataString());
        assertEquals(null, signIn.getSupportFragmentManager().findFragmentByTag("force_update_dialog"));
    }

    @Test
    public void forgotPasswordOpensTheResetPage() {
        SignInActivity signIn = signInScreen();
        signIn.findViewById(R.id.tv_forgot_pswd).performClick();
        click(dialog(signIn, SignInFragment.TAG), R.id.positive_btn);

        CompassWebviewActivity page = next(CompassWebviewActivity.class);
        assertEquals("https://portal.example/account/forgot-password",
                shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void contactSupportCallsTheSupportNumber() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        SignInActivity signIn = signInScreen();
        signIn.findViewById(R.id.tv_contact_support).performClick();
        click(dialog(signIn, SignInFragment.TAG), R.id.help_support_dialog_positive_btn);

        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + signIn.getString(R.string.contact_number), call.getDataString());
    }

    @Test
    public void privacyPolicyLinkOpensThePolicy() {
        SignInActivity signIn = signInScreen();
        signIn.findViewById(R.id.privacy_policy_tv).performClick();

        next(PrivacyPolicyActivity.class);
    }

    @Test
    public void notificationChoiceIsKeptAndHomeOpens() throws IOException {
        writeUser(true, false);
        NotificationPermissionActivity permission = (NotificationPermissionActivity) signedIn();
        permission.findViewById(R.id.allow_tv).performClick();

        next(HomeActivity.class);
        assertEquals(1, PrefHelper.getInstance().readInt("enableNotification"));
    }

    @Test
    public void pushTokenIsRegisteredOnSignIn() throws IOException {
        writeUser(true, true);
        signedIn();

        waitUntil(() -> AppSession.getInstance().getUserNames().containsKey(501L));
        assertTrue(TestBackend.journal().stream().anyMatch(entry ->
                entry.path.equals("providerpushnotifications/register") && entry.body.contains("\"providerMasterID\":501")));
    }

    @Test
    public void pushTokenIsUnregisteredWhenPushIsOff() throws IOException {
        // registered at an earlier sign-in
        AppSession.getInstance().setUserName(501L, "dr.rivera");
        writeUser(true, false);
        signedIn();

        waitUntil(() -> TestBackend.journal().stream().anyMatch(entry ->
                entry.path.equals("providerpushnotifications/unregister")));
        assertTrue(AppSession.getInstance().getUserNames().isEmpty());
    }
}
