/*
 * Hosts the treatment-history screen: a spinner picks which child fragment is placed in
 * data_fragment_container. Position 1 shows LastSixTxFragment with the patient id and episode of
 * care, and position 2 shows ExpandedLastSixTxFragment with the patient id only. onAttach reads
 * the arguments and creates the presenter, and onViewCreated binds the spinner and title and opens
 * tab 1. Each spinner selection stores the position in AppSession and swaps the child fragment.
 * firstLoad stays true until the first selection, so a configuration change reopens tab 1 only
 * before the user has picked anything.
 */
package com.drarato.compass.ui.patientdetails.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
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
import com.drarato.compass.application.AppSession;
import com.drarato.compass.application.endpoints.ApiEndpoints;
import com.drarato.compass.application.performance.PageLoadTracker;
import com.drarato.compass.network.response.patientlist.EpisodeOfCareFHIRId;
import com.drarato.compass.ui.RequestPresenter;
import com.drarato.compass.ui.patientdetails.adapters.HeaderSpinnerAdapter;
import com.drarato.compass.ui.patientdetails.diagnoses.TreatmentHistoryPresenter;
import com.drarato.compass.ui.patientdetails.requests.TreatmentHistoryRange;
import com.drarato.compass.util.Logger;
import com.drarato.compass.util.SchedulerTransformers;

public class TreatmentsFragment extends PatientDetailBaseFragment implements AdapterView
        .OnItemSelectedListener {
    private Spinner tabSpinner;
    private TextView tabTitle;
    /**
     * Cleared by onItemSelected; loadInitialTab reopens tab 1 only while it is still true.
     */
    private boolean firstLoad = true;
    @Nullable
    private HeaderSpinnerAdapter tabAdapter;

    /**
     * Marked NonNull but assigned only in onAttach, so it is null before the fragment is attached.
     */
    @NonNull
    private TreatmentHistoryPresenter presenter;

    /**
     * Stays null unless both the id and the episode of care are present in the arguments.
     */
    @Nullable
    private String patientMasterId;

    /**
     * The root view is inflated once and returned again by later onCreateView calls.
     */
    private View contentView;
    @Nullable
    private EpisodeOfCareFHIRId episodeOfCare;

    private void loadInitialTab() {
        if (firstLoad) {
            showTab(1);
        }

    }

    @NonNull
    public static TreatmentsFragment newInstance(String patientMasterId, EpisodeOfCareFHIRId episodeOfCare) {
        Bundle args = new Bundle();
        args.putString("patient_master_id", patientMasterId);
        args.putParcelable("episode_of_care", episodeOfCare);
        TreatmentsFragment fragment = new TreatmentsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Replaces the current child without a tag, and only while canShowUi() is true.
     * commitAllowingStateLoss lets the commit go through even after state has been saved, although
     * such a change may then be lost on restore.
     */
    private void showFragment(@NonNull Fragment fragment) {
        if (canShowUi()) {
            getChildFragmentManager().beginTransaction().replace(R.id.data_fragment_container,
                    fragment, null).commitAllowingStateLoss();
        }
    }

    /**
     * Tab titles come from treatment_data_tab_titles. setSelection(1) picks the second entry, and
     * when the spinner reports it, onItemSelected calls showTab(1).
     */
    private void setupSpinner() {

        tabAdapter = new HeaderSpinnerAdapter(getContext(), R.layout.spinner_dropdown_item,
                loadOptionTitles(R.array.treatment_data_tab_titles));

        tabAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);


        tabSpinner.setAdapter(tabAdapter);
        tabSpinner.setOnItemSelectedListener(this);
        tabSpinner.setSelection(1);

    }

    /**
     * tabId is the spinner position. Positions 1 and 2 map to child fragments, while any other
     * value, including 0, changes neither the child nor the title.
     */
    private void showTab(int tabId) {

        switch (tabId) {
            case 1:
                LastSixTxFragment lastSixTxFragment = LastSixTxFragment.newInstance(patientMasterId, episodeOfCare);
                updateTabTitle(tabId);
                showFragment(lastSixTxFragment);
                break;
            case 2:
                ExpandedLastSixTxFragment expandedLastSixTxFragment =
                        ExpandedLastSixTxFragment.newInstance(patientMasterId);
                updateTabTitle(tabId);
                showFragment(expandedLastSixTxFragment);
                break;
            default:
                break;
        }
    }

    /**
     * The position maps to a title index by subtracting one, so position 2 reads element 1 of
     * treatment_data_tab_titles. Nothing happens while the fragment has no context. The title text
     * and the adapter's header are updated together.
     */
    private void updateTabTitle(int pos) {
        if (getContext() != null) {
            String title = getResources().getStringArray(R.array
                    .treatment_data_tab_titles)[pos - 1];

            tabTitle.setText(String.format("%s", title));
            tabAdapter.setHeader(title);
        }
    }


    @Override
    public void showErrorMessage(@NonNull String errorMessage) {
        super.showErrorMessage(errorMessage);
    }

    @NonNull
    public TreatmentHistoryPresenter getPresenter() {
        return presenter;
    }

    /**
     * Opens tab 1 directly, without waiting for the spinner's callback.
     */
    protected void initViews(@NonNull View view) {
        tabSpinner = view.findViewById(R.id.spinner);
        tabTitle = view.findViewById(R.id.treatment_spinner_title);
        setupSpinner();
        showTab(1);
    }


    // == Lifecycle ================================================================================

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Bundle args = getArguments();
        // Both arguments are required; if either is missing, neither field is assigned.
        if (args != null && !TextUtils.isEmpty(args.getString("patient_master_id")) && args.getParcelable("episode_of_care") != null) {
            patientMasterId = args.getString("patient_master_id");
            episodeOfCare = args.getParcelable("episode_of_care");
        }

        // The presenter is built with a "treatments details" tracker and the treatment-result
        // request factory from ApiEndpoints, and its tracker is reset right away.
        presenter = new TreatmentHistoryPresenter(getContext(),new
                PageLoadTracker("treatments details"),
                ApiEndpoints.RequestFactory.getTreatmentResult(), new SchedulerTransformers());
        presenter.resetTracker();
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        // Posting defers loadInitialTab to a later turn of the UI thread's queue, after this
        // callback has returned.
        tabSpinner.post(this::loadInitialTab);
        super.onConfigurationChanged(newConfig);
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // We use #onViewCreated() for setup after the view is created.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_treatment_history, container, false);
        }
        return contentView;
    }

    @Override
    public void onDestroy() {
        // Released through its RequestPresenter type before the base-class teardown runs.
        RequestPresenter p = presenter;
        if (p != null) {
            p.release();
        }
        super.onDestroy();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        Logger.info(TreatmentHistoryRange.class.getName(), "onItemSelected called with pos: " + position);
        firstLoad = false;
        AppSession.getInstance().setSelectedTab(position);
        showTab(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // no-op.
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(@NonNull View view,
                              @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // On first creation, initViews also opens tab 1. On restore, only the views and spinner
        // are rebuilt, and no tab is shown directly here.
        if (savedInstanceState == null) {
            initViews(view);
        } else {
            tabSpinner = view.findViewById(R.id.spinner);
            tabTitle = view.findViewById(R.id.treatment_spinner_title);
            setupSpinner();
        }
    }

    @Override
    public void onTimeout() {
    }
}
