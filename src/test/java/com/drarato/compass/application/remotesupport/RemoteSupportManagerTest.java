package com.drarato.compass.application.remotesupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.SSLCertificateSocketFactory;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarato.compass.R;
import com.drarato.compass.application.ProviderHubApplication;
import com.drarato.compass.ui.custom.floatingbutton.FloatingButtonService;
import com.examplecorp.support.SupportAppliance;
import com.lantarex.android.sdk.PromptSelection;
import com.lantarex.android.session.InputButtons.Endpoint;
import com.lantarex.android.session.Message2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.net.ssl.SSLContext;

/**
 * The remote-support job from RemoteSupportManager.startSession, as the sign-in and home screens
 * start it, against the support appliance stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RemoteSupportManagerTest.ShadowSSLCertificateSocketFactory.class)
public class RemoteSupportManagerTest {

    /** Android's TLS provider is missing under Robolectric: sockets come from the JVM's default context. */
    @Implements(SSLCertificateSocketFactory.class)
    public static class ShadowSSLCertificateSocketFactory {
        @Implementation
        protected Socket createSocket() throws Exception {
            return SSLContext.getDefault().getSocketFactory().createSocket();
        }
    }

    /** The screen's side, as SignInActivity, HomeActivity and BaseActivity do it. */
    public static class SupportActivity extends Activity implements RemoteSupportView {
        volatile boolean connected, ended;
        volatile String error;

        @Override public void onSessionConnected() {
            startService(new Intent(this, FloatingButtonService.class));
            connected = true;
        }
        @Override public void showPrompt(String prompt, List<String> options, int timeoutSecond, PromptSelection selection) {
            new GenericPromptDialog(prompt, options, (dialog, which) -> selection.buttonSelected(which + 1), this, timeoutSecond).show();
        }
        @Override public void showError(String message) { error = message; }
        @Override public void onSessionEnded() {
            ((ProviderHubApplication) getApplication()).stopLantarexService();
            ended = true;
        }
        @Override public void onSessionDisconnected() { }
        @Override public void onRepConnected() { }
        @Override public void onRepDisconnected() { }
        @Override public void showChatMessage(String message) { }
    }

    private SupportActivity activity;
    private RemoteSupportManager manager;

    @Before
    public void setUp() throws Exception {
        // the manager is a process-wide singleton: each test starts from a new one
        Field instance = RemoteSupportManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        System.setProperty("compass.support.host", "127.0.0.1");
        activity = Robolectric.buildActivity(SupportActivity.class).setup().get();
        manager = RemoteSupportManager.getInstance();
    }

    private void startRemoteSupport() {
        // as SignInActivity.startRemoteSupport
        ((ProviderHubApplication) activity.getApplication()).startLantarexService();
        manager.startSession();
        manager.setView(activity);
        manager.attachActivity(activity);
    }

    @Test
    public void sessionConnectsAnswersAPromptAndEndsFromTheFloatingButton() throws Exception {
        try (SupportAppliance appliance = new SupportAppliance()) {
            SSLContext.setDefault(appliance.clientContext());
            System.setProperty("compass.support.port", String.valueOf(appliance.getPort()));
            startRemoteSupport();

            idleUntil(() -> activity.connected);
            assertTrue(manager.isSessionConnected());
            ShadowApplication app = shadowOf(activity.getApplication());
            assertEquals(LantarexService.class.getName(), app.getNextStartedService().getComponent().getClassName());
            assertEquals(FloatingButtonService.class.getName(), app.getNextStartedService().getComponent().getClassName());
            assertEquals(124, shadowOf(activity).getNextStartedActivityForResult().requestCode);

            int request = appliance.sendPrompt("Allow full  access to this computer?\n", 0, Arrays.asList("Allow", "Deny"));
            idleUntil(() -> ShadowDialog.getLatestDialog() instanceof GenericPromptDialog);
            GenericPromptDialog prompt = (GenericPromptDialog) ShadowDialog.getLatestDialog();
            TextView message = prompt.findViewById(R.id.prompt_message_tv);
            assertEquals("Allow screen viewing access to this device?", message.getText().toString());
            LinearLayout buttons = prompt.findViewById(R.id.prompt_button_container_ll);
            assertEquals("Allow", ((Button) buttons.getChildAt(0)).getText().toString());
            buttons.getChildAt(0).performClick();
            Message2 answer = appliance.awaitMessage(Endpoint.thinReply, 5000);
            assertEquals(request, answer.getRequestId());
            assertEquals(1, new DataInputStream(new ByteArrayInputStream(answer.getPayload())).readInt());
            assertFalse(prompt.isShowing());

            // the system runs the floating button; its click sends the end broadcast
            ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
            running.service = new ComponentName(activity, FloatingButtonService.class);
            shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE))
                    .setServices(Collections.singletonList(running));
            Robolectric.buildService(FloatingButtonService.class).create();
            WindowManager windows = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            List<View> overlay = ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews();
            overlay.get(overlay.size() - 1).performClick();
            idleUntil(() -> activity.ended);

            assertFalse(manager.isSessionConnected());
            assertEquals(FloatingButtonService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
            assertEquals(LantarexService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
            assertEquals(activity.getString(R.string.remote_support_on_session_disconnected_text), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void failedConnectionShowsTheError() throws Exception {
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("compass.support.port", String.valueOf(closed.getLocalPort()));
        }
        startRemoteSupport();

        idleUntil(() -> activity.error != null);
        assertEquals(activity.getString(R.string.remote_support_error_occurred), activity.error);
        assertFalse(activity.connected);
        assertFalse(manager.isSessionConnected());
    }

    private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
