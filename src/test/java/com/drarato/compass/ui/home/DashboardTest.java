package com.drarato.compass.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import androidx.fragment.app.DialogFragment;

import com.drarato.compass.application.AppSession;
import com.drarato.compass.ui.dashboard.DashboardFragment;
import com.drarato.compass.ui.onboarding.activity.EulaActivity;
import com.drarato.compass.ui.onboarding.activity.SignInActivity;
import com.drarato.compass.util.DateUtils;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarato.compass.R;
import com.drarato.compass.TestBackend;
import com.drarato.compass.ui.custom.ActionDialogFragment;
import com.drarato.compass.ui.custom.filter.FilterDialog;
import com.drarato.compass.ui.home.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest extends HomeTest {

    private static String badge(HomeActivity home, int row) {
        return ((TextView) home.findViewById(row).findViewById(R.id.badge_row_badge_text_tv)).getText().toString();
    }

    @Test
    public void dashboardShowsPhysicianInfoShiftsLocationAndWhatsNew() throws IOException {
        HomeActivity home = home();

        RecyclerView shifts = home.findViewById(R.id.dashboard_shifts_rv);
        waitUntil(() -> shifts.getAdapter().getItemCount() == 2);
        waitUntil(() -> "2".equals(badge(home, R.id.dashboard_unsigned_orders)));
        assertEquals("1", badge(home, R.id.dashboard_pending_erx));
        assertEquals("3", badge(home, R.id.dashboard_incomplete_notes));
        assertEquals("Riverside Dialysis", ((TextView) home.findViewById(R.id.dashboard_location_filter_tv)).getText().toString());
        assertEquals("Ana Rivera", ((TextView) home.findViewById(R.id.dashboard_provider_name_tv)).getText().toString());
        // what's new for this version is not acknowledged yet
        assertEquals(View.VISIBLE, home.findViewById(R.id.dashboard_whats_new).findViewById(R.id.icon_title_row_badge_iv).getVisibility());
    }

    @Test
    public void closingABannerAcknowledgesIt() throws IOException {
        TestBackend.write("application/notificationbanners", "{\"returnCode\":0,\"returnObject\":["
                + "{\"id\":9,\"acknowledged\":false,\"notificationMessage\":\"Clinic closed on Monday\"}]}");
        HomeActivity home = home();

        waitUntil(() -> banners(home).contains("Clinic closed on Monday"));
        home.findViewById(R.id.action_tv).performClick();
        waitUntil(() -> requests("application/notificationbanners/acknowledge") == 1);
        assertTrue(lastRequest("application/notificationbanners/acknowledge").body.contains("9"));
    }

    @Test
    public void locationFilterFavouritesAndPicksALocation() throws IOException {
        TestBackend.write("usersetting/locations/501", "{\"returnCode\":0,\"returnObject\":["
                + "{\"id\":77,\"clinicID\":\"RIV-01\",\"locationName\":\"Riverside Dialysis\",\"isSelected\":true,\"isFavorite\":true},"
                + "{\"id\":78,\"clinicID\":\"OAK-02\",\"locationName\":\"Oakwood Dialysis\",\"isSelected\":false,\"isFavorite\":false}]}");
        HomeActivity home = home();
        waitUntil(() -> requests("dashboard/shifts/RIV-01") == 1);

        home.findViewById(R.id.dashboard_locations_dropdown).performClick();
        FilterDialog[] dialog = new FilterDialog[1];
        waitUntil(() -> (dialog[0] = (FilterDialog) home.getSupportFragmentManager()
                .findFragmentByTag(FilterDialog.class.getCanonicalName())) != null && dialog[0].getView() != null);
        RecyclerView options = dialog[0].getView().findViewById(R.id.filter_options_list);
        waitUntil(() -> options.getChildCount() == 2);
        // favourites first: Riverside, then Oakwood
        options.getChildAt(1).findViewById(R.id.star_iv).performClick();
        waitUntil(() -> requests("location/addLocationFavorite/location/78/provider/501") == 1);
        // a refused write shows the server's message
        TestBackend.write("location/removeLocationFavorite/location/77/provider/501",
                "{\"status\":400,\"body\":{\"returnCode\":1,\"returnMessage\":\"Favourites are locked\"}}");
        options.getChildAt(0).findViewById(R.id.star_iv).performClick();
        waitUntil(() -> banners(home).contains("Favourites are locked"));

        options.getChildAt(1).findViewById(R.id.filter_option_tv).performClick();
        dialog[0].getView().findViewById(R.id.apply_filter_tv).performClick();
        waitUntil(() -> requests("dashboard/shifts/OAK-02") == 1);
        assertEquals("Oakwood Dialysis", ((TextView) home.findViewById(R.id.dashboard_location_filter_tv)).getText().toString());
    }

    @Test
    public void noLocationsIsAnError() throws IOException {
        TestBackend.write("usersetting/locations/501", "{\"returnCode\":0,\"returnObject\":[]}");
        HomeActivity home = home();

        waitUntil(() -> home.getString(R.string.no_locations_error_msg).equals(dialogMessage(home, ActionDialogFragment.INFO_ID)));
    }

    @Test
    public void aFailedRequestShowsTheServersMessage() throws IOException {
        TestBackend.write("dashboard/physicianinfo", "{\"status\":500,\"body\":{\"returnCode\":1,\"returnMessage\":\"Physician info is unavailable\"}}");
        HomeActivity home = home();

        waitUntil(() -> banners(home).contains("Physician info is unavailable"));
    }

    @Test
    public void summaryReportIsDownloadedAfterTheDisclaimer() throws IOException {
        String start = DateUtils.formatPreviousMonthStart("yyyy-MM-dd");
        String end = DateUtils.formatPreviousMonthEnd("yyyy-MM-dd");
        TestBackend.write("report/documentsummary/" + start + "/" + end, "{\"report\":\"pdf\"}");
        System.setProperty("compass.portal.url", System.getProperty("compass.api.url"));
        HomeActivity home = home();
        waitUntil(() -> "2".equals(badge(home, R.id.dashboard_unsigned_orders)));

        home.findViewById(R.id.summary_report_download_ib).performClick();
        waitUntil(() -> home.getString(R.string.hipaa_disclaimer_dialog_description).equals(dialogMessage(home, ActionDialogFragment.CLASS_NAME)));
        ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag(ActionDialogFragment.CLASS_NAME))
                .getDialog().findViewById(R.id.positive_btn).performClick();
        waitUntil(() -> requests("report/documentsummary/" + start + "/" + end) == 1);
        File report = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                home.getString(R.string.dashboard_summary_report_filename, start, end));
        waitUntil(() -> report.length() > 0);
        assertEquals("Bearer " + AppSession.getInstance().getAccessToken(),
                lastRequest("report/documentsummary").authorization);
    }

    @Test
    public void pendingSupplyPrescriptionsOpenTheServiceHub() throws IOException {
        TestBackend.write("dashboard/physicianinfo", "{\"returnCode\":0,\"returnObject\":{\"pendingERxCount\":0,"
                + "\"pendingPDSupplyPrescriptionsCount\":2,\"incompleteNotesCount\":0}}");
        HomeActivity home = home();
        View supply = home.findViewById(R.id.dashboard_pending_pd_supply_rx);
        waitUntil(() -> supply.getVisibility() == View.VISIBLE);

        supply.performClick();
        Intent[] opened = new Intent[1];
        waitUntil(() -> (opened[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, opened[0].getAction());
        assertEquals("https://servicehub.example/", opened[0].getDataString());
    }

    @Test
    public void signOutUnregistersPushAndClearsTheSession() {
        HomeActivity home = home();
        waitUntil(() -> requests("dashboard/physicianinfo") == 1);

        home.findViewById(R.id.dashboard_sign_out).performClick();
        waitUntil(() -> requests("providerpushnotifications/unregister") == 1);
        next(SignInActivity.class);
        assertNull(AppSession.getInstance().getAccessToken());
        assertTrue(AppSession.getInstance().getFeatures().isEmpty());
        assertTrue(home.isFinishing());
    }

    @Test
    public void shiftCardOpensThePatientsOfThatShift() throws IOException {
        HomeActivity home = home();
        RecyclerView shifts = home.findViewById(R.id.dashboard_shifts_rv);
        waitUntil(() -> shifts.getChildCount() == 2);

        shifts.getChildAt(0).findViewById(R.id.shift_card).performClick();
        waitUntil(() -> requests("roundingpatients/patientlist/1/20") == 1);
        assertTrue(lastRequest("roundingpatients/patientlist").body.contains("\"shiftIDs\":[\"1\"]"));
        assertEquals(home.getString(R.string.patients_toolbar_title),
                ((TextView) home.findViewById(R.id.toolbar_title)).getText().toString());
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheEulaReadOnly() {
        HomeActivity home = home();

        home.findViewById(R.id.dashboard_about_providerhub).performClick();
        DialogFragment[] about = new DialogFragment[1];
        waitUntil(() -> (about[0] = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag(DashboardFragment.TAG)) != null
                && about[0].getView() != null);
        assertTrue(((TextView) about[0].getView().findViewById(R.id.app_info_version_tv)).getText().toString().contains("1.16.0"));
        about[0].getView().findViewById(R.id.app_info_eula_tv).performClick();
        EulaActivity eula = next(EulaActivity.class);
        assertTrue(eula.getIntent().getBooleanExtra("EXTRA_IS_READ_ONLY", false));
    }
}
