/*
 * Shows a patient's clinical notes in a vertical list, using the presenter the parent
 * NotesFragment returns from getDraftNotesPresenter. In onAttach it takes that presenter, binds
 * itself as its view and resets its tracker. In onViewCreated it redraws the presenter's cached
 * notes or requests them by patient id. Both showClinicalNotes and showErrorMessage end in
 * setEmptyState, which hides the progress bar and picks between list and placeholder.
 */
package com.drarato.compass.ui.patientdetails.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarato.compass.R;
import com.drarato.compass.network.response.patientdetail.ClinicalNotesResponse;
import com.drarato.compass.ui.BaseFragment;
import com.drarato.compass.ui.patientdetails.adapters.ClinicalNotesAdapter;
import com.drarato.compass.ui.patientdetails.contracts.ClinicalNotesView;
import com.drarato.compass.ui.patientdetails.diagnoses.ClinicalNotesPresenter;

import java.util.List;

public class ClinicalNotesFragment extends BaseFragment implements ClinicalNotesView {
	public static final String TAG = ClinicalNotesFragment.class.getSimpleName();
	private       RecyclerView         recyclerView;
	private       LinearLayout         noRecordsLayout;
	private       ProgressBar          progressBar;
	private       int                  orientation;
	@Nullable
	private       ClinicalNotesAdapter adapter;
	@Nullable
	private       ClinicalNotesPresenter presenter;
	@Nullable
	private       String                  patientMasterId;

	@NonNull
	public static ClinicalNotesFragment newInstance(String patientMasterId) {
		Bundle args = new Bundle();
		args.putString("patient_master_id", patientMasterId);
		ClinicalNotesFragment fragment = new ClinicalNotesFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Hiding the progress bar first means any final result, whether notes, empty or error, ends
	 * the loading state.
	 */
	private void setEmptyState(boolean empty) {
		hideProgress();
		noRecordsLayout.setVisibility(empty ? View.VISIBLE : View.GONE);
		recyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
	}

	@Override
	public void hideProgress() {
		progressBar.setVisibility(View.GONE);
	}

	/**
	 * Unlike BasicNotesFragment, there is no canShowUi check, and the parent must be a
	 * NotesFragment or the cast throws.
	 */
	@Override
	public void showErrorMessage(@NonNull String message) {
		((NotesFragment) getParentFragment()).showErrorMessage(message);
		setEmptyState(true);
	}

	protected void bindViews(@NonNull View view) {
		recyclerView = view.findViewById(R.id.rv_clinical_notes);
		noRecordsLayout = view.findViewById(R.id.no_records_layout);
		progressBar = view.findViewById(R.id.progressbar);
		// Sets a LinearLayoutManager here, and the adapter is always created, so later adapter
		// calls have one.
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		adapter = new ClinicalNotesAdapter(getContext());
		recyclerView.setAdapter(adapter);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// patientMasterId stays null when the argument is missing or empty, and that null is what
		// requestClinicalNotes would receive.
		if (getArguments() != null && !TextUtils.isEmpty(getArguments().getString("patient_master_id"))) {
			patientMasterId = getArguments().getString("patient_master_id");
		}
		// Shared with the parent, so notes fetched earlier survive this fragment's view being
		// recreated.
		presenter = ((NotesFragment) getParentFragment()).getDraftNotesPresenter();
		presenter.setView(this);
		presenter.resetTracker();
	}

	@Override
	public void onConfigurationChanged(@NonNull Configuration newConfig) {
		int newOrientation = newConfig.orientation;
		if (newOrientation != orientation) {
			orientation = newOrientation;
		}
		if (recyclerView != null) recyclerView.stopScroll();
		super.onConfigurationChanged(newConfig);
	}

	@NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.clinical_notes_fragment, container, false);
    }

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		orientation = getActivity().getResources().getConfiguration().orientation;
		bindViews(view);
		// A null cache triggers a request, and a non-null one is redrawn at once.
		if (presenter.getNotes() == null) presenter.requestClinicalNotes(patientMasterId);
		else {
			showClinicalNotes(presenter.getNotes());
		}
	}

	@Override
	public void showClinicalNotes(@NonNull List<ClinicalNotesResponse.ReturnObject> notes) {
		// notes must not be null: isEmpty is called on it directly. An empty list shows the
		// placeholder.
		if (notes.isEmpty()) {
			setEmptyState(true);
		} else {
			setEmptyState(false);
			adapter.setNotes(notes);
		}
	}
}
