package com.drarato.compass.ui.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.drarato.compass.R;
import com.drarato.compass.TestBackend;
import com.drarato.compass.network.response.patientdetail.SignedNoteSummaries;
import com.drarato.compass.ui.notes.activity.NotesActivity;
import com.drarato.compass.ui.notes.activity.NotesOutputActivity;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class NoteReviewTest extends NotesTest {

    private static NotesOutputActivity review(boolean hasHistory) {
        return review(hasHistory, true);
    }

    /** The review of note 9002, a legacy document or a card note. */
    private static NotesOutputActivity review(boolean hasHistory, boolean legacy) {
        FragmentActivity caller = (FragmentActivity) caller();
        Fragment notesTab = new Fragment();
        caller.getSupportFragmentManager().beginTransaction().add(notesTab, "notes").commitNow();
        SignedNoteSummaries note = new Gson().fromJson("{\"docName\":\"37\",\"firstName\":\"Ana\",\"lastName\":\"Rivera\","
                + "\"id\":9002,\"visitDate\":\"2026-12-01T10:00:00\",\"isEditable\":true,\"hasHistory\":" + hasHistory
                + ",\"isProviderHubNote\":true,\"isLegacy\":" + legacy + "}", SignedNoteSummaries.class);
        NotesOutputActivity.start(caller, notesTab, note, patient(), PATIENT, episode(), dialysis(), 1);
        return next(NotesOutputActivity.class);
    }

    private static String output(long id, String body) {
        return "{\"returnCode\":0,\"returnObject\":{\"documentID\":" + id + ",\"documentBody\":\"" + body + "\"}}";
    }

    private static void reason(NotesOutputActivity screen, String reason) {
        DialogFragment[] found = new DialogFragment[1];
        waitUntil(() -> (found[0] = (DialogFragment) screen.getSupportFragmentManager()
                .findFragmentByTag(NotesOutputActivity.fragmentTag)) != null && found[0].getView() != null);
        DialogFragment dialog = found[0];
        ((EditText) dialog.getView().findViewById(R.id.reason_et)).setText(reason);
        dialog.getView().findViewById(R.id.dialog_btn).performClick();
    }

    @Test
    public void aSignedNoteShowsItsBodyAndItsRevisions() throws IOException {
        TestBackend.write("document/output/9002", output(9002, "Revised note body"));
        TestBackend.write("document/output/9001", output(9001, "First note body"));
        TestBackend.write("document/revisions/9002", "{\"returnCode\":0,\"returnObject\":["
                + "{\"date\":\"2026-12-02T09:00:00\",\"providerFirstName\":\"Ana\",\"providerLastName\":\"Rivera\",\"reason\":\"Dose corrected\",\"documentID\":9002},"
                + "{\"date\":\"2026-12-01T10:00:00\",\"providerFirstName\":\"Ana\",\"providerLastName\":\"Rivera\",\"documentID\":9001}]}");
        NotesOutputActivity screen = review(true);
        TextView body = screen.findViewById(R.id.notes_output_tv);
        waitUntil(() -> "Revised note body".contentEquals(body.getText()));

        screen.findViewById(R.id.revisions_history_tv).performClick();
        RecyclerView revisions = screen.findViewById(R.id.revisions_history_recyclerView);
        waitUntil(() -> revisions.getChildCount() == 2);
        assertEquals("Dose corrected", ((TextView) revisions.getChildAt(0).findViewById(R.id.note_reason)).getText().toString());
        revisions.getChildAt(1).performClick();
        waitUntil(() -> "First note body".contentEquals(body.getText()));
        // an earlier revision can be neither revised nor voided
        assertFalse(screen.findViewById(R.id.edit_note_imageView).isEnabled());
    }

    @Test
    public void voidingANoteSendsTheReasonAndCloses() throws IOException {
        TestBackend.write("document/output/9002", output(9002, "Signed note body"));
        NotesOutputActivity screen = review(false);

        screen.findViewById(R.id.delete_note_imageView).performClick();
        reason(screen, "");
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(NotesOutputActivity.fragmentTag);
        assertEquals(View.VISIBLE, dialog.getView().findViewById(R.id.reason_error_tv).getVisibility());
        reason(screen, "Wrong patient");
        waitUntil(screen::isFinishing);
        assertEquals(510, shadowOf(screen).getResultCode());
        assertTrue(lastRequest("document/void").body.contains("Wrong patient"));
        assertTrue(lastRequest("document/void").body.contains("9002"));

        // a card note is voided through its own note
        NotesOutputActivity cardNote = review(false, false);
        cardNote.findViewById(R.id.delete_note_imageView).performClick();
        reason(cardNote, "Duplicate note");
        waitUntil(cardNote::isFinishing);
        assertTrue(lastRequest("notes/9002/void").body.contains("Duplicate note"));
    }

    @Test
    public void revisingANoteOpensItsStructureForTheReason() throws IOException {
        TestBackend.write("document/output/9002", output(9002, "Signed note body"));
        NotesOutputActivity screen = review(false);

        // the revision is a new document, 9003, with the signed note's sections
        TestBackend.write("document/revisenotestructure", structure(37, 9003));
        TestBackend.write("document/savednotesection/37/11/" + PATIENT + "/9003/1", section(11, "Chief complaint", 101, "Signed complaint"));
        TestBackend.write("document/savednotesection/37/12/" + PATIENT + "/9003/1", section(12, "Assessment", 201, "Signed assessment"));
        screen.findViewById(R.id.edit_note_imageView).performClick();
        reason(screen, "Add the access exam");
        NotesActivity notes = next(NotesActivity.class);
        waitUntil(() -> requests("document/revisenotestructure") == 1);
        assertTrue(lastRequest("document/revisenotestructure").body.contains("Add the access exam"));
        assertTrue(lastRequest("document/revisenotestructure").body.contains("9002"));
        RecyclerView sections = notes.findViewById(R.id.notes_summary_rv);
        waitUntil(() -> texts(sections).contains("Signed complaint") && texts(sections).contains("Signed assessment"));

        // leaving the revision abandons it
        notes.onBackPressed();
        DialogFragment[] discard = new DialogFragment[1];
        waitUntil(() -> (discard[0] = (DialogFragment) notes.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DialogFragment).findFirst().orElse(null)) != null && discard[0].getView() != null);
        discard[0].getView().findViewById(R.id.negative_btn).performClick();
        waitUntil(() -> requests("document/abandon/9003") == 1);
        waitUntil(notes::isFinishing);

        // a card note is revised in the card editor
        NotesOutputActivity cardNote = review(false, false);
        cardNote.findViewById(R.id.edit_note_imageView).performClick();
        reason(cardNote, "Add the exam");
        next(com.drarato.compass.notes.notes.NoteActivity.class);
        waitUntil(() -> requests("notes/9002/revise") == 1);
        assertTrue(lastRequest("notes/9002/revise").body.contains("Add the exam"));
    }

    @Test
    public void aFailedOutputShowsTheServerError() throws IOException {
        TestBackend.write("document/output/9002", "{\"status\":500,\"body\":{\"returnCode\":1,\"returnMessage\":\"Output unavailable\"}}");
        NotesOutputActivity screen = review(false);

        waitUntil(() -> banners(screen).contains(screen.getString(R.string.server_error_message)));
        assertEquals(View.GONE, screen.findViewById(R.id.note_output_progress).getVisibility());
    }
}
