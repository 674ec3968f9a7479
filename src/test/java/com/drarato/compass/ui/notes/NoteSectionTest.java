package com.drarato.compass.ui.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarato.compass.R;
import com.drarato.compass.TestBackend;
import com.drarato.compass.ui.notes.activity.NoteSectionDetailsActivity;
import com.drarato.compass.ui.notes.activity.NotesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NoteSectionTest extends NotesTest {

    private static final String SECTION = "/" + PATIENT + "/" + EPISODE + "/9001/1";

    /** A comprehensive note with a visit date and a diagnoses section whose header opens the lookup. */
    private static void writeNote() throws IOException {
        TestBackend.write("document/notestructure/37/" + PATIENT + "/" + EPISODE + "/1", "{\"returnCode\":0,\"returnObject\":"
                + "{\"documentID\":9001,\"documentViewTypeID\":37,\"modalityTypeID\":1,\"sectionDetails\":[{\"children\":["
                + "{\"sectionControlTypeID\":162,\"sectionGroupID\":82,\"sectionID\":82,\"modelRowID\":\"s82\",\"sectionName\":\"Visit\",\"children\":[]},"
                + "{\"sectionControlTypeID\":162,\"sectionGroupID\":146,\"sectionID\":146,\"modelRowID\":\"s146\",\"sectionName\":\"Diagnoses\",\"children\":[]}]}]}}");
        TestBackend.write("document/notesection/37/82" + SECTION, "{\"returnCode\":0,\"returnObject\":[{\"children\":["
                + "{\"sectionControlTypeID\":162,\"sectionGroupID\":82,\"sectionID\":82,\"modelRowID\":\"s82\",\"sectionName\":\"Visit\",\"children\":["
                + "{\"sectionControlTypeID\":108,\"sectionGroupID\":82,\"sectionID\":404,\"modelRowID\":\"l404\",\"children\":[]},"
                + "{\"sectionControlTypeID\":104,\"sectionGroupID\":82,\"sectionID\":401,\"modelRowID\":\"d401\",\"sectionName\":\"Visit date\",\"children\":["
                + "{\"sectionControlTypeID\":104,\"sectionGroupID\":82,\"sectionID\":402,\"modelRowID\":\"d402\",\"value\":\"2026-12-16\",\"children\":[]}]}]}]}]}");
        TestBackend.write("document/notesection/37/146" + SECTION, "{\"returnCode\":0,\"returnObject\":[{\"children\":["
                + "{\"sectionControlTypeID\":162,\"sectionGroupID\":146,\"sectionID\":146,\"modelRowID\":\"s146\",\"sectionName\":\"Diagnoses\",\"children\":["
                + "{\"sectionControlTypeID\":248,\"sectionGroupID\":146,\"sectionID\":501,\"modelRowID\":\"l501\",\"sectionName\":\"Add Dx\",\"value\":\"111\",\"children\":[]},"
                + "{\"sectionControlTypeID\":252,\"sectionGroupID\":146,\"sectionID\":502,\"modelRowID\":\"x502\",\"value\":\"[]\",\"children\":[]}]}]}]}");
        TestBackend.write("diagnosis/provider/501/favorites", "{\"returnCode\":0,\"returnObject\":["
                + "{\"code\":\"N18.6\",\"description\":\"End stage renal disease\",\"isAssociatedToProvider\":true}]}");
    }

    /** The new note's diagnoses lookup, opened from the section's header. */
    private static NoteSectionDetailsActivity openLookup() {
        NotesActivity.start(caller(), patient(), dialysis(), 37, PATIENT, -1, false, false, "", episode(), 1, PATIENT);
        NotesActivity notes = next(NotesActivity.class);
        RecyclerView sections = notes.findViewById(R.id.notes_summary_rv);
        // the diagnoses' own answer has come: their header shows its link
        waitUntil(() -> texts(sections).contains("12/16/2026") && texts(sections).contains("Add Dx"));
        child(sections, "Diagnoses").findViewById(R.id.card_header_rl).performClick();
        NoteSectionDetailsActivity details = next(NoteSectionDetailsActivity.class);
        waitUntil(() -> details.findViewById(R.id.diagnosis_autocomplete_view) != null);
        return details;
    }

    private static void search(NoteSectionDetailsActivity details, String term) {
        AutoCompleteTextView lookup = details.findViewById(R.id.diagnosis_autocomplete_view);
        lookup.setText(term);
        lookup.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        advance(Duration.ofSeconds(1));
    }

    /** The list of the My Dx tab, once shown. */
    private static RecyclerView favourites(NoteSectionDetailsActivity details) {
        androidx.fragment.app.Fragment myDx = details.getSupportFragmentManager().getFragments().get(0)
                .getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof com.drarato.compass.ui.patientdetails.fragments.MyDxListFragment)
                .findFirst().orElse(null);
        return myDx == null || myDx.getView() == null ? null : myDx.getView().findViewById(R.id.diagnosis_rv);
    }

    @Test
    public void theDiagnosesSectionAddsCodesFromTheLookupAndMyDxList() throws IOException {
        writeNote();
        TestBackend.write("diagnosis/HLI/suggest/anem", "{\"returnCode\":0,\"returnObject\":[\"anemia\",\"anemia in ckd\"]}");
        TestBackend.write("diagnosis/HLI/search/visitdate/2026-12-16/anemia", "{\"returnCode\":0,\"returnObject\":["
                + "{\"code\":\"D63.1\",\"description\":\"Anemia in chronic kidney disease\",\"hcc\":\"HCC 48\"}]}");
        NoteSectionDetailsActivity details = openLookup();
        assertEquals(details.getString(R.string.new_dx_lookup_details),
                ((TextView) details.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals(View.VISIBLE, details.findViewById(R.id.toolbar_title).getVisibility());
        AutoCompleteTextView lookup = details.findViewById(R.id.diagnosis_autocomplete_view);
        // typing suggests terms; picking one searches it
        lookup.setText("anem");
        advance(Duration.ofSeconds(1));
        waitUntil(() -> requests("diagnosis/HLI/suggest/anem") == 1 && lookup.isPopupShowing());
        assertEquals(2, lookup.getAdapter().getCount());
        // a tap on the first suggestion, as the drop-down list reports it
        android.widget.ListView suggestions = new android.widget.ListView(details);
        suggestions.setAdapter((android.widget.ListAdapter) lookup.getAdapter());
        lookup.getOnItemClickListener().onItemClick(suggestions, null, 0, 0);
        advance(Duration.ofSeconds(1));
        RecyclerView results = details.findViewById(R.id.diagnosis_rv);
        waitUntil(() -> results.getChildCount() == 1);
        assertTrue(texts(results).contains("Anemia in chronic kidney disease"));

        results.getChildAt(0).findViewById(R.id.add_remove_favorite_diagnosis_ib).performClick();
        waitUntil(() -> requests("diagnosis/provider/501/favorites") > 0
                && "POST".equals(lastRequest("diagnosis/provider/501/favorites").method));
        assertTrue(lastRequest("diagnosis/provider/501/favorites").body.contains("D63.1"));
        results.getChildAt(0).performClick();
        waitUntil(() -> requests("document/savenote/9001") > 0
                && lastRequest("document/savenote/9001").body.contains("D63.1"));

        // the provider's favourites, "My Dx"
        com.google.android.material.tabs.TabLayout tabs = details.findViewById(R.id.tabLayout);
        tabs.getTabAt(1).select();
        waitUntil(() -> details.findViewById(R.id.tabLayout) != null && favourites(details) != null
                && texts(favourites(details)).contains("End stage renal disease"));
        assertEquals("My Dx", ((TextView) details.findViewById(R.id.my_dx_list_header_tv)).getText().toString());
        favourites(details).getChildAt(0).performClick();
        waitUntil(() -> lastRequest("document/savenote/9001").body.contains("N18.6")
                && lastRequest("document/savenote/9001").body.contains("D63.1"));
    }

    @Test
    public void aNewVisitDateRefreshesTheChiefComplaint() throws IOException {
        writeNote();
        TestBackend.write("document/refreshednotesection/37/82" + SECTION + "/2026-12-15", "{\"returnCode\":0,\"returnObject\":[{\"children\":["
                + "{\"sectionControlTypeID\":162,\"sectionGroupID\":82,\"sectionID\":82,\"modelRowID\":\"s82\",\"sectionName\":\"Visit\",\"children\":["
                + "{\"sectionControlTypeID\":108,\"sectionGroupID\":82,\"sectionID\":404,\"modelRowID\":\"l404\",\"children\":[]},"
                + "{\"sectionControlTypeID\":104,\"sectionGroupID\":82,\"sectionID\":401,\"modelRowID\":\"d401\",\"children\":["
                + "{\"sectionControlTypeID\":104,\"sectionGroupID\":82,\"sectionID\":402,\"modelRowID\":\"d402\",\"value\":\"2026-12-15\",\"children\":[]}]},"
                + "{\"sectionControlTypeID\":4,\"sectionGroupID\":82,\"sectionID\":403,\"modelRowID\":\"t403\",\"value\":\"Complaint of 12/15\",\"children\":[]}]}]}]}");
        TestBackend.write("document/refreshednotesection/37/85" + SECTION + "/2026-12-15", "{\"returnCode\":0,\"returnObject\":[]}");
        NotesActivity.start(caller(), patient(), dialysis(), 37, PATIENT, -1, false, false, "", episode(), 1, PATIENT);
        NotesActivity notes = next(NotesActivity.class);
        RecyclerView sections = notes.findViewById(R.id.notes_summary_rv);
        waitUntil(() -> texts(sections).contains("12/16/2026"));

        android.view.View visitDate = (android.view.View) textView(sections, "12/16/2026").getParent();
        assertTrue(visitDate.isEnabled());
        visitDate.performClick();
        androidx.fragment.app.DialogFragment[] picker = new androidx.fragment.app.DialogFragment[1];
        waitUntil(() -> (picker[0] = (androidx.fragment.app.DialogFragment) notes.getSupportFragmentManager()
                .findFragmentByTag("datepickerdialog")) != null && picker[0].getDialog() != null);
        android.app.DatePickerDialog dialog = (android.app.DatePickerDialog) picker[0].getDialog();
        dialog.updateDate(2026, 11, 15);
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();

        waitUntil(() -> texts(sections).contains("Complaint of 12/15"));
        assertTrue(texts(sections).contains("12/15/2026"));
    }

    @Test
    public void aTcmNoteLoadsItsHospitalizationAndOpensTheTcmDiagnoses() throws IOException {
        String tcm = "/" + PATIENT + "/" + EPISODE + "/9001/1";
        TestBackend.write("document/notestructure/102/" + PATIENT + "/" + EPISODE + "/1", "{\"returnCode\":0,\"returnObject\":"
                + "{\"documentID\":9001,\"documentViewTypeID\":102,\"modalityTypeID\":1,\"sectionDetails\":[{\"children\":["
                + "{\"sectionControlTypeID\":162,\"sectionGroupID\":133,\"sectionID\":133,\"modelRowID\":\"s133\",\"sectionName\":\"Hospitalization\",\"children\":[]},"
                + "{\"sectionControlTypeID\":162,\"sectionGroupID\":134,\"sectionID\":134,\"modelRowID\":\"s134\",\"sectionName\":\"Discharge diagnoses\",\"children\":[]}]}]}}");
        // the hospitalization the note was started for, H-55
        TestBackend.write("document/notesection/102/133" + tcm + "/H-55", section(133, "Hospitalization", 601, "Admitted for fluid overload"));
        TestBackend.write("document/notesection/102/134" + tcm, "{\"returnCode\":0,\"returnObject\":[{\"children\":["
                + "{\"sectionControlTypeID\":162,\"sectionGroupID\":134,\"sectionID\":134,\"modelRowID\":\"s134\",\"sectionName\":\"Discharge diagnoses\",\"children\":["
                + "{\"sectionControlTypeID\":248,\"sectionGroupID\":134,\"sectionID\":701,\"modelRowID\":\"l701\",\"sectionName\":\"Add Dx\",\"value\":\"111\",\"children\":[]},"
                + "{\"sectionControlTypeID\":252,\"sectionGroupID\":134,\"sectionID\":702,\"modelRowID\":\"x702\",\"value\":\"[]\",\"children\":[]}]}]}]}");
        TestBackend.write("diagnosis/provider/501/favorites", "{\"returnCode\":0,\"returnObject\":[]}");
        NotesActivity.start(caller(), patient(), dialysis(), 102, PATIENT, -1, false, false, "", episode(), 1, "H-55");
        NotesActivity notes = next(NotesActivity.class);
        RecyclerView sections = notes.findViewById(R.id.notes_summary_rv);
        waitUntil(() -> texts(sections).contains("Admitted for fluid overload") && texts(sections).contains("Add Dx"));

        child(sections, "Discharge diagnoses").findViewById(R.id.card_header_rl).performClick();
        NoteSectionDetailsActivity details = next(NoteSectionDetailsActivity.class);
        com.google.android.material.tabs.TabLayout tabs = details.findViewById(R.id.tabLayout);
        waitUntil(() -> tabs.getTabCount() == 3);
        // it opens on the lookup, beside the patient's problems
        assertEquals(details.getString(R.string.new_dx_lookup_tab), tabs.getTabAt(tabs.getSelectedTabPosition()).getText().toString());
        assertEquals(details.getString(R.string.problems_tab), tabs.getTabAt(0).getText().toString());
    }

    @Test
    public void anEmptyOrFailedLookupShowsNoDiagnoses() throws IOException {
        writeNote();
        TestBackend.write("diagnosis/HLI/search/visitdate/2026-12-16/xyz", "{\"returnCode\":0,\"returnObject\":[]}");
        TestBackend.write("diagnosis/HLI/search/visitdate/2026-12-16/anemia",
                "{\"status\":500,\"body\":{\"returnCode\":1,\"returnMessage\":\"Diagnosis search is unavailable\"}}");
        NoteSectionDetailsActivity details = openLookup();

        search(details, "xyz");
        waitUntil(() -> requests("diagnosis/HLI/search/visitdate/2026-12-16/xyz") == 1
                && details.findViewById(R.id.no_diagnoses_layout).getVisibility() == android.view.View.VISIBLE);
        search(details, "anemia");
        waitUntil(() -> banners(details).contains("Diagnosis search is unavailable"));
        assertEquals(android.view.View.VISIBLE, details.findViewById(R.id.no_diagnoses_layout).getVisibility());
    }
}
