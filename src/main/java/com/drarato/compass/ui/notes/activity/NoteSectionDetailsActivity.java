/*
 * Hosts one detail fragment for a note section, chosen from the section type passed in the intent,
 * and keeps a custom toolbar title in step with what is shown. launch packs the parameters into
 * extras but hands the presenter and diagnosis store over through static fields, which onCreate
 * reads when it builds the diagnosis fragments. currentFragment tracks the visible fragment so
 * that connection changes reach it through onTimeout. When a section container calls onNoteAction,
 * a medication fragment is pushed on top of it, and onBackPressed pops it and restores the
 * caller's title.
 */
package com.drarato.compass.ui.notes.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentManager;

import com.drarato.compass.R;
import com.drarato.compass.application.FeatureFlags;
import com.drarato.compass.application.featureflags.FeatureFlag;
import com.drarato.compass.network.response.patientlist.EpisodeOfCareFHIRId;
import com.drarato.compass.ui.BaseActivity;
import com.drarato.compass.ui.BaseFragment;
import com.drarato.compass.ui.note.presenter.NotePresenter;
import com.drarato.compass.ui.notes.view.NoteActionListener;
import com.drarato.compass.ui.patientdetails.fragments.AdditionalDiagnosesFragment;
import com.drarato.compass.ui.patientdetails.fragments.DiagnosisCategoriesFragment;
import com.drarato.compass.ui.patientdetails.fragments.DiagnosisFragment;
import com.drarato.compass.ui.patientdetails.fragments.HospitalizationFragment;
import com.drarato.compass.ui.patientdetails.fragments.LabsFragment;
import com.drarato.compass.ui.patientdetails.fragments.MedicationDetailsFragment;
import com.drarato.compass.ui.patientdetails.fragments.TcmDiagnosisFragment;
import com.drarato.compass.ui.patientdetails.model.AddedDiagnosesStore;
import com.drarato.compass.ui.patientdetails.requests.ElementType;
import com.drarato.compass.ui.prescription.accessdetails.SectionContainerFragment;

public class NoteSectionDetailsActivity extends BaseActivity implements NoteActionListener {
    private final String className = NoteSectionDetailsActivity.class.getName();

    /**
     * This default is overwritten in onCreate by the "section_control_type" extra whenever the
     * intent is non-null.
     */
    @NonNull
    private ElementType sectionControlType = ElementType.HomeMedicationLink;

    private String patientMasterId;

    private String extraToolbarTitle;
    private String documentTypeId;
    @Nullable
    private EpisodeOfCareFHIRId episodeOfCare;
    private int modalityTypeId;
    private int selectedNote;
    /**
     * Both static fields are assigned by launch just before the activity starts and are read in
     * onCreate only for AddDxLink. Every instance shares them, so a later launch replaces the
     * values.
     */
    private static NotePresenter noteDataSource;
    private static AddedDiagnosesStore noteSectionModel;

    private Toolbar toolbar;
    private TextView toolbarTitle;
    private BaseFragment currentFragment;

    @Override
    public boolean isUnauthorizedHandlingEnabled() {
        return true;
    }

    /**
     * After the base class handles the change, the fragment currently shown is told through
     * onTimeout.
     */
    @Override
    public void onConnected(boolean isConnected) {
        super.onConnected(isConnected);
        if (currentFragment != null) {
            currentFragment.onTimeout();
        }
    }

    /**
     * When exactly one back-stack entry remains, popping it returns to the first screen, so the
     * title is reset to the caller-supplied title (or "" if it is empty). With entries left, back
     * pops one of them. With none left, the base back finishes the activity. For example, a
     * medication screen pushed from the header view gives count 1: back restores the title and
     * pops, and the next back finishes.
     */
    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() == 1) {
            toolbarTitle.setText(TextUtils.isEmpty(extraToolbarTitle) ? "" : extraToolbarTitle);
        }
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // SCREEN_ORIENTATION_USER follows the user's own rotation preference.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        setContentView(R.layout.activity_toolbar_container);
        // The toolbar must be set up before the extras are read, because toolbarTitle is written
        // right after them.
        setupToolbar();
        BaseFragment fragment;

        if (getIntent() != null) {
            sectionControlType = (ElementType) getIntent().getSerializableExtra("section_control_type");
            patientMasterId = getIntent().getStringExtra("patient_master_id");
            extraToolbarTitle = getIntent().getStringExtra("extra_toolbar_title");
            documentTypeId = getIntent().getStringExtra("document_type_id");
            episodeOfCare = getIntent().getParcelableExtra("episode_of_care");
            // A missing modality type or selected note reads as -1.
            modalityTypeId = getIntent().getIntExtra("modality_type_id", -1);
            selectedNote = getIntent().getIntExtra("selected_note", -1);
            // The caller's title is shown first. Each case below then replaces it with a
            // section-specific title, and element types not listed keep it and add no fragment.
            toolbarTitle.setText(extraToolbarTitle == null ? "" : extraToolbarTitle);

            switch (sectionControlType) {
                case LabsTabLink:
                    fragment = LabsFragment.newInstance(patientMasterId, episodeOfCare);
                    replaceFragmentSimple(currentFragment = fragment, LabsFragment.TAG);
                    toolbarTitle.setText(R.string.labs_details);
                    break;
                case MedicationViewLink:
                case HomeMedicationLink:
                    // Home and medication-view links use medication type 2 and treatment links use
                    // 1, which is the same mapping that onNoteAction passes to showMedications.
                    fragment = MedicationDetailsFragment.newInstance(patientMasterId, 2, episodeOfCare.getEpisodeOfCareID());
                    replaceFragmentSimple(currentFragment = fragment, MedicationDetailsFragment.canonicalName);
                    toolbarTitle.setText(R.string.medications_details);
                    break;
                case TreatmentMedicationLink:
                    fragment = MedicationDetailsFragment.newInstance(patientMasterId, 1, episodeOfCare.getEpisodeOfCareID());
                    replaceFragmentSimple(currentFragment = fragment, MedicationDetailsFragment.canonicalName);
                    toolbarTitle.setText(R.string.medications_details);
                    break;
                case AddDxLink:
                    // Only a selected note of 102 uses the TCM diagnosis fragment. Every other
                    // value, including the -1 default, uses AdditionalDiagnosesFragment. Both
                    // receive the statically passed presenter and store.
                    if (selectedNote == 102) {
                        fragment = TcmDiagnosisFragment.newInstance(patientMasterId, episodeOfCare.getEpisodeOfCareID(),
                                noteDataSource, noteSectionModel);
                        replaceFragmentSimple(currentFragment = fragment, TcmDiagnosisFragment.Companion.getTag());
                    } else {
                        fragment = AdditionalDiagnosesFragment.newInstance(noteDataSource, noteSectionModel);
                        replaceFragmentSimple(currentFragment = fragment, AdditionalDiagnosesFragment.Companion.getTag());
                    }
                    toolbarTitle.setText(R.string.new_dx_lookup_details);
                    break;
                case DiagnosesLink: {
                    // The EDIT_PROBLEM_LIST feature flag decides whether diagnoses open as
                    // categories or as the plain diagnosis list.
                    if (FeatureFlags.isFeatureEnabled(FeatureFlag.EDIT_PROBLEM_LIST.getKey())) {
                        fragment = DiagnosisCategoriesFragment.newInstance(patientMasterId, episodeOfCare.getEpisodeOfCareID());
                        replaceFragmentSimple(currentFragment = fragment, DiagnosisCategoriesFragment.Companion.getTag());
                    } else {
                        fragment = DiagnosisFragment.newInstance(patientMasterId, episodeOfCare.getEpisodeOfCareID());
                        replaceFragmentSimple(currentFragment = fragment, DiagnosisFragment.Companion.getTag());
                    }
                    toolbarTitle.setText(R.string.diagnoses_details);
                    break;
                }
                case HospitalizationLink: {
                    fragment = HospitalizationFragment.newInstance(patientMasterId);
                    replaceFragmentSimple(currentFragment = fragment, HospitalizationFragment.TAG);
                    toolbarTitle.setText(R.string.hospitalizations_details);
                    break;
                }
                case HeaderView:
                    fragment = SectionContainerFragment.newInstance(documentTypeId, patientMasterId, episodeOfCare, modalityTypeId);
                    ((SectionContainerFragment) fragment).setListener(this);
                    replaceFragmentSimple(currentFragment = fragment, SectionContainerFragment.TAG);
                    // For the header view, the title comes from the document type rather than from
                    // a fixed string.
                    setTitleForDocumentType();
                    break;
            }
        }
    }

    private void setTitleForDocumentType() {
        String title = "";
        // Each known document type id maps to its own title string. Any id not listed falls
        // through with title "" and blanks the toolbar title. For example, "98" gives
        // access_details.
        switch (documentTypeId) {
            case "101":
                title = getString(R.string.bmm_details);
                break;
            case "98":
                title = getString(R.string.access_details);
                break;
            case "103":
                title = getString(R.string.nutrition_details);
                break;
            case "104":
                title = getString(R.string.fluid_details);
                break;
            case "105":
                title = getString(R.string.treatment_details);
                break;
            case "111":
                title = getString(R.string.new_dx_lookup_details);
                break;
            case "106":
                title = getString(R.string.anemia_details);
                break;
            case "100":
                title = getString(R.string.dialysis_rx_details);
                break;
            case "99":
                title = getString(R.string.adequacy_details);
                break;
        }
        toolbarTitle.setText(title);
    }

    /**
     * The toolbar's own title is blanked because the text lives in the separate toolbar_title
     * view. Enabling up makes taps on the close icon arrive as android.R.id.home.
     */
    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.ic_close);
        ViewCompat.setElevation(toolbar, getResources().getDimension(R.dimen.default_elevation));
        setSupportActionBar(toolbar);
        //noinspection ConstantConditions
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * CLEAR_TOP with SINGLE_TOP clears any activities above an existing instance and, if that
     * instance is on top, delivers the intent to it instead of creating a new one.
     */
    public static void launch(@NonNull Activity activity,
                              ElementType sectionControlType,
                              String patientMasterId,
                              String toolbarTitle,
                              String documentTypeId,
                              EpisodeOfCareFHIRId episodeOfCareFHIRId,
                              int selectedModalityTypeId,
                              int selectedNote,
                              NotePresenter noteDataSource,
                              AddedDiagnosesStore noteSectionModel) {
        Intent intent = new Intent(activity, NoteSectionDetailsActivity.class);
        intent.putExtra("section_control_type", sectionControlType);
        intent.putExtra("patient_master_id", patientMasterId);
        intent.putExtra("extra_toolbar_title", toolbarTitle);
        intent.putExtra("document_type_id", documentTypeId);
        intent.putExtra("episode_of_care", episodeOfCareFHIRId);
        intent.putExtra("modality_type_id", selectedModalityTypeId);
        intent.putExtra("selected_note", selectedNote);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // These fields are assigned before startActivityForResult so that onCreate finds them
        // already set.
        NoteSectionDetailsActivity.noteDataSource = noteDataSource;
        NoteSectionDetailsActivity.noteSectionModel = noteSectionModel;
        // Request code 515 identifies this launch to the caller's result handling.
        activity.startActivityForResult(intent, 515);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The close/up icon acts like the back button, so a pushed medication screen is popped
        // before the activity is finished.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onNoteAction(@NonNull ElementType actionType, String header, int sectionGroupId, String value) {
        switch (actionType) {
            case HomeMedicationLink: {
                showMedications(2);
                break;
            }
            case TreatmentMedicationLink: {
                showMedications(1);
                break;
            }
        }
    }

    /**
     * The medication fragment is added with a back stack entry on top of the current screen, and
     * it becomes currentFragment so that connection changes reach it. The title switches to the
     * generic medications string.
     */
    private void showMedications(int medicationType) {
        BaseFragment fragment;
        toolbarTitle.setText(getString(R.string.medications));
        fragment = MedicationDetailsFragment.newInstance(patientMasterId, medicationType, episodeOfCare.getEpisodeOfCareID());
        addFragmentWithBackStack(currentFragment = fragment, MedicationDetailsFragment.canonicalName, true);
    }
}
