/*
 * Hosts a NoteSummaryFragment for writing, resuming or revising a patient note. start packs the
 * patient, schedule, note type, resume/revision details and FHIR identifiers into extras and
 * launches with request code 200. onCreate reads those extras back, sets the toolbar title from
 * the note type and resume flag, and adds the fragment. The fragment field is then used by
 * onConnected and onBackPressed, and onActivityResult passes any result code of 515 up to this
 * activity's caller.
 */
package com.drarato.compass.ui.notes.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import com.drarato.compass.R;
import com.drarato.compass.network.response.patientdetail.DialysisScheduleReturnObject;
import com.drarato.compass.network.response.patientlist.EpisodeOfCareFHIRId;
import com.drarato.compass.network.response.patientlist.ListItem;
import com.drarato.compass.ui.BaseFragment;
import com.drarato.compass.ui.BaseToolbarActivity;
import com.drarato.compass.ui.note.dialog.NoteSummaryFragment;

/**
 * Notes management.
 */
public class NotesActivity extends BaseToolbarActivity {
    /**
     * Set once in onCreate to the NoteSummaryFragment. It is null if the activity started without
     * an intent.
     */
    private BaseFragment fragment;

    /**
     * A fragment that implements this gets the first chance at a back press in onBackPressed.
     */
    public interface BackHandler {
        /**
         * @return use true to indicate that the back leading to Activity is handled
         * or false to reach the activity's {@code onBackPressed()}
         */
        boolean handleBack();
    }

    @Override
    public boolean isUnauthorizedHandlingEnabled() {
        return true;
    }

    /**
     * A null isResume or isRevision is stored as a null extra, and getBooleanExtra in onCreate
     * reads it back as false.
     */
    private static Intent buildIntent(@NonNull Activity activity,
                                      @NonNull ListItem listItem,
                                      DialysisScheduleReturnObject dialysisScheduleReturnObject,
                                      int selectedNote, String patientDetailsObject, long pendingRevisionOrResumeId,
                                      Boolean isResume, Boolean isRevision, String resumeReason, EpisodeOfCareFHIRId episodeOfCareFHIRId, int modalityTypeId, String fhirResourceId) {
        Intent intent = new Intent(activity, NotesActivity.class);
        intent.putExtra("patient_object", listItem);
        intent.putExtra("dialysis_info", dialysisScheduleReturnObject);
        intent.putExtra("selected_note", selectedNote);
        intent.putExtra("is_resume", isResume);
        intent.putExtra("is_revised", isRevision);
        intent.putExtra("reason", resumeReason);
        intent.putExtra("resume_document_id", pendingRevisionOrResumeId);
        // The patient id is stored under "patient_master_id" and read in onCreate as
        // masterPatientId.
        intent.putExtra("patient_master_id", patientDetailsObject);
        intent.putExtra("episode_of_care", episodeOfCareFHIRId);
        intent.putExtra("modality_type_id", modalityTypeId);
        intent.putExtra("fhir_resource_id", fhirResourceId);
        return intent;
    }

    /**
     * Note type 37 selects the comp_note titles and any other value selects the basic_note titles.
     * isResume picks the resume variant of each. For example, (37, true) shows
     * resume_comp_note_header and (0, false) shows basic_note.
     */
    private void configureHeader(int selectedNote, boolean isResume) {
        if (selectedNote == 37) {
            setToolbarTitle(isResume ? getString(R.string.resume_comp_note_header) : getString(R.string.comp_note));
        } else {
            setToolbarTitle(isResume ? getString(R.string.resume_basic_note_header) : getString(R.string.basic_note));
        }
        setHomeAsUpEnabled(true);
        ViewCompat.setElevation(getToolbar(), getResources().getDimension(R.dimen.appbar_no_elevation));
    }

    public static void start(@NonNull Activity activity,
                              @NonNull ListItem listItem,
                              DialysisScheduleReturnObject dialysisScheduleReturnObject,
                              int selectedNote, String patientDetailsObject, long pendingRevisionOrResumeId,
                              Boolean isResume, Boolean isRevision, String resumeReason, EpisodeOfCareFHIRId episodeOfCareFHIRId, int modalityTypeId, String fhirResourceId) {
        // Request code 200 lets the caller recognise results coming from this screen.
        activity.startActivityForResult(buildIntent(activity, listItem, dialysisScheduleReturnObject, selectedNote,
                patientDetailsObject, pendingRevisionOrResumeId, isResume, isRevision, resumeReason, episodeOfCareFHIRId, modalityTypeId, fhirResourceId), 200);
    }


    @Override
    public void onConnected(boolean isConnected) {
        super.onConnected(isConnected);
        if (fragment != null) {
            fragment.onTimeout();
        }
    }

    /**
     * Only the result code is checked, whatever the request. A 515 result is forwarded unchanged
     * to this activity's caller and the screen closes, so a chain of screens unwinds together.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 515){
            setResult(resultCode,data);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The base back runs only when the fragment is not a BackHandler or its handleBack returns
        // false.
        if (!(fragment instanceof BackHandler && ((BackHandler) fragment).handleBack())) {
            super.onBackPressed();
        }
        ((NoteSummaryFragment)fragment).resetPendingNote();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);

        // The support action bar is hidden when one is present.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        Intent intent = getIntent();

        if (intent != null) {
            // A missing note type defaults to 0, which gets the basic note titles. A missing
            // resume document id defaults to -1.
            final int selectedNote = intent.getIntExtra("selected_note", 0);
            final boolean isResume = intent.getBooleanExtra("is_resume", false);
            final boolean isRevised = intent.getBooleanExtra("is_revised", false);
            final String masterPatientId = intent.getStringExtra("patient_master_id");
            final EpisodeOfCareFHIRId episodeOfCareFHIRId = intent.getParcelableExtra("episode_of_care");
            final ListItem listItem = intent.getParcelableExtra("patient_object");
            final DialysisScheduleReturnObject dialysisInfo = intent.getParcelableExtra("dialysis_info");
            final long resumeId = intent.getLongExtra("resume_document_id", -1);
            final String resumeReason = intent.getStringExtra("reason");
            final int selectedModalityTypeId = intent.getIntExtra("modality_type_id", -1);
            final String fhirResourceId = intent.getStringExtra("fhir_resource_id");
            configureHeader(selectedNote, isResume);
            fragment = NoteSummaryFragment.newInstance(listItem, dialysisInfo, masterPatientId, selectedNote, resumeId,
                    isResume, isRevised, resumeReason, episodeOfCareFHIRId, selectedModalityTypeId, fhirResourceId);
            // The summary fragment becomes the screen's content and the target for connection
            // changes and back presses.
            addFragmentWithBackStack(fragment, NoteSummaryFragment.TAG, false);
        }
    }
}
