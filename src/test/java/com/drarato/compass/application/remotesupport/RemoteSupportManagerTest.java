package com.drarato.compass.application.remotesupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.net.SSLCertificateSocketFactory;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.drarato.compass.R;
import com.drarato.compass.ui.eula.SignInFragment;
import com.drarato.compass.ui.onboarding.OnboardingTest;
import com.drarato.compass.ui.onboarding.activity.SignInActivity;
import com.drarato.compass.ui.custom.floatingbutton.FloatingButtonService;
import com.examplecorp.support.SupportAppliance;
import com.lantarex.android.session.InputButtons.Endpoint;
import com.lantarex.android.session.Message;
import com.lantarex.android.signal.SignalContext;
import com.lantarex.android.signal.UnarySignal;
import com.lantarex.android.signal.UnarySlot;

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
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.net.ssl.SSLContext;

/**
 * The remote-support job from the sign-in screen's help dialog, against the support appliance
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RemoteSupportManagerTest.ShadowSSLCertificateSocketFactory.class)
public class RemoteSupportManagerTest extends OnboardingTest {

    /** Android's TLS provider is missing under Robolectric: sockets come from the JVM's default context. */
    @Implements(SSLCertificateSocketFactory.class)
    public static class ShadowSSLCertificateSocketFactory {
        @Implementation
        protected Socket createSocket() throws Exception {
            return SSLContext.getDefault().getSocketFactory().createSocket();
        }
    }

    private SignInActivity activity;
    private RemoteSupportManager manager;

    /**
     * A new manager, pointed at the appliance stand-in on this machine, with overlays allowed.
     */
    public static void newManager() throws Exception {
        // the manager is a process-wide singleton: each test starts from a new one
        Field instance = RemoteSupportManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        System.setProperty("compass.support.host", "127.0.0.1");
        ShadowSettings.setCanDrawOverlays(true);
    }

    /**
     * Starts the appliance stand-in and hands the app its port and its TLS trust.
     */
    public static SupportAppliance startAppliance() throws Exception {
        SupportAppliance appliance = new SupportAppliance();
        SSLContext.setDefault(appliance.clientContext());
        System.setProperty("compass.support.port", String.valueOf(appliance.getPort()));
        return appliance;
    }

    @Before
    public void setUp() throws Exception {
        newManager();
        activity = signInScreen();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE);
        manager = RemoteSupportManager.getInstance();
    }

    /**
     * The help dialog's remote-support button, which the code keeps disabled from API 30 on: the
     * session starts where its click leads.
     */
    private void startRemoteSupport() {
        activity.findViewById(R.id.tv_contact_support).performClick();
        DialogFragment help = dialog(activity, SignInFragment.TAG);
        assertFalse(help.requireView().findViewById(R.id.help_support_dialog_neutral_btn).isEnabled());
        shadowOf(activity.getApplication()).clearStartedServices();
        activity.onRemoteSupportChanged();
    }

    @Test
    public void sessionConnectsAnswersAPromptAndEndsFromTheFloatingButton() throws Exception {
        try (SupportAppliance appliance = startAppliance()) {
            startRemoteSupport();

            idleUntil(manager::isSessionConnected);
            ShadowApplication app = shadowOf(activity.getApplication());
            assertEquals(LantarexService.class.getName(), app.getNextStartedService().getComponent().getClassName());
            idleUntil(() -> app.peekNextStartedService() != null);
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
            Message answer = appliance.awaitMessage(Endpoint.thinReply, 5000);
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
            idleUntil(() -> !manager.isSessionConnected());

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

        idleUntil(() -> activity.getString(R.string.remote_support_error_occurred).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(manager.isSessionConnected());
        // no floating button
        assertEquals(LantarexService.class.getName(), shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());
        assertNull(shadowOf(activity.getApplication()).getNextStartedService());
    }

    @Test
    public void aMainThreadSlotCanDisconnectWhileABlockingEmitWaitsForIt() throws Exception {
        UnarySignal<String> endReason = new UnarySignal<>();
        SignalContext scope = new SignalContext();
        List<String> received = new ArrayList<>();
        endReason.connect(scope, new UnarySlot<String>() {
            @Override
            public void invoke(String reason) {
                received.add(reason);
                endReason.disconnectAll(scope);
            }
        });
        endReason.setBlocking(true);
        Thread session = new Thread(() -> endReason.fire("ended"));
        session.setDaemon(true);
        session.start();
        while (session.getState() != Thread.State.WAITING) {
            Thread.sleep(10);
        }

        // the slot will run on the main thread and call the signal: while the session thread waits
        // for it, a call from another thread gets through
        Thread caller = new Thread(endReason::hookCount);
        caller.setDaemon(true);
        caller.start();
        caller.join(5000);
        assertFalse(caller.isAlive());
        idleUntil(() -> !session.isAlive());
        assertEquals(List.of("ended"), received);
        assertEquals(0, endReason.hookCount());
    }

    private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
