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

    /** A section group answer: the section with one text area holding value. */
    private static String section(int group, String name, int textId, String value) {
        return "{\"returnCode\":0,\"returnObject\":[{\"children\":[{\"sectionControlTypeID\":162,\"sectionGroupID\":" + group
                + ",\"sectionID\":" + group + ",\"modelRowID\":\"s" + group + "\",\"sectionName\":\"" + name + "\",\"children\":[{\"sectionControlTypeID\":4,"
                + "\"sectionGroupID\":" + group + ",\"sectionID\":" + textId + ",\"modelRowID\":\"t" + textId + "\",\"value\":\"" + value + "\",\"children\":[]}]}]}]}";
    }

    private static String structure(int type) {
        return "{\"returnCode\":0,\"returnObject\":{\"documentID\":9001,\"documentViewTypeID\":" + type + ",\"modalityTypeID\":1,"
                + "\"sectionDetails\":[{\"children\":["
                + "{\"sectionControlTypeID\":162,\"sectionGroupID\":11,\"sectionID\":11,\"modelRowID\":\"s11\",\"sectionName\":\"Chief complaint\",\"children\":[]},"
                + "{\"sectionControlTypeID\":162,\"sectionGroupID\":12,\"sectionID\":12,\"modelRowID\":\"s12\",\"sectionName\":\"Assessment\",\"children\":[]}]}]}}";
    }

    private static void writeNote(int type) throws IOException {
        TestBackend.write("document/notestructure/" + type + "/" + PATIENT + "/" + EPISODE + "/1", structure(type));
        TestBackend.write("document/notesection/" + type + "/11" + SECTION, section(11, "Chief complaint", 101, "Fatigue"));
        TestBackend.write("document/notesection/" + type + "/12" + SECTION, section(12, "Assessment", 201, "Stable"));
    }

    private static NotesActivity newNote(int type) {
        NotesActivity.start8(caller(), patient(), dialysis(), type, PATIENT, -1, false, false, "", episode(), 1, PATIENT);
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
}
