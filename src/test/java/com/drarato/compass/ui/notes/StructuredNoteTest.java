package com.drarato.compass.ui.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.drarato.compass.R;
import com.drarato.compass.TestBackend;
import com.drarato.compass.ui.note.dialog.NoteSummaryFragment;
import com.drarato.compass.ui.note.dialog.ValidateNoteDialogFragment;
import com.drarato.compass.ui.notes.activity.NotesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class StructuredNoteTest extends NotesTest {

    private static final String SECTION = "/" + PATIENT + "/" + EPISODE + "/9001/1";

    private static void writeNote(int type) throws IOException {
        TestBackend.write("document/notestructure/" + type + "/" + PATIENT + "/" + EPISODE + "/1", structure(type));
        TestBackend.write("document/notesection/" + type + "/11" + SECTION, section(11, "Chief complaint", 101, "Fatigue"));
        TestBackend.write("document/notesection/" + type + "/12" + SECTION, section(12, "Assessment", 201, "Stable"));
    }

    private static NotesActivity newNote(int type) {
        NotesActivity.start(caller(), patient(), dialysis(), type, PATIENT, -1, false, false, "", episode(), 1, PATIENT);
        NotesActivity notes = next(NotesActivity.class);
        RecyclerView sections = notes.findViewById(R.id.notes_summary_rv);
        waitUntil(() -> texts(sections).contains("Stable") && texts(sections).contains("Fatigue"));
        return notes;
    }

    static void dump(android.view.View v, String ind) {
        System.out.println(ind + v.getClass().getSimpleName() + " vis=" + v.getVisibility() + (v instanceof android.widget.TextView ? " '" + ((android.widget.TextView) v).getText() + "'" : ""));
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) dump(((android.view.ViewGroup) v).getChildAt(i), ind + "  ");
    }

    private static NoteSummaryFragment summary(NotesActivity notes) {
        return (NoteSummaryFragment) notes.getSupportFragmentManager().findFragmentByTag(NoteSummaryFragment.TAG);
    }

    @Test
    public void aNewNoteShowsItsSectionsAndSignsWhatTheUserEntered() throws IOException {
        writeNote(37);
        TestBackend.write("document/validatemorefrequentdialysis/9001", "{\"returnCode\":0,\"returnObject\":true}");
        NotesActivity notes = newNote(37);
        RecyclerView sections = notes.findViewById(R.id.notes_summary_rv);
        assertEquals("Chief complaint", texts(sections).get(0));

        EditText complaint = sections.getChildAt(0).findViewById(R.id.notes_comment_et);
        complaint.setText("Shortness of breath");
        summary(notes).onSlideComplete();

        waitUntil(() -> requests("document/signnote/9001/" + EPISODE) == 1);
        assertTrue(lastRequest("document/savenote/9001").body.contains("\"value\":\"Shortness of breath\""));
        assertTrue(lastRequest("document/signnote/9001/" + EPISODE).body.contains("\"value\":\"Shortness of breath\""));
        waitUntil(notes::isFinishing);
    }

    @Test
    public void aTcmNoteThatFailsValidationShowsWhyAndCanBeSignedAnyway() throws IOException {
        writeNote(102);
        TestBackend.write("document/validatetcmnote/9001", "{\"returnCode\":0,\"returnObject\":[\"Discharge date is missing\"]}");
        NotesActivity notes = newNote(102);

        summary(notes).onSlideComplete();
        DialogFragment[] dialog = new DialogFragment[1];
        waitUntil(() -> (dialog[0] = (DialogFragment) notes.getSupportFragmentManager()
                .findFragmentByTag(ValidateNoteDialogFragment.TAG)) != null && dialog[0].getView() != null);
        RecyclerView reasons = dialog[0].getView().findViewById(R.id.validate_note_rv);
        waitUntil(() -> texts(reasons).contains("Discharge date is missing"));
        assertEquals(0, requests("document/signnote"));

        dialog[0].getView().findViewById(R.id.sign_anyway_btn).performClick();
        waitUntil(() -> requests("document/signnote/9001/" + EPISODE) == 1);
        waitUntil(notes::isFinishing);
    }

    @Test
    public void aNoteThatFailsTheDialysisCheckIsNotSigned() throws IOException {
        writeNote(37);
        TestBackend.write("document/validatemorefrequentdialysis/9001", "{\"returnCode\":0,\"returnObject\":false}");
        NotesActivity notes = newNote(37);

        summary(notes).onSlideComplete();
        waitUntil(() -> requests("document/validatemorefrequentdialysis/9001") == 1);
        advance(java.time.Duration.ofSeconds(1));
        assertEquals(0, requests("document/signnote"));
        assertTrue(!notes.isFinishing());
    }

    @Test
    public void aResumedNoteShowsItsSavedSectionsAndRefreshesThem() throws IOException {
        TestBackend.write("document/resumenotestructure/37/9001/1", structure(37));
        String refresh = ",{\"sectionControlTypeID\":185,\"sectionGroupID\":11,\"sectionID\":102,\"modelRowID\":\"b102\","
                + "\"sectionName\":\"Refresh\",\"children\":[]}";
        TestBackend.write("document/savednotesection/37/11/" + PATIENT + "/9001/1", section(11, "Chief complaint", 101, "Saved complaint", refresh));
        TestBackend.write("document/savednotesection/37/12/" + PATIENT + "/9001/1", section(12, "Assessment", 201, "Saved assessment"));
        TestBackend.write("document/refreshednotesection/37/11" + SECTION, section(11, "Chief complaint", 101, "Refreshed complaint", refresh));
        TestBackend.write("document/refreshednotesection/37/12" + SECTION, section(12, "Assessment", 201, "Refreshed assessment"));
        NotesActivity.start(caller(), patient(), dialysis(), 37, PATIENT, 9001, true, false, "", episode(), 1, PATIENT);
        NotesActivity notes = next(NotesActivity.class);
        RecyclerView sections = notes.findViewById(R.id.notes_summary_rv);
        waitUntil(() -> texts(sections).contains("Saved complaint") && texts(sections).contains("Saved assessment"));

        android.view.View refreshButton = sections.getChildAt(0).findViewById(R.id.right_btn);
        waitUntil(refreshButton::isEnabled);
        refreshButton.performClick();
        waitUntil(() -> texts(sections).contains("Refreshed complaint") && texts(sections).contains("Refreshed assessment"));
    }

    @Test
    public void discardingANewNoteCancelsIt() throws IOException {
        writeNote(37);
        NotesActivity notes = newNote(37);

        notes.findViewById(R.id.delete_note_btn).performClick();
        DialogFragment[] dialog = new DialogFragment[1];
        waitUntil(() -> (dialog[0] = (DialogFragment) notes.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DialogFragment).findFirst().orElse(null)) != null && dialog[0].getView() != null);
        dialog[0].getView().findViewById(R.id.negative_btn).performClick();
        waitUntil(() -> requests("document/cancel/patientMasterId/" + PATIENT + "/documentViewTypeId/37") == 1);
        waitUntil(notes::isFinishing);
    }

    @Test
    public void aStructureThatFailsToLoadShowsTheServersMessage() throws IOException {
        TestBackend.write("document/notestructure/37/" + PATIENT + "/" + EPISODE + "/1",
                "{\"status\":500,\"body\":{\"returnCode\":1,\"returnMessage\":\"Note structure unavailable\"}}");
        NotesActivity.start(caller(), patient(), dialysis(), 37, PATIENT, -1, false, false, "", episode(), 1, PATIENT);
        NotesActivity notes = next(NotesActivity.class);

        waitUntil(() -> banners(notes).contains("Note structure unavailable"));
    }

    @Test
    public void aStructureWithoutSectionsSaysThereIsNoRecord() throws IOException {
        TestBackend.write("document/notestructure/37/" + PATIENT + "/" + EPISODE + "/1", "{\"returnCode\":0,\"returnObject\":"
                + "{\"documentID\":9001,\"documentViewTypeID\":37,\"modalityTypeID\":1,\"sectionDetails\":[{\"children\":[]}]}}");
        NotesActivity.start(caller(), patient(), dialysis(), 37, PATIENT, -1, false, false, "", episode(), 1, PATIENT);
        NotesActivity notes = next(NotesActivity.class);
        RecyclerView sections = notes.findViewById(R.id.notes_summary_rv);

        waitUntil(() -> texts(sections).contains(notes.getString(R.string.no_record_found)));
    }
}
