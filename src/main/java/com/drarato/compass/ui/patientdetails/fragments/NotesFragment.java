/*
 * Shows a header spinner that switches a child container between two note views for one patient.
 * `onAttach` copies the arguments written by `newInstance` and builds two presenters, which are
 * exposed to the package and released in `onDestroy`. `onCreateView` binds the views and selects
 * spinner position 1. The spinner's selection callback then reaches `handleOptionSelected`, which
 * puts the matching child fragment in the container. `scheduleRefresh` posts a delayed reset of
 * the basic child's adapter selection until one reset succeeds, and `onTimeout` replays the
 * current selection.
 */
package com.drarato.compass.ui.patientdetails.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.drarato.compass.R;
import com.drarato.compass.application.endpoints.ApiEndpoints;
import com.drarato.compass.application.performance.PageLoadTracker;
import com.drarato.compass.network.response.patientdetail.DialysisScheduleReturnObject;
import com.drarato.compass.network.response.patientlist.EpisodeOfCareFHIRId;
import com.drarato.compass.network.response.patientlist.ListItem;
import com.drarato.compass.ui.patientdetails.adapters.HeaderSpinnerAdapter;
import com.drarato.compass.ui.patientdetails.diagnoses.ClinicalNotesPresenter;
import com.drarato.compass.ui.patientdetails.diagnoses.SignedNotesSummaryPresenter;
import com.drarato.compass.util.AnalyticsTracker;
import com.drarato.compass.util.SchedulerTransformers;
import com.drarato.compass.util.UiUtils;

import java.util.List;

/**
 * Shows Notes Options at the top.
 */
public class NotesFragment extends PatientDetailBaseFragment implements AdapterView.OnItemSelectedListener {

    private TextView notesSpinnerTitle;

    private Spinner notesSpinner;

    @Nullable
    private HeaderSpinnerAdapter optionsAdapter;

    /**
     * Spinner position of the last selection. It is reset to -1 in `onCreateView` so the spinner's
     * initial callback is not logged as a user choice, and `onTimeout` replays it.
     */
    private int selectedPosition;

    @Nullable
    private String patientMasterId;

    @Nullable
    private ListItem patientItem;

    @Nullable
    private EpisodeOfCareFHIRId episodeOfCare;

    @Nullable
    private DialysisScheduleReturnObject dialysisInfo;

    private int modalityTypeId;

    @Nullable
    private SignedNotesSummaryPresenter notesPresenter;

    @Nullable
    private ClinicalNotesPresenter draftNotesPresenter;

    /**
     * Starts true and is cleared only after a reset reaches a `BasicNotesFragment`, so later
     * `scheduleRefresh` calls stop posting work.
     */
    private boolean needsRefresh = true;

    /**
     * The `canShowUi` guard for this path is the one inside `showFragment`.
     */
    private void showSecondOptionFragment(int position) {
        ClinicalNotesFragment fragment = ClinicalNotesFragment.newInstance(patientMasterId);
        updateSelectedTitle(position);
        showFragment(fragment, ClinicalNotesFragment.TAG);
    }

    private void showFirstOptionFragment(int position) {
        BasicNotesFragment fragment = BasicNotesFragment.newInstance(patientMasterId, patientItem,
                episodeOfCare, dialysisInfo, modalityTypeId);
        updateSelectedTitle(position);
        if (canShowUi()) {
            showFragment(fragment, BasicNotesFragment.TAG);
        }
    }

    /**
     * Runs 600 ms after `scheduleRefresh`, when the fragment may already be detached, hence the
     * `isAdded` check. If no child carries the basic tag (for example, the clinical option is
     * showing), `needsRefresh` stays true and the next schedule tries again.
     */
    private void refreshChildFragment() {
        if (!isAdded()) {
            return;
        }
        BasicNotesFragment fragment = (BasicNotesFragment) getChildFragmentManager()
                .findFragmentByTag(BasicNotesFragment.TAG);
        if (fragment != null) {
            fragment.resetAdapterSelection();
            needsRefresh = false;
        }
    }

    /**
     * The keys written here must match the ones read back in `onAttach`; `onAttach` reads nothing
     * unless the patient id is non-empty.
     */
    @NonNull
    public static NotesFragment newInstance(String patientMasterId, ListItem patientObject,
                                            EpisodeOfCareFHIRId fhirId, DialysisScheduleReturnObject dialysisSchedule, int modalityTypeId) {
        Bundle set = new Bundle();
        set.putString("patient_master_id", patientMasterId);
        set.putParcelable("patient_object", patientObject);
        set.putParcelable("episode_of_care", fhirId);
        set.putParcelable("dialysis_info", dialysisSchedule);
        set.putInt("modality_type_id", modalityTypeId);
        NotesFragment fragment = new NotesFragment();
        fragment.setArguments(set);
        return fragment;

    }

    /**
     * Uses replace, so the previous option's child is removed. The tag lets `refreshChildFragment`
     * find the basic child later.
     */
    private void showFragment(@NonNull Fragment fragment, String tag) {
        if (canShowUi()) {
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.notes_fragment_container, fragment, tag)
                    .commit();
        }
    }

    /**
     * `loadOptionTitles` repeats the first title at index 0 as a header row. For titles [A, B] the
     * spinner holds [A, A, B], so position 1 is the first real option. The listener is set before
     * `setSelection(1)` so that the selection reaches `onItemSelected` and loads the first
     * option's child.
     */
    private void setupSpinner() {
        List<String> options = loadOptionTitles(R.array.notes_option_titles);
        optionsAdapter = new HeaderSpinnerAdapter(getContext(),
                R.layout.spinner_dropdown_item, options);
        notesSpinner.setAdapter(optionsAdapter);
        notesSpinner.setOnItemSelectedListener(this);
        notesSpinner.setSelection(1);
        optionsAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    /**
     * Applies only on tablets. Landscape gets equal left and right padding from the dimension
     * resource, and portrait is reset to zero. A null view, which `getView()` returns once the
     * view is gone, is skipped.
     */
    private void updatePadding(@NonNull Configuration newConfig, @Nullable View view) {
        if (UiUtils.isTablet(getContext()) && view != null) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                int padding = (int) getResources().getDimension(R.dimen.padding_notes_view);
                view.setPadding(padding, 0, padding, 0);
            } else {
                view.setPadding(0, 0, 0, 0);
            }
        }
    }

    /**
     * Only positions 1 and 2 act. The header row at 0 and the -1 "no selection" value fall
     * through, so `onTimeout` before any selection does nothing.
     */
    private void handleOptionSelected(int position) {
        switch (position) {
            case 1:
                showFirstOptionFragment(position);
                break;
            case 2:
                showSecondOptionFragment(position);
                break;
        }
    }

    /**
     * Spinner positions are one ahead of the raw title array because of the header row, so
     * position 2 reads titles[1]. The position must be at least 1. Setting the adapter header
     * keeps the collapsed spinner showing the chosen title.
     */
    private void updateSelectedTitle(int position) {
        String[] titles = getResources().getStringArray(R.array.notes_option_titles);
        String title = titles[position - 1];
        notesSpinnerTitle.setText(String.format("%s", title));
        optionsAdapter.setHeader(title);
        logEvent("details", "notes", "dropdown", titles[position - 1]);
    }

    @Override
    public void scheduleRefresh() {
        super.scheduleRefresh();
        // A `Handler` created without arguments posts to the calling thread's looper, so
        // `refreshChildFragment` later runs on that same thread.
        if (needsRefresh) {
            Handler handler = new Handler();
            handler.postDelayed(this::refreshChildFragment, 600);
        }
    }

    /**
     * Returns null until `onAttach` has run.
     */
    @Nullable
    ClinicalNotesPresenter getDraftNotesPresenter() {
        return draftNotesPresenter;
    }

    @Nullable
    SignedNotesSummaryPresenter getNotesPresenter() {
        return notesPresenter;
    }

    protected void bindViews(@NonNull View rootView) {
        notesSpinner = rootView.findViewById(R.id.notes_spinner);
        notesSpinnerTitle = rootView.findViewById(R.id.notes_spinner_title);
        // Padding is applied for the configuration at creation time; later rotations go through
        // `onConfigurationChanged`.
        updatePadding(getResources().getConfiguration(), rootView);
        setupSpinner();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle arguments = getArguments();
        // Without a non-empty patient id, every argument is skipped: the id and parcelables stay
        // null and `modalityTypeId` stays 0, which is what the child fragments then receive.
        if (arguments != null && !TextUtils.isEmpty(arguments.getString("patient_master_id"))) {
            patientMasterId = arguments.getString("patient_master_id");
            patientItem = arguments.getParcelable("patient_object");
            episodeOfCare = arguments.getParcelable("episode_of_care");
            dialysisInfo = arguments.getParcelable("dialysis_info");
            modalityTypeId = arguments.getInt("modality_type_id");
        }
        // New presenters are built on every attach, and both are released in `onDestroy`.
        notesPresenter = new SignedNotesSummaryPresenter(getContext(), new PageLoadTracker("basic note"),
                ApiEndpoints.RequestFactory.getCompassNotes(), new SchedulerTransformers());
        draftNotesPresenter = new ClinicalNotesPresenter(getContext(),
                new PageLoadTracker("basic note"), ApiEndpoints.RequestFactory.getClinicalNote(),
                new SchedulerTransformers());
        draftNotesPresenter.resetTracker();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updatePadding(newConfig, getView());
    }

    @Override
    @NonNull
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_notes, container, false);
        selectedPosition = -1;
        bindViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        if (notesPresenter != null) {
            notesPresenter.release();
        }
        if (draftNotesPresenter != null) {
            draftNotesPresenter.release();
        }
        super.onDestroy();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Analytics are logged only after a first selection exists and only for positions 1
        // through the analytics array length, indexed by position - 1. With two analytics titles,
        // position 2 logs the second title and position 0 logs nothing.
        String[] analyticsTitles = getResources().getStringArray(R.array.notes_option_analytics_titles);
        if (selectedPosition != -1 && position > 0 && position <= analyticsTitles.length) {
            AnalyticsTracker tracker = AnalyticsTracker.Companion.getInstance();
            tracker.logEvent("notes", "details", "select", tracker.sanitizeName(analyticsTitles[position - 1]));
        }
        handleOptionSelected(position);
        selectedPosition = position;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Re-runs the current option, which creates a new child fragment and replaces the old one.
     */
    @Override
    public void onTimeout() {
        handleOptionSelected(selectedPosition);
    }
}
