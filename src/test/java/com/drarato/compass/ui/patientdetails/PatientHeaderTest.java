package com.drarato.compass.ui.patientdetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarato.compass.R;
import com.drarato.compass.TestBackend;
import com.drarato.compass.application.AppSession;
import com.drarato.compass.ui.home.activity.HomeActivity;
import com.drarato.compass.ui.notes.activity.NotesActivity;
import com.drarato.compass.ui.patientdetails.dialogs.MoreNotesBottomSheet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

/**
 * The patient header: name, demographics, modality, photo, care alerts, more details, and the
 * note buttons the available notes allow.
 */
@RunWith(RobolectricTestRunner.class)
public class PatientHeaderTest extends PatientDetailsTest {

    /** Opens the patient once the location's notes permission (4) is in. */
    private static PatientDetailsActivity openWithNotesPermission() {
        HomeActivity home = home();
        waitUntil(() -> AppSession.getInstance().getLocationPermissions() != null
                && AppSession.getInstance().getLocationPermissions().contains(4));
        return openFromList(home);
    }

    @Test
    public void headerShowsThePatientAndTheirCareAlerts() {
        PatientDetailsActivity details = openPatient();
        ViewGroup alerts = details.findViewById(R.id.header_alert_ll);
        waitUntil(() -> alerts.getChildCount() == 1);
        // shown, not only filled
        waitUntil(() -> alerts.isShown() && alerts.getHeight() > 0);

        assertEquals("Lopez, Maria", ((TextView) details.findViewById(R.id.patient_name_tv)).getText().toString());
        assertTrue(((TextView) details.findViewById(R.id.patient_date_and_sex_tv)).getText().toString().endsWith(" F - HD"));
        assertTrue(((ImageView) details.findViewById(R.id.patient_iv)).getDrawable() != null);
        assertEquals("Fall risk", ((TextView) alerts.getChildAt(0).findViewById(R.id.care_alert_tv)).getText().toString());

        // dismissed, then brought back by the care alert button
        alerts.getChildAt(0).findViewById(R.id.cancel_iv).performClick();
        assertEquals(0, alerts.getChildCount());
        View restore = details.findViewById(R.id.patient_details_care_alert_btn);
        assertEquals(View.VISIBLE, restore.getVisibility());
        restore.performClick();
        assertEquals(1, alerts.getChildCount());

        TextView more = details.findViewById(R.id.more_details_tv);
        more.performClick();
        assertEquals(details.getString(R.string.less_label), more.getText().toString());
        assertEquals(View.VISIBLE, details.findViewById(R.id.additional_details_exp_layout).getVisibility());
    }

    @Test
    public void availableNotesPickTheNoteButtonsAndTheMoreSheet() throws IOException {
        TestBackend.write("usersetting/locations/501", "{\"returnCode\":0,\"returnObject\":[{\"id\":77,\"clinicID\":\"RIV-01\","
                + "\"locationName\":\"Riverside Dialysis\",\"isSelected\":true,\"permissions\":[4]}]}");
        TestBackend.write("notes/patient/1001/available-notes/episodeofcare/2001/modality/1", "{\"returnCode\":0,\"returnObject\":{\"notes\":["
                + "{\"action\":1,\"documentViewTypeId\":37,\"modalityTypeId\":1},"
                + "{\"action\":1,\"documentViewTypeId\":40,\"modalityTypeId\":1},"
                + "{\"action\":1,\"documentViewTypeId\":102,\"modalityTypeId\":1}]}}");
        PatientDetailsActivity details = openWithNotesPermission();
        View buttons = details.findViewById(R.id.note_buttons_layout);
        Button comp = details.findViewById(R.id.comp_note_btn);
        waitUntil(() -> buttons.getVisibility() == View.VISIBLE && comp.getText().length() > 0);

        assertEquals(details.getString(R.string.create_comp_note), comp.getText().toString());
        assertEquals(View.VISIBLE, details.findViewById(R.id.basic_note_btn).getVisibility());

        details.findViewById(R.id.more_btn).performClick();
        MoreNotesBottomSheet[] sheet = new MoreNotesBottomSheet[1];
        waitUntil(() -> (sheet[0] = (MoreNotesBottomSheet) details.getSupportFragmentManager()
                .findFragmentByTag(MoreNotesBottomSheet.class.getCanonicalName())) != null && sheet[0].getView() != null);
        RecyclerView list = sheet[0].getView().findViewById(R.id.more_notes_list_rv);
        waitUntil(() -> list.getChildCount() == 1);
        assertEquals(details.getString(R.string.create_tcm_note),
                ((TextView) list.getChildAt(0).findViewById(R.id.note_type_tv)).getText().toString());
        sheet[0].dismiss();

        // the comprehensive note opens in the notes screen
        comp.performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NotesActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(37, opened.getIntExtra("selected_note", 0));
    }

    @Test
    public void aNoteInProgressShowsItsResumeButton() throws IOException {
        TestBackend.write("usersetting/locations/501", "{\"returnCode\":0,\"returnObject\":[{\"id\":77,\"clinicID\":\"RIV-01\","
                + "\"locationName\":\"Riverside Dialysis\",\"isSelected\":true,\"permissions\":[4]}]}");
        TestBackend.write("notes/patient/1001/available-notes/episodeofcare/2001/modality/1", "{\"returnCode\":0,\"returnObject\":{\"notes\":["
                + "{\"action\":2,\"documentViewTypeId\":37,\"modalityTypeId\":1,\"noteId\":77},"
                + "{\"action\":1,\"documentViewTypeId\":40,\"modalityTypeId\":1}]}}");
        PatientDetailsActivity details = openWithNotesPermission();
        Button resume = details.findViewById(R.id.resume_note_btn);
        waitUntil(() -> details.findViewById(R.id.resume_note_button_layout).getVisibility() == View.VISIBLE
                && resume.getText().length() > 0);
        assertEquals(details.getString(R.string.resume_comp_note), resume.getText().toString());
        assertEquals(View.GONE, details.findViewById(R.id.note_buttons_layout).getVisibility());

        resume.performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NotesActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(77L, opened.getLongExtra("resume_document_id", 0));
        assertEquals(Boolean.TRUE, opened.getSerializableExtra("is_resume"));
    }
}
