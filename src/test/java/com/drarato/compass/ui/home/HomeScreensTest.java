package com.drarato.compass.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brightcove.player.edge.Catalog;
import com.drarato.compass.R;
import com.drarato.compass.TestBackend;
import com.drarato.compass.application.AppSession;
import com.drarato.compass.application.remotesupport.LantarexService;
import com.drarato.compass.application.remotesupport.RemoteSupportManager;
import com.drarato.compass.application.remotesupport.RemoteSupportManagerTest;
import com.drarato.compass.ui.custom.floatingbutton.FloatingButtonService;
import com.drarato.compass.ui.custom.ActionDialogFragment;
import com.drarato.compass.ui.custom.fingerprint.FingerprintHelper;
import com.drarato.compass.ui.home.activity.HomeActivity;
import com.drarato.compass.ui.home.pendingErx.PendingErxActivity;
import com.drarato.compass.ui.home.settings.SettingsActivity;
import com.drarato.compass.ui.home.tutorials.VideoTutorialFragment;
import com.drarato.compass.ui.home.tutorials.VideoTutorialsActivity;
import com.drarato.compass.ui.home.whatsnew.WhatsNewActivity;
import com.drarato.compass.util.PrefHelper;
import com.examplecorp.support.SupportAppliance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.Map;

/**
 * The screens the dashboard opens: settings, remote support, video tutorials, what's new and
 * pending eRx.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreensTest extends HomeTest {

    private static CheckBox checkBox(View root, String text) {
        if (root instanceof CheckBox && text.contentEquals(((CheckBox) root).getText())) {
            return (CheckBox) root;
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                CheckBox found = checkBox(((android.view.ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void settingsShowTheUsersSettingsAndSaveAChange() throws IOException {
        TestBackend.write("usersetting/locations/501", "{\"returnCode\":0,\"returnObject\":[{\"id\":77,\"clinicID\":\"RIV-01\","
                + "\"locationName\":\"Riverside Dialysis\",\"isSelected\":true,\"permissions\":[4]}]}");
        TestBackend.write("usersetting/usersettings", "{\"returnCode\":0,\"returnObject\":{\"documentID\":12,\"sectionDetails\":[{\"children\":["
                + "{\"sectionName\":\"Settings\",\"children\":[{\"sectionID\":5,\"sectionName\":\"Notifications\",\"sectionControlTypeID\":198},"
                + "{\"sectionID\":6,\"sectionName\":\"Email me a daily summary\",\"sectionControlTypeID\":116,\"value\":\"true\",\"documentDetailID\":61}]}]}]}}");
        HomeActivity home = home();
        waitUntil(() -> AppSession.getInstance().getLocationPermissions().contains(4));

        home.findViewById(R.id.dashboard_settings).performClick();
        SettingsActivity settings = next(SettingsActivity.class);
        CheckBox[] summary = new CheckBox[1];
        waitUntil(() -> (summary[0] = checkBox(settings.findViewById(R.id.settings_layout), "Email me a daily summary")) != null);
        assertTrue(summary[0].isChecked());
        // the save is refused: its message shows
        TestBackend.write("usersetting/save", "{\"status\":400,\"body\":{\"returnCode\":1,\"returnMessage\":\"Settings are read-only\"}}");
        summary[0].performClick();
        waitUntil(() -> requests("usersetting/save") == 1);
        String body = lastRequest("usersetting/save").body;
        assertTrue(body, body.contains("\"sectionID\":6") && body.contains("\"value\":\"false\""));
        waitUntil(() -> banners(settings).contains("Settings are read-only"));
        // a refusal without a message
        List<Throwable> crashes = collectCrashes();
        TestBackend.write("usersetting/save", "{\"status\":404,\"body\":{}}");
        summary[0].performClick();
        waitUntil(() -> requests("usersetting/save") == 2 && settings.findViewById(R.id.progressbar).getVisibility() == View.GONE);
        assertTrue(crashes.toString(), crashes.isEmpty());
    }

    @Test
    @Config(shadows = RemoteSupportManagerTest.ShadowSSLCertificateSocketFactory.class)
    public void remoteSupportFromTheDashboardGetsTheFloatingButton() throws Exception {
        RemoteSupportManagerTest.newManager();
        try (SupportAppliance appliance = RemoteSupportManagerTest.startAppliance()) {
            HomeActivity home = home();
            ShadowApplication app = shadowOf(home.getApplication());
            app.grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE);
            app.clearStartedServices();
            // where the help dialog's remote-support button leads (disabled from API 30 on)
            home.onRemoteSupportChanged();

            assertEquals(LantarexService.class.getName(), app.getNextStartedService().getComponent().getClassName());
            waitUntil(() -> RemoteSupportManager.getInstance().isSessionConnected() && app.peekNextStartedService() != null);
            assertEquals(FloatingButtonService.class.getName(), app.getNextStartedService().getComponent().getClassName());
            RemoteSupportManager.getInstance().endSession();
            waitUntil(() -> !RemoteSupportManager.getInstance().isSessionConnected());
        }
    }

    @Test
    public void settingsFingerprintToggleTurnsFingerprintSignInOn() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        ShadowFingerprintManager sensor = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        HomeActivity home = home();
        // fingerprint sign-in set up earlier and switched off since
        PrefHelper.getInstance().writeInt("fingerprint_session", 6);
        FingerprintHelper.saveAliases("dr.rivera", "Compass-Demo-1");
        FingerprintHelper.updateStatus(3);

        home.findViewById(R.id.dashboard_settings).performClick();
        SettingsActivity settings = next(SettingsActivity.class);
        CheckBox[] toggle = new CheckBox[1];
        waitUntil(() -> (toggle[0] = checkBox(settings.findViewById(R.id.settings_layout), settings.getString(R.string.enable_fingerprint_id))) != null);
        assertFalse(toggle[0].isChecked());
        toggle[0].performClick();
        assertEquals(2, FingerprintHelper.getActiveStatus());
    }

    /** The home screen, with a video playlist of one video set up for the tutorials. */
    private static HomeActivity homeWithPlaylist() throws IOException {
        TestBackend.write("public", "[\"application/platformversions\", \"heartbeat/isalive\", \"url/\", \"accounts/\"]");
        TestBackend.write("accounts/6001/playlists/pl-1", "{\"videos\":[{\"name\":\"Signing a note\","
                + "\"description\":\"From draft to signature\",\"thumbnail\":null}]}");
        System.setProperty(Catalog.BASE_URL_PROPERTY, System.getProperty("compass.api.url"));
        HomeActivity home = home();
        AppSession.getInstance().getApplicationSettings().setBrightcoveAccountID("6001");
        AppSession.getInstance().getApplicationSettings().setBrightcovePolicyKey("policy");
        AppSession.getInstance().getApplicationSettings().setPlayListID("pl-1");
        return home;
    }

    @Test
    public void videoTutorialsListThePlaylistAndPlayOne() throws IOException {
        HomeActivity home = homeWithPlaylist();

        home.findViewById(R.id.dashboard_video_tutorials).performClick();
        VideoTutorialsActivity tutorials = next(VideoTutorialsActivity.class);
        RecyclerView videos = findRecycler(tutorials.findViewById(android.R.id.content));
        waitUntil(() -> videos.getChildCount() == 1);
        assertNotNull(findText(videos, "Signing a note"));
        videos.getChildAt(0).performClick();
        waitUntil(() -> tutorials.getSupportFragmentManager().findFragmentByTag(VideoTutorialFragment.CANONICAL_NAME) != null);
    }

    @Test
    public void videoTutorialsForgetAnOfflineErrorOnceTheNetworkIsBack() throws IOException {
        HomeActivity home = homeWithPlaylist();
        // the dashboard has loaded before the network goes
        waitUntil(() -> requests("dashboard/shifts") == 1);
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));

        home.findViewById(R.id.dashboard_video_tutorials).performClick();
        // brought up with a controller of its own, to take it to the background and back
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<VideoTutorialsActivity> screen = Robolectric.buildActivity(VideoTutorialsActivity.class, intent).setup();
        VideoTutorialsActivity tutorials = screen.get();
        try {
            // the clock runs on, so that a banner still on show from before can slide away first
            waitUntil(() -> {
                advance(Duration.ofMillis(100));
                return banners(tutorials).contains(tutorials.getString(R.string.no_internet_connection_title));
            });
            tutorials.findViewById(R.id.action_tv).performClick();
            advance(Duration.ofSeconds(1));

            // the network comes back while the user is in another app, then the user returns
            screen.pause().stop();
            shadowOf(connectivity).setActiveNetworkInfo(online);
            screen.restart().start().resume();
            RecyclerView videos = findRecycler(tutorials.findViewById(android.R.id.content));
            waitUntil(() -> videos.getChildCount() == 1);
            advance(Duration.ofSeconds(1));
            assertFalse(banners(tutorials).contains(tutorials.getString(R.string.server_error_title)));
        } finally {
            screen.pause().stop().destroy();
        }
    }

    private static RecyclerView findRecycler(View root) {
        if (root instanceof RecyclerView) {
            return (RecyclerView) root;
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                RecyclerView found = findRecycler(((android.view.ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static TextView findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((android.view.ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void whatsNewShowsTheContentAndAcknowledgesIt() throws IOException {
        TestBackend.write("application/whatsnew", "{\"returnCode\":0,\"returnObject\":{\"content\":\"<p>Favourite locations</p>\"}}");
        HomeActivity home = home();
        View whatsNewRow = home.findViewById(R.id.dashboard_whats_new);
        // the status has arrived: not acknowledged yet, the row shows its badge
        waitUntil(() -> whatsNewRow.findViewById(R.id.icon_title_row_badge_iv).getVisibility() == View.VISIBLE);

        whatsNewRow.performClick();
        WhatsNewActivity whatsNew = next(WhatsNewActivity.class);
        WebView content = whatsNew.findViewById(R.id.whats_new_content_wv);
        waitUntil(() -> content.getVisibility() == View.VISIBLE);
        waitUntil(() -> lastRequest("application/whatsnew/acknowledged").method.equals("POST"));
        assertTrue(lastRequest("application/whatsnew/acknowledged").body.contains("\"whatsNewID\":4"));
    }

    private static PendingErxActivity openPendingErx(HomeActivity home) throws IOException {
        TestBackend.write("dr-first/iframe-url/destination/prescriptions", "{\"returnCode\":0,\"returnObject\":{\"iFrameUrl\":\"https://erx.example/frame\"}}");
        View pendingErx = home.findViewById(R.id.dashboard_pending_erx);
        waitUntil(() -> pendingErx.getVisibility() == View.VISIBLE && requests("dashboard/shifts") == 1);
        pendingErx.performClick();
        PendingErxActivity erx = next(PendingErxActivity.class);
        WebView page = erx.findViewById(R.id.pending_erx_wv);
        waitUntil(() -> "https://erx.example/frame".equals(shadowOf(page).getLastLoadedUrl()));
        assertTrue(lastRequest("dr-first/iframe-url/destination/prescriptions").path.endsWith("locationExternalId=RIV-01"));
        return erx;
    }

    @Test
    public void pendingErxTimeoutComesBackWithItsMessage() throws IOException {
        HomeActivity home = home();
        PendingErxActivity erx = openPendingErx(home);
        WebView page = erx.findViewById(R.id.pending_erx_wv);

        WebResourceRequest timeout = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("https://erx.example/session/timeout"); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, timeout);
        assertTrue(erx.isFinishing());
        assertEquals(806, shadowOf(erx).getResultCode());
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        shadowOf(home).receiveResult(started.intent, 806, null);
        waitUntil(() -> home.getString(R.string.pending_erx_session_expired).equals(dialogMessage(home, ActionDialogFragment.CLASS_NAME)));
    }

    @Test
    public void closingPendingErxRefreshesTheCount() throws IOException {
        HomeActivity home = home();
        PendingErxActivity erx = openPendingErx(home);

        erx.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(erx).getResultCode());
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK, null);
        waitUntil(() -> requests("dr-first/save") == 1);
    }
}
