package com.drarato.compass.ui.patientdetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Spinner;

import com.drarato.compass.R;
import com.drarato.compass.TestBackend;
import com.drarato.compass.ui.patientdetails.fragments.ClinicalNotesFragment;
import com.drarato.compass.ui.patientdetails.fragments.NotesFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

/**
 * The Notes tab: the signed-note summaries, and the clinical notes.
 */
@RunWith(RobolectricTestRunner.class)
public class NotesTabTest extends PatientDetailsTest {

    @Test
    public void signedNotesThenClinicalNotes() throws IOException {
        TestBackend.write("document/signednotesummary/1001", "{\"returnCode\":0,\"returnObject\":["
                + "{\"groupName\":\"Current\",\"signedNoteSummaries\":[{\"id\":51,\"docName\":\"Comprehensive Note\",\"docType\":\"Comprehensive Note\","
                + "\"firstName\":\"Ana\",\"lastName\":\"Rivera\",\"visitDate\":\"2026-01-05T00:00:00\",\"documentTypeId\":37}]},"
                + "{\"groupName\":\"Last\",\"signedNoteSummaries\":[{\"id\":42,\"docName\":\"Basic Note\",\"docType\":\"Basic Note\","
                + "\"firstName\":\"Ana\",\"lastName\":\"Rivera\",\"visitDate\":\"2025-12-08T00:00:00\",\"documentTypeId\":40}]}]}");
        TestBackend.write("clinicalnote/1001", "{\"returnCode\":0,\"returnObject\":[{\"note\":\"Tolerated treatment well.\","
                + "\"noteDate\":\"2026-01-05T10:30:00\",\"providerName\":\"Sam Lee, RN\",\"clinicID\":\"RIV-01\"}]}");
        NotesFragment notes = tab(launchPatient(), "Notes", NotesFragment.class);
        View[] signed = new View[1];
        waitUntil(() -> (signed[0] = notes.getView().findViewById(R.id.rv_basic_notes)) != null
                && texts(signed[0]).stream().anyMatch(t -> t.contains("Comprehensive Note")));
        assertTrue(texts(signed[0]).toString(), texts(signed[0]).stream().anyMatch(t -> t.contains("Basic Note")));

        ((Spinner) notes.getView().findViewById(R.id.notes_spinner)).setSelection(2);
        ClinicalNotesFragment[] clinical = new ClinicalNotesFragment[1];
        waitUntil(() -> (clinical[0] = (ClinicalNotesFragment) notes.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ClinicalNotesFragment).findFirst().orElse(null)) != null && clinical[0].getView() != null
                && texts(clinical[0].getView()).stream().anyMatch(t -> t.contains("Tolerated treatment well.")));
        assertTrue(texts(clinical[0].getView()).stream().anyMatch(t -> t.contains("Sam Lee, RN")));
    }

    @Test
    public void noClinicalNotesShowNoRecords() throws IOException {
        TestBackend.write("clinicalnote/1001", "{\"returnCode\":0,\"returnObject\":[]}");
        NotesFragment notes = tab(launchPatient(), "Notes", NotesFragment.class);
        ((Spinner) notes.getView().findViewById(R.id.notes_spinner)).setSelection(2);
        ClinicalNotesFragment[] clinical = new ClinicalNotesFragment[1];
        waitUntil(() -> (clinical[0] = (ClinicalNotesFragment) notes.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ClinicalNotesFragment).findFirst().orElse(null)) != null && clinical[0].getView() != null
                && requests("clinicalnote/1001") > 0
                && clinical[0].getView().findViewById(R.id.no_records_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, clinical[0].getView().findViewById(R.id.rv_clinical_notes).getVisibility());
    }
}
