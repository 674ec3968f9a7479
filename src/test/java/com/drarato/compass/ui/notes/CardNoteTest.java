package com.drarato.compass.ui.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.drarato.compass.R;
import com.drarato.compass.TestBackend;
import com.drarato.compass.notes.notes.NoteActivity;
import com.drarato.compass.notes.notes.NoteCardDetailsActivity;
import com.drarato.compass.notes.notes.NoteFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class CardNoteTest extends NotesTest {

    private static final String PLAN = "{\"returnCode\":0,\"returnObject\":{\"comment\":{\"value\":\"Continue current plan\"},"
            + "\"seeRecentNote\":{\"choices\":[{\"id\":\"1\",\"value\":\"See recent note\",\"selected\":false}]}}}";

    private static String choice(String group, String value) {
        return "{\"subGroupId\":\"" + group + "\",\"title\":\"" + value + "\",\"isMutuallyExclusive\":true,"
                + "\"choices\":[{\"id\":\"" + group + "-1\",\"value\":\"" + value + "\",\"selected\":false}]}";
    }

    private static String comment(String value) {
        return "{\"value\":\"" + value + "\"}";
    }

    /** The six cards of an H&P note, as created or resumed. */
    private static void writeCards(String suffix) throws IOException {
        TestBackend.write("cards/hp-note/note-card" + suffix, "{\"returnCode\":0,\"returnObject\":{\"remoteVisit\":"
                + choice("rv", "Telehealth visit") + ",\"clinicInformation\":{\"clinicDate\":\"2026-12-15T08:00:00\","
                + "\"clinicLocation\":\"Riverside Dialysis\"},\"visitDate\":\"2026-12-16T08:00:00\",\"lastUpdated\":\"2026-12-16T08:00:00\"}}");
        TestBackend.write("cards/meds-allergies/note-card" + suffix, "{\"returnCode\":0,\"returnObject\":{\"includeMedsAllergies\":"
                + choice("ma", "Include meds and allergies") + ",\"comment\":" + comment("No known allergies") + "}}");
        TestBackend.write("cards/physical-exam/note-card" + suffix, "{\"returnCode\":0,\"returnObject\":{\"examPerformed\":"
                + choice("pe", "Exam performed") + ",\"comment\":" + comment("Lungs clear") + "}}");
        TestBackend.write("cards/review-systems/note-card" + suffix, "{\"returnCode\":0,\"returnObject\":{\"reviewPerformed\":"
                + choice("ros", "Review performed") + ",\"comment\":" + comment("No chest pain") + "}}");
        TestBackend.write("cards/patient-histories/note-card" + suffix, "{\"returnCode\":0,\"returnObject\":{\"chiefComplaint\":\"Fatigue\","
                + "\"primaryCauseOfRenalFailure\":\"Diabetes\",\"familyHistoryComment\":" + comment("Father with CKD")
                + ",\"medicalSurgicalHistoryComment\":" + comment("AV fistula 2024") + ",\"presentIllnessHistoryComment\":"
                + comment("Tired after sessions") + ",\"socialHistoryComment\":" + comment("Non-smoker") + "}}");
        TestBackend.write("cards/impression-plan/note-card" + suffix, PLAN);
    }

    private static final String CARDS = "\"cards\":[{\"cardName\":\"HpNote\"},{\"cardName\":\"Meds and Allergies\"},"
            + "{\"cardName\":\"Physical Exam\"},{\"cardName\":\"Review of Systems\"},{\"cardName\":\"Patient Histories\"},"
            + "{\"cardName\":\"ImpressionPlan\"}]";

    private static NoteFragment fragment(NoteActivity note) {
        return (NoteFragment) note.getSupportFragmentManager().getFragments().get(0);
    }

    private static NoteActivity newNote() {
        NoteActivity.launch(caller(), patient(), dialysis(), 120, PATIENT, -1, false, false, "", episode(), 1, PATIENT, null);
        return next(NoteActivity.class);
    }

    @Test
    public void aNewCardNoteShowsItsCardsAndSignsThem() throws IOException {
        TestBackend.write("notes", "{\"returnCode\":0,\"returnObject\":{\"noteId\":7001,\"version\":\"1\"," + CARDS + "}}");
        writeCards("");
        NoteActivity note = newNote();
        ViewGroup cards = note.findViewById(R.id.note_summary_container);
        waitUntil(() -> cards.getChildCount() == 6 && texts(cards).contains("Continue current plan"));
        assertTrue(texts(cards).containsAll(java.util.List.of("Riverside Dialysis", "No known allergies", "Lungs clear",
                "No chest pain", "Father with CKD")));

        ((EditText) textView(cards, "Continue current plan")).setText("Increase dialysate potassium");
        ((EditText) textView(cards, "Lungs clear")).setText("Crackles at both bases");
        ((EditText) textView(cards, "No chest pain")).setText("Dyspnoea on exertion");
        ((EditText) textView(cards, "No known allergies")).setText("Penicillin allergy");
        ((EditText) textView(cards, "Non-smoker")).setText("Former smoker");
        fragment(note).onSlideComplete();
        waitUntil(() -> requests("notes/7001/sign") == 1);
        assertTrue(lastRequest("cards/impression-plan/note-card/7001/save").body.contains("Increase dialysate potassium"));
        assertTrue(lastRequest("cards/physical-exam/note-card/7001/save").body.contains("Crackles at both bases"));
        assertTrue(lastRequest("cards/review-systems/note-card/7001/save").body.contains("Dyspnoea on exertion"));
        assertTrue(lastRequest("cards/meds-allergies/note-card/7001/save").body.contains("Penicillin allergy"));
        assertTrue(lastRequest("cards/patient-histories/note-card/7001/save").body.contains("Former smoker"));
        assertTrue(lastRequest("notes/7001/sign").body.contains(EPISODE));
        waitUntil(note::isFinishing);
    }

    @Test
    public void aPlanWithoutChoicesShowsAndSigns() throws IOException {
        TestBackend.write("notes", "{\"returnCode\":0,\"returnObject\":{\"noteId\":7001,\"version\":\"1\"," + CARDS + "}}");
        writeCards("");
        TestBackend.write("cards/impression-plan/note-card", PLAN.replaceAll("\\[.*]", "[]"));
        NoteActivity note = newNote();
        ViewGroup cards = note.findViewById(R.id.note_summary_container);
        waitUntil(() -> cards.getChildCount() == 6 && texts(cards).contains("Continue current plan"));

        ((EditText) textView(cards, "Continue current plan")).setText("Increase dialysate potassium");
        fragment(note).onSlideComplete();
        waitUntil(() -> requests("notes/7001/sign") == 1);
        assertTrue(lastRequest("cards/impression-plan/note-card/7001/save").body.contains("Increase dialysate potassium"));
    }

    private static NoteActivity openNote(boolean resume, boolean revise) {
        NoteActivity.launch(caller(), patient(), dialysis(), 120, PATIENT, 7001, resume, revise, "Late entry", episode(), 1, PATIENT, "1");
        NoteActivity note = next(NoteActivity.class);
        ViewGroup cards = note.findViewById(R.id.note_summary_container);
        waitUntil(() -> cards.getChildCount() == 6 && texts(cards).contains("Continue current plan"));
        return note;
    }

    private static void choose(NoteActivity note, int button) {
        androidx.fragment.app.DialogFragment[] dialog = new androidx.fragment.app.DialogFragment[1];
        waitUntil(() -> (dialog[0] = (androidx.fragment.app.DialogFragment) note.getSupportFragmentManager()
                .findFragmentByTag(NoteFragment.class.getName())) != null && dialog[0].getView() != null);
        dialog[0].getView().findViewById(button).performClick();
    }

    @Test
    public void aResumedNoteLoadsItsCardsAndRefreshesThem() throws IOException {
        TestBackend.write("notes/7001", "{\"returnCode\":0,\"returnObject\":{\"noteId\":7001,\"version\":\"2\"," + CARDS + "}}");
        writeCards("/7001");
        NoteActivity note = openNote(true, false);
        assertEquals(1, requests("cards/review-systems/note-card/7001"));

        ViewGroup cards = note.findViewById(R.id.note_summary_container);
        textView(cards, "Refresh").performClick();
        waitUntil(() -> requests("cards/hp-note/note-card/7001/refresh") == 1
                && requests("cards/patient-histories/note-card/7001/refresh") == 1);
        assertEquals("PUT", lastRequest("cards/hp-note/note-card/7001/refresh").method);
    }

    @Test
    public void discardingANewNoteDeletesIt() throws IOException {
        TestBackend.write("notes", "{\"returnCode\":0,\"returnObject\":{\"noteId\":7001,\"version\":\"1\"," + CARDS + "}}");
        writeCards("");
        NoteActivity note = newNote();
        ViewGroup cards = note.findViewById(R.id.note_summary_container);
        waitUntil(() -> cards.getChildCount() == 6);

        note.findViewById(R.id.delete_note_btn).performClick();
        choose(note, R.id.negative_btn);
        waitUntil(() -> requests("notes/7001") == 1);
        assertEquals("DELETE", lastRequest("notes/7001").method);
        waitUntil(note::isFinishing);
    }

    @Test
    public void aRevisionStartsFromTheReasonAndCanBeDiscarded() throws IOException {
        TestBackend.write("notes/7001/revise", "{\"returnCode\":0,\"returnObject\":{\"noteId\":7002,\"version\":\"2\"," + CARDS + "}}");
        writeCards("/7002");
        NoteActivity note = openNote(false, true);
        assertTrue(lastRequest("notes/7001/revise").body.contains("Late entry"));

        note.onBackPressed();
        choose(note, R.id.negative_btn);
        waitUntil(() -> requests("notes/7002") == 1);
        assertEquals("DELETE", lastRequest("notes/7002").method);
    }

    @Test
    public void theHistoriesCardOpensItsDetails() throws IOException {
        TestBackend.write("notes", "{\"returnCode\":0,\"returnObject\":{\"noteId\":7001,\"version\":\"1\"," + CARDS + "}}");
        writeCards("");
        TestBackend.write("histories/" + PATIENT, "{\"returnCode\":0,\"returnObject\":{\"familyHistory\":"
                + "{\"familyHistoryDisease\":\"Polycystic kidney disease\",\"childhoodExperience\":\"Asthma\"}}}");
        NoteActivity note = newNote();
        ViewGroup cards = note.findViewById(R.id.note_summary_container);
        waitUntil(() -> cards.getChildCount() == 6 && texts(cards).contains("Continue current plan"));

        cards.getChildAt(4).findViewById(R.id.card_header_rl).performClick();
        NoteCardDetailsActivity histories = next(NoteCardDetailsActivity.class);
        assertEquals(histories.getString(R.string.histories_details), ((android.widget.TextView) histories.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals(View.VISIBLE, histories.findViewById(R.id.toolbar_title).getVisibility());
        waitUntil(() -> texts(histories.findViewById(android.R.id.content)).contains("Polycystic kidney disease"));
    }

    @Test
    public void failuresShowTheirMessages() throws IOException {
        TestBackend.write("notes", "{\"status\":500,\"body\":{\"returnCode\":1,\"returnMessage\":\"Notes are unavailable\"}}");
        NoteActivity failed = newNote();
        waitUntil(() -> banners(failed).contains("Notes are unavailable"));

        TestBackend.write("notes", "{\"returnCode\":0,\"returnObject\":{\"noteId\":7001,\"version\":\"1\"," + CARDS + "}}");
        TestBackend.write("notes/7001/sign", "{\"status\":500,\"body\":{\"returnCode\":1,\"returnMessage\":\"Sign failed\"}}");
        writeCards("");
        NoteActivity note = newNote();
        ViewGroup cards = note.findViewById(R.id.note_summary_container);
        waitUntil(() -> cards.getChildCount() == 6 && texts(cards).contains("Continue current plan"));
        fragment(note).onSlideComplete();
        waitUntil(() -> banners(note).contains(note.getString(R.string.sign_note_failed_message)));
        assertTrue(!note.isFinishing());
    }
}
