package com.drarato.compass.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.drarato.compass.TestBackend;
import com.drarato.compass.application.AppSession;
import com.drarato.compass.application.endpoints.ApiEndpoints;
import com.drarato.compass.network.request.NewTokenRequest;
import com.drarato.compass.network.response.checkversion.PlatformVersionResponse;
import com.drarato.compass.network.response.onboarding.SignInResponse;
import com.drarato.compass.ui.signin.NewTokenTask;
import com.drarato.compass.ui.signin.PlatformVersionTask;
import com.drarato.compass.util.DataUtils;
import com.drarato.compass.util.PrefHelper;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import backend.StandInBackend;
import io.reactivex.rxjava3.android.plugins.RxAndroidPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * The app's network layer (ApiEndpoints, ProviderHubAPI, ProviderHubService) against the stand-in
 * backend, on the sample data plus one document that answers 502.
 */
@RunWith(RobolectricTestRunner.class)
public class BackendTest {
    @BeforeClass
    public static void startBackend() throws IOException {
        TestBackend.write("dashboard/physicianinfo",
                "{\"status\": 502, \"body\": {\"returnMessage\": \"Down for maintenance\"}}");
    }

    @AfterClass
    public static void stopBackend() throws IOException {
        TestBackend.reset();
    }

    @Before
    public void runOnCallingThread() {
        RxAndroidPlugins.setMainThreadSchedulerHandler(scheduler -> Schedulers.trampoline());
        AppSession.getInstance().setAccessToken(null);
    }

    private SignInResponse signIn(String password) {
        NewTokenTask task = ApiEndpoints.RequestFactory.requestToken();
        task.setRequestValues(new NewTokenTask.NewTokenParams(new NewTokenRequest.Builder()
                .grantType("password").username("dr.rivera").password(password).build()));
        return task.createObservable().blockingGet();
    }

    private List<String> broadcasts(String action) {
        List<String> received = new ArrayList<>();
        Context context = RuntimeEnvironment.getApplication();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent.getAction());
            }
        }, new IntentFilter(action));
        return received;
    }

    private Throwable physicianInfoError() {
        try {
            ApiEndpoints.RequestFactory.getPhysicianInfo().buildRequest().blockingGet();
        } catch (RuntimeException e) {
            // LocalBroadcastManager delivers on the main looper
            ShadowLooper.idleMainLooper();
            return e;
        }
        throw new AssertionError("the call succeeded");
    }

    @Test
    public void signInStoresTheTokenThatTheNextCallSends() {
        SignInResponse response = signIn("Compass-Demo-1");
        // as SignInPresenter.saveSession does
        AppSession.getInstance().setAccessToken(response.getReturnObject().getAccessToken());

        PlatformVersionTask versions = ApiEndpoints.RequestFactory.getPlatformVersions();
        versions.setRequestValues(new PlatformVersionTask.PlatformVersionArgs("Android", "0"));
        PlatformVersionResponse platforms = versions.createObservable().blockingGet();

        assertEquals("Android", platforms.getReturnObject().get(0).getPlatform());
        List<StandInBackend.Entry> journal = TestBackend.journal();
        assertEquals("Bearer " + response.getReturnObject().getAccessToken(),
                journal.get(journal.size() - 1).authorization);
    }

    @Test
    public void wrongPasswordGivesTheServersMessage() {
        try {
            signIn("wrong");
            throw new AssertionError("signed in with a wrong password");
        } catch (RetrofitException e) {
            assertEquals("Invalid username or password", DataUtils.getErrorMessage(e));
        }
    }

    @Test
    public void callWithoutTokenBroadcastsUnauthorized() {
        List<String> received = broadcasts("USER_UNAUTHORIZED");
        Throwable error = physicianInfoError();
        assertEquals(RetrofitException.Kind.HTTP, ((RetrofitException) error).getKind());
        assertEquals(List.of("USER_UNAUTHORIZED"), received);
    }

    @Test
    public void badGatewayStartsMaintenance() {
        AppSession.getInstance().setAccessToken(signIn("Compass-Demo-1").getReturnObject().getAccessToken());
        List<String> received = broadcasts("compass.MaintenanceReceiver.MAINTENANCE_ACTIVE");
        physicianInfoError();
        assertEquals(1, received.size());
        assertTrue(PrefHelper.getInstance().isMaintenanceActive());
    }
}
