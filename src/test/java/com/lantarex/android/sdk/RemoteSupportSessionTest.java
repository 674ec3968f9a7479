package com.lantarex.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.net.SSLCertificateSocketFactory;
import android.os.Looper;

import com.examplecorp.support.SupportAppliance;
import com.lantarex.android.common.net.ErrorCode;
import com.lantarex.android.session.InputButtons.Endpoint;
import com.lantarex.android.session.Message2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.net.ssl.SSLContext;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = RemoteSupportSessionTest.ShadowSSLCertificateSocketFactory.class)
public class RemoteSupportSessionTest {

    /** Android's TLS provider is missing under Robolectric: sockets come from the JVM's default context. */
    @Implements(SSLCertificateSocketFactory.class)
    public static class ShadowSSLCertificateSocketFactory {
        @Implementation
        protected Socket createSocket() throws Exception {
            return SSLContext.getDefault().getSocketFactory().createSocket();
        }
    }

    static class Delegate extends AbstractLantarexSessionDelegate {
        volatile boolean connected, disconnected;
        volatile String prompt;
        volatile List<String> buttons;
        volatile PromptSelection selection;

        @Override public void sessionDidConnect() { connected = true; }
        @Override public void sessionDidDisconnect() { disconnected = true; }
        @Override public void showPrompt(String title, List<String> buttons, int defaultChoice, PromptSelection selection) {
            this.prompt = title;
            this.buttons = buttons;
            this.selection = selection;
        }
    }

    @Test
    public void sessionConnectsAnswersAPromptAndEnds() throws Exception {
        try (SupportAppliance appliance = new SupportAppliance()) {
            SSLContext.setDefault(appliance.clientContext());
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            Delegate delegate = new Delegate();

            // as RemoteSupportManager.startSession, attachActivity and connectSession do
            LantarexSession session = LantarexSessionSingleton.createLantarexSession(
                    RuntimeEnvironment.getApplication(), "examplecorp", "127.0.0.1", appliance.getPort(), delegate);
            session.setRunningActivity(activity);
            session.startWithIssueId("CompassApp");

            assertTrue(delegate.connected);
            assertTrue(session.isSessionConnected());

            int request = appliance.sendPrompt("Allow full access to this computer?", 0, Arrays.asList("Allow", "Deny"));
            idleUntil(() -> delegate.selection != null);
            assertEquals("Allow full access to this computer?", delegate.prompt);
            assertEquals(Arrays.asList("Allow", "Deny"), delegate.buttons);
            delegate.selection.buttonSelected(1);
            Message2 answer = appliance.awaitMessage(Endpoint.thinReply, 5000);
            assertEquals(request, answer.getRequestId());
            assertEquals(1, new DataInputStream(new ByteArrayInputStream(answer.getPayload())).readInt());

            appliance.endSession("The representative ended the session.");
            idleUntil(() -> delegate.disconnected);
            assertFalse(session.isSessionConnected());
        }
    }

    @Test
    public void failedConnectionThrowsToTheCaller() throws Exception {
        int port;
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        Delegate delegate = new Delegate();
        LantarexSession session = LantarexSessionSingleton.createLantarexSession(
                RuntimeEnvironment.getApplication(), "examplecorp", "127.0.0.1", port, delegate);
        try {
            session.startWithIssueId("CompassApp");
            fail();
        } catch (SessionStartException e) {
            assertEquals("Could not fetch session key: " + ErrorCode.TIMED_OUT.getMessage(), e.getMessage());
        }
        assertFalse(delegate.connected);
        assertFalse(session.isSessionConnected());
    }

    private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
