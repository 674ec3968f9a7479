package com.drarato.compass.ui.prescription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.drarato.compass.R;
import com.drarato.compass.TestBackend;
import com.drarato.compass.network.response.patientlist.ListItem;
import com.drarato.compass.ui.patientdetails.PatientDetailsActivity;
import com.drarato.compass.ui.patientdetails.fragments.PatientDetailsFragment;
import com.drarato.compass.ui.patientdetails.fragments.PrescriptionSummaryFragment;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.List;

/**
 * The Summary tab of patient details: the section boxes of the prescription document, each filled
 * from its section group, and a box opening its section screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SummaryTest extends SectionTest {
    private static final String STRUCTURE = "document/documentstructure/27/1";
    private static final String GROUP = "document/section/27/" + PATIENT + "/" + EPISODE + "/";

    /** The Summary tab, the first of patient details, opened as the patient list opens the patient. */
    private static PrescriptionSummaryFragment summaryTab() {
        signIn();
        ListItem patient = new Gson().fromJson("{\"id\":" + PATIENT + ",\"firstName\":\"Maria\",\"lastName\":\"Lopez\","
                + "\"episodeOfCareFHIRIds\":[{\"episodeOfCareID\":\"" + EPISODE + "\",\"dialysisModalityTypeID\":1}]}", ListItem.class);
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        PatientDetailsActivity.launch(list, patient, patient.getEpisodeOfCareFHIRIds().get(0));
        PatientDetailsActivity details = next(PatientDetailsActivity.class);
        Fragment[] tab = new Fragment[1];
        waitUntil(() -> {
            Fragment header = details.getSupportFragmentManager().findFragmentByTag(PatientDetailsFragment.TAG);
            tab[0] = header == null ? null : header.getChildFragmentManager().getFragments().stream()
                    .filter(f -> f instanceof PrescriptionSummaryFragment).findFirst().orElse(null);
            return tab[0] != null && tab[0].getView() != null;
        });
        return (PrescriptionSummaryFragment) tab[0];
    }

    private static void waitForTexts(Fragment tab, String... expected) {
        waitUntil(() -> texts(tab.getView()).containsAll(List.of(expected)));
    }

    private static String box(int groupId, int sectionId, String name) {
        return "{\"sectionControlTypeID\":162,\"sectionGroupID\":" + groupId + ",\"sectionID\":" + sectionId
                + ",\"sectionName\":\"" + name + "\"}";
    }

    /** The document structure: one section whose children are the given boxes. */
    private static void writeStructure(String... boxes) throws IOException {
        TestBackend.write(STRUCTURE, answer("{\"documentViewTypeID\":27,\"sectionDetails\":[{\"children\":["
                + String.join(",", boxes) + "]}]}"));
    }

    private static String group(int sectionId, String name, String documentTypeId, String key, String value) {
        return answer("[{\"sectionID\":" + sectionId + ",\"children\":[{\"sectionControlTypeID\":93,\"sectionID\":" + sectionId
                + ",\"sectionName\":\"" + name + "\",\"value\":\"" + documentTypeId + "\",\"children\":[{\"sectionControlTypeID\":7,"
                + "\"sectionName\":\"" + key + "\",\"value\":\"" + value + "\"}]}]}]");
    }

    /** The summary tab of a document with an access box and an adequacy box. */
    private static PrescriptionSummaryFragment accessAndAdequacySummary() throws IOException {
        writeStructure(box(44, 501, "Access"), box(47, 502, "Adequacy"));
        TestBackend.write(GROUP + "44/1", group(501, "Access", "98", "Type", "Fistula"));
        TestBackend.write(GROUP + "47/1", group(502, "Adequacy", "99", "Kt/V", "1.4"));
        PrescriptionSummaryFragment tab = summaryTab();
        return tab;
    }

    @Test
    public void showsTheSectionBoxesAndOpensTheChosenSection() throws IOException {
        PrescriptionSummaryFragment tab = accessAndAdequacySummary();

        waitForTexts(tab, "Access", "Type", "Fistula", "Adequacy", "Kt/V", "1.4");
        RecyclerView boxes = tab.getView().findViewById(R.id.prescription_summary_rv);
        boxes.findViewHolderForAdapterPosition(1).itemView.performClick();

        PrescriptionDetailsActivity section = next(PrescriptionDetailsActivity.class);
        assertEquals(section.getString(R.string.adequacy_details), ((TextView) section.findViewById(R.id.toolbar_title)).getText().toString());
        waitUntil(() -> lastRequest("patientdetails/adequacy/patient/" + PATIENT + "/episodeofcare/" + EPISODE + "/modality/1") != null);
    }

    @Test
    public void aDocumentWithoutSectionsShowsTheEmptyMessage() throws IOException {
        TestBackend.write(STRUCTURE, answer("{\"documentViewTypeID\":27,\"sectionDetails\":[]}"));
        PrescriptionSummaryFragment tab = summaryTab();

        waitForTexts(tab, tab.getString(R.string.no_record_found));
        assertNotNull(lastRequest(STRUCTURE));
    }

    @Test
    public void aFailedRequestShowsTheServersMessage() throws IOException {
        TestBackend.write(STRUCTURE, "{\"status\":500,\"body\":{\"returnCode\":1,\"returnMessage\":\"Summary is unavailable\"}}");
        PrescriptionSummaryFragment tab = summaryTab();

        waitUntil(() -> banners(tab.requireActivity()).contains("Summary is unavailable"));
    }

    @Test
    public void reloadingTheSummaryShowsTheNewSectionBoxes() throws IOException {
        PrescriptionSummaryFragment tab = accessAndAdequacySummary();
        waitForTexts(tab, "Access", "Fistula", "Adequacy", "1.4");

        // a signed pended order resets the summary, which loads the document again
        writeStructure(box(44, 501, "Access"), box(47, 502, "Adequacy"), box(48, 503, "Bone"));
        TestBackend.write(GROUP + "48/1", group(503, "Bone", "101", "PTH", "300"));
        ((PatientDetailsActivity) tab.requireActivity()).resetSummary();

        waitForTexts(tab, "Access", "Fistula", "Adequacy", "1.4", "Bone", "PTH", "300");
        RecyclerView boxes = tab.getView().findViewById(R.id.prescription_summary_rv);
        assertEquals(3, boxes.getChildCount());
    }

    @Test
    public void aBoxThatShowedNothingShowsTheSectionItIsReusedFor() throws IOException {
        // a box of an unknown control type has nothing to show, so it is emptied and takes no space
        writeStructure("{\"sectionControlTypeID\":999,\"sectionID\":500,\"sectionName\":\"Notes\"}");
        PrescriptionSummaryFragment tab = summaryTab();
        RecyclerView boxes = tab.getView().findViewById(R.id.prescription_summary_rv);
        waitUntil(() -> boxes.getChildCount() == 1 && boxes.getChildAt(0).getHeight() == 0);

        // the reloaded document's box gets the emptied one while its section group loads
        writeStructure(box(44, 501, "Access"));
        ((PatientDetailsActivity) tab.requireActivity()).resetSummary();

        waitForTexts(tab, "Access");
        waitUntil(() -> boxes.getChildAt(0).getHeight() > 0);
    }
}
