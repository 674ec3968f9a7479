package com.drarato.compass.application.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.drarato.compass.R;
import com.drarato.compass.TestBackend;
import com.drarato.compass.application.AppSession;
import com.drarato.compass.ui.custom.ActionDialogFragment;
import com.drarato.compass.ui.eula.EulaSummaryDialog;
import com.drarato.compass.ui.maintenance.MaintenanceActivity;
import com.drarato.compass.ui.onboarding.OnboardingTest;
import com.drarato.compass.ui.onboarding.activity.EulaActivity;
import com.drarato.compass.ui.onboarding.activity.SignInActivity;
import com.drarato.compass.util.PrefHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SessionTest extends OnboardingTest {

    private static String text(DialogFragment dialog, int id) {
        return ((TextView) dialog.requireView().findViewById(id)).getText().toString();
    }

    private static long gets(String path) {
        return TestBackend.journal().stream().filter(entry -> entry.method.equals("GET") && entry.path.equals(path)).count();
    }

    /**
     * Signs in as a user who has not accepted the EULA yet: the EULA screen loads it with the
     * session's token.
     */
    private static void signInBeforeEula() throws IOException {
        writeUser(false, false);
        SignInActivity signIn = signInScreen();
        signIn(signIn, "dr.rivera", "Compass-Demo-1");
        waitUntil(() -> AppSession.getInstance().getLoginState() == AppSession.LoginState.LOGGED_IN);
    }

    @Test
    public void heartbeatFailureAndRecoveryShowBanners() throws IOException {
        Activity screen = signedIn();
        TestBackend.write("heartbeat/isalive", "{\"status\": 500, \"body\": {}}");
        advance(Duration.ofSeconds(30));
        waitUntil(() -> banners(screen).contains(screen.getString(R.string.server_error_title)));

        TestBackend.write("heartbeat/isalive", "{}");
        advance(Duration.ofSeconds(30));
        waitUntil(() -> banners(screen).contains(screen.getString(R.string.connection_has_been_restored_message)));
    }

    @Test
    public void inactiveUserIsAskedToKeepWorking() {
        FragmentActivity screen = (FragmentActivity) signedIn();
        // no token renewal: renewals fired at once in the advanced time would reuse one refresh token
        AppSession.getInstance().setRefreshToken(null);
        inactivityService.onStartCommand(null, 0, 1);
        advance(Duration.ofMinutes(27));

        DialogFragment prompt = dialog(screen, screen.getLocalClassName());
        assertEquals(screen.getString(R.string.msg_inactivity), text(prompt, R.id.dialog_desc_tv));
        click(prompt, R.id.positive_btn);
        // keep working starts the session time again: 27 minutes on, the session still runs
        advance(Duration.ofMinutes(27));
        assertEquals(AppSession.LoginState.LOGGED_IN, AppSession.getInstance().getLoginState());
    }

    @Test
    public void sessionTimeoutSignsOut() {
        signedIn();
        // no token renewal, whose answer would otherwise land after the advanced half hour
        AppSession.getInstance().setRefreshToken(null);
        inactivityService.onStartCommand(null, 0, 1);
        advance(Duration.ofMinutes(30));

        SignInActivity signIn = next(SignInActivity.class);
        assertEquals(AppSession.LoginState.LOGGED_OUT, AppSession.getInstance().getLoginState());
        DialogFragment ended = dialog(signIn, signIn.getLocalClassName());
        assertEquals(signIn.getString(R.string.msg_session_ended), text(ended, R.id.dialog_desc_tv));
    }

    @Test
    public void tokenIsRenewedEveryNineMinutes() {
        signedIn();
        String token = AppSession.getInstance().getAccessToken();
        inactivityService.onStartCommand(null, 0, 1);
        advance(Duration.ofMinutes(9));

        waitUntil(() -> !token.equals(AppSession.getInstance().getAccessToken()));
        assertEquals(AppSession.LoginState.LOGGED_IN, AppSession.getInstance().getLoginState());
    }

    @Test
    public void unauthorizedAnswerSignsOut() throws IOException {
        signInBeforeEula();
        AppSession.getInstance().setAccessToken("expired");
        next(EulaActivity.class);

        next(SignInActivity.class);
        assertEquals(AppSession.LoginState.LOGGED_OUT, AppSession.getInstance().getLoginState());
    }

    @Test
    public void badGatewayShowsMaintenanceUntilTheServerAnswers() throws IOException {
        TestBackend.write("application/eula", "{\"status\": 502, \"body\": \"<p>Back soon</p>\"}");
        signInBeforeEula();
        next(EulaActivity.class);

        // signed out, with the maintenance page on top of sign-in
        MaintenanceActivity maintenance = next(MaintenanceActivity.class);
        assertEquals("<p>Back soon</p>", maintenance.getIntent().getStringExtra("maintenance_content"));
        assertEquals(SignInActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getComponent().getClassName());
        assertEquals(AppSession.LoginState.LOGGED_OUT, AppSession.getInstance().getLoginState());
        assertTrue(PrefHelper.getInstance().isMaintenanceActive());
        // the heartbeat answers 200 again
        advance(Duration.ofSeconds(30));
        waitUntil(maintenance::isFinishing);
    }

    @Test
    public void connectivityChangesShowBanners() {
        SignInActivity signIn = signInScreen();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("permission.ALLOW_BROADCAST");
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        signIn.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitUntil(() -> banners(signIn).contains(signIn.getString(R.string.no_internet_connection_title)));

        shadowOf(connectivity).setActiveNetworkInfo(online);
        signIn.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitUntil(() -> banners(signIn).contains(signIn.getString(R.string.connection_has_been_restored_message)));
    }

    @Test
    public void timedOutRequestIsRetried() throws IOException {
        TestBackend.write("application/eula", "{\"delay\": 61000, \"status\": 200, \"body\": {}}");
        long earlier = gets("application/eula");
        signInBeforeEula();
        EulaActivity eula = next(EulaActivity.class);

        // OkHttp gives up reading after a minute
        waitUntil(() -> eula.getSupportFragmentManager().findFragmentByTag(ActionDialogFragment.RETRY_ID) != null, 70);
        TestBackend.reset();
        click(dialog(eula, ActionDialogFragment.RETRY_ID), R.id.positive_btn);

        dialog(eula, EulaSummaryDialog.Factory.getTag());
        // the first request and its retry (EULA screens of earlier tests may retry too)
        assertTrue(gets("application/eula") >= earlier + 2);
    }
}
