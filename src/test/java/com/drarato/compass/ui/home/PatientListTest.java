package com.drarato.compass.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.drarato.compass.R;
import com.drarato.compass.application.AppSession;
import com.drarato.compass.network.response.patientlist.EpisodeOfCareFHIRId;
import com.drarato.compass.TestBackend;
import com.drarato.compass.ui.custom.filter.FilterDialog;
import com.drarato.compass.ui.home.activity.HomeActivity;
import com.drarato.compass.ui.patientdetails.PatientDetailsActivity;
import com.drarato.compass.ui.patientdetails.fragments.EpisodeOfCareDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

/**
 * The patient list of the home screen's patients tab.
 */
@RunWith(RobolectricTestRunner.class)
public class PatientListTest extends HomeTest {

    private static String patient(int id, String lastName, boolean hasPhoto, int episodes) {
        StringBuilder episodeList = new StringBuilder();
        for (int i = 0; i < episodes; i++) {
            episodeList.append(i == 0 ? "" : ",").append("{\"episodeOfCareID\":\"").append(id * 10 + i)
                    .append("\",\"dialysisModalityType\":\"").append(i == 0 ? "HD" : "PD").append("\"}");
        }
        return "{\"id\":" + id + ",\"firstName\":\"Ana\",\"lastName\":\"" + lastName + "\",\"dateOfBirth\":\"1960-01-02T00:00:00\","
                + "\"gender\":\"F\",\"fhirResourceID\":\"p-" + id + "\",\"hasPhoto\":" + hasPhoto
                + ",\"episodeOfCareFHIRIds\":[" + episodeList + "]}";
    }

    private static void writePage(int page, int pageCount, String... patients) throws IOException {
        TestBackend.write("roundingpatients/patientlist/" + page + "/20", "{\"returnCode\":0,\"returnObject\":{\"pageCount\":"
                + pageCount + ",\"totalCount\":" + patients.length * pageCount + ",\"listItems\":[" + String.join(",", patients) + "]}}");
    }

    private static RecyclerView patients(HomeActivity home) {
        // the tab takes clicks once the dashboard has its location
        waitUntil(() -> !AppSession.getInstance().getLocationPermissions().isEmpty() && home.findViewById(R.id.bottom_nav_patients).isEnabled());
        home.findViewById(R.id.bottom_nav_patients).performClick();
        RecyclerView[] list = new RecyclerView[1];
        waitUntil(() -> (list[0] = home.findViewById(R.id.rv_patient_list)) != null);
        return list[0];
    }

    @Test
    public void listPagesOnAndSearches() throws IOException {
        String[] page = new String[20];
        for (int i = 0; i < page.length; i++) {
            page[i] = patient(100 + i, "Patient" + i, false, 1);
        }
        writePage(1, 2, page);
        writePage(2, 2, patient(200, "Zeta", false, 1));
        RecyclerView list = patients(home());
        waitUntil(() -> list.getAdapter().getItemCount() == 21);

        list.scrollBy(0, 100000);
        waitUntil(() -> requests("roundingpatients/patientlist/2/20") == 1);
        waitUntil(() -> list.getAdapter().getItemCount() == 22);

        HomeActivity home = (HomeActivity) list.getContext();
        SearchView search = (SearchView) home.getToolbar().getMenu().findItem(R.id.action_search).getActionView();
        search.setQuery("Zeta", false);
        waitUntil(() -> lastRequest("roundingpatients/patientlist/1/20").body.contains("\"searchQuery\":\"Zeta\""));
    }

    @Test
    public void anEmptyListSaysNoPatientsWereFound() throws IOException {
        writePage(1, 1);
        HomeActivity home = home();
        RecyclerView list = patients(home);

        waitUntil(() -> list.getChildCount() == 1 && list.getChildAt(0).findViewById(R.id.empty_tv) != null
                && home.getString(R.string.patient_list_no_patients_found_message)
                .contentEquals(((TextView) list.getChildAt(0).findViewById(R.id.empty_tv)).getText()));
    }

    @Test
    public void scheduleFilterReloadsThePatientsOfThatSchedule() {
        HomeActivity home = home();
        RecyclerView list = patients(home);
        RecyclerView filters = home.findViewById(R.id.rv_patient_filter_list);
        // filters take clicks once the first page is in
        waitUntil(() -> list.getAdapter().getItemCount() == 4 && filters.findViewHolderForAdapterPosition(2) != null);

        filters.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.item_root_layout).performClick();
        FilterDialog[] dialog = new FilterDialog[1];
        waitUntil(() -> (dialog[0] = (FilterDialog) home.getSupportFragmentManager()
                .findFragmentByTag(FilterDialog.class.getCanonicalName())) != null && dialog[0].getView() != null);
        RecyclerView options = dialog[0].getView().findViewById(R.id.filter_options_list);
        waitUntil(() -> options.getChildCount() == 4);
        options.getChildAt(1).findViewById(R.id.filter_option_tv).performClick();
        dialog[0].getView().findViewById(R.id.apply_filter_tv).performClick();
        waitUntil(() -> requests("roundingpatients/patientlist/1/20") == 2);
        assertTrue(lastRequest("roundingpatients/patientlist/1/20").body.contains("\"scheduleFilterType\":\"1\""));
    }

    @Test
    public void aPatientWithTwoEpisodesOpensTheChosenOne() throws IOException {
        writePage(1, 1, patient(302, "Double", false, 2));
        HomeActivity home = home();
        RecyclerView list = patients(home);
        waitUntil(() -> list.getChildCount() == 2);

        list.getChildAt(0).findViewById(R.id.ll_root_patient_item).performClick();
        EpisodeOfCareDialog[] dialog = new EpisodeOfCareDialog[1];
        waitUntil(() -> (dialog[0] = (EpisodeOfCareDialog) home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof EpisodeOfCareDialog).findFirst().orElse(null)) != null && dialog[0].getView() != null);
        RecyclerView episodes = dialog[0].getView().findViewById(R.id.dialog_episodecare_rv);
        waitUntil(() -> episodes.getChildCount() == 2);
        episodes.getChildAt(1).findViewById(R.id.root_rl).performClick();
        dialog[0].getView().findViewById(R.id.btn_apply).performClick();

        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PatientDetailsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("3021", ((EpisodeOfCareFHIRId) opened.getParcelableExtra("episode_of_care")).getEpisodeOfCareID());
    }

    @Test
    public void aPhotoThatCannotBeLoadedShowsThePlaceholder() throws IOException {
        writePage(1, 1, patient(401, "Photo", true, 1));
        RecyclerView list = patients(home());
        waitUntil(() -> list.getChildCount() == 2);

        ImageView photo = list.getChildAt(0).findViewById(R.id.img_vw_patient);
        assertNotNull(photo.getDrawable());
    }
}
