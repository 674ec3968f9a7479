package com.drarato.compass.ui.prescription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarato.compass.R;
import com.drarato.compass.TestBackend;
import com.drarato.compass.network.response.patientlist.EpisodeOfCareFHIRId;
import com.drarato.compass.ui.patientdetails.fragments.PrescriptionSummaryFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

/**
 * The Summary tab of patient details: the section boxes of the prescription document, each filled
 * from its section group, and a box opening its section screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SummaryTest extends SectionTest {
    private static final String STRUCTURE = "document/documentstructure/27/1";
    private static final String GROUP = "document/section/27/" + PATIENT + "/" + EPISODE + "/";

    /**
     * The Summary tab as the patient details pager creates it, here in a details screen that shows
     * no section of its own (opened without an episode).
     */
    private static PrescriptionDetailsActivity summaryTab() {
        PrescriptionDetailsActivity host = open(null, 1);
        PrescriptionSummaryFragment tab = PrescriptionSummaryFragment.newInstance(PATIENT,
                new EpisodeOfCareFHIRId(EPISODE, "Riverside", 1, "HD", false, null), 1);
        host.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, tab).commitNow();
        return host;
    }

    private static String box(int groupId, int sectionId, String name) {
        return "{\"sectionControlTypeID\":162,\"sectionGroupID\":" + groupId + ",\"sectionID\":" + sectionId
                + ",\"sectionName\":\"" + name + "\"}";
    }

    private static String group(int sectionId, String name, String documentTypeId, String key, String value) {
        return answer("[{\"sectionID\":" + sectionId + ",\"children\":[{\"sectionControlTypeID\":93,\"sectionID\":" + sectionId
                + ",\"sectionName\":\"" + name + "\",\"value\":\"" + documentTypeId + "\",\"children\":[{\"sectionControlTypeID\":7,"
                + "\"sectionName\":\"" + key + "\",\"value\":\"" + value + "\"}]}]}]");
    }

    @Test
    public void showsTheSectionBoxesAndOpensTheChosenSection() throws IOException {
        TestBackend.write(STRUCTURE, answer("{\"documentViewTypeID\":27,\"sectionDetails\":[{\"children\":["
                + box(44, 501, "Access") + "," + box(47, 502, "Adequacy") + "]}]}"));
        TestBackend.write(GROUP + "44/1", group(501, "Access", "98", "Type", "Fistula"));
        TestBackend.write(GROUP + "47/1", group(502, "Adequacy", "99", "Kt/V", "1.4"));
        PrescriptionDetailsActivity host = summaryTab();

        waitForTexts(host, "Access", "Type", "Fistula", "Adequacy", "Kt/V", "1.4");
        RecyclerView boxes = host.findViewById(R.id.prescription_summary_rv);
        boxes.findViewHolderForAdapterPosition(1).itemView.performClick();

        PrescriptionDetailsActivity section = next(PrescriptionDetailsActivity.class);
        assertEquals(host.getString(R.string.adequacy_details), ((TextView) section.findViewById(R.id.toolbar_title)).getText().toString());
        waitUntil(() -> lastRequest("patientdetails/adequacy/patient/" + PATIENT + "/episodeofcare/" + EPISODE + "/modality/1") != null);
    }

    @Test
    public void aDocumentWithoutSectionsShowsTheEmptyMessage() throws IOException {
        TestBackend.write(STRUCTURE, answer("{\"documentViewTypeID\":27,\"sectionDetails\":[]}"));
        PrescriptionDetailsActivity host = summaryTab();

        waitForTexts(host, host.getString(R.string.no_record_found));
        assertNotNull(lastRequest(STRUCTURE));
    }

    @Test
    public void aFailedRequestShowsTheServersMessage() throws IOException {
        TestBackend.write(STRUCTURE, "{\"status\":500,\"body\":{\"returnCode\":1,\"returnMessage\":\"Summary is unavailable\"}}");
        PrescriptionDetailsActivity host = summaryTab();

        waitUntil(() -> banners(host).contains("Summary is unavailable"));
    }
}
