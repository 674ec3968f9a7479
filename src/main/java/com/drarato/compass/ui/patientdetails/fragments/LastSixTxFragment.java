/*
 * Shows a patient's recent treatment history in an expandable table, using the
 * TreatmentHistoryPresenter owned by the parent TreatmentsFragment. After the views are bound and
 * the table adapter is built, history for the LastSixTx range is requested only when the episode's
 * modality passes isInCentreHemodialysis. Otherwise the coming-soon layout is shown.
 * showTreatmentHistory passes non-empty rows and the treatment_row_headers strings to
 * loadTreatmentHistoryAsync. showTreatmentTable then loads the returned column headers, rows and
 * cells into the adapter. onTimeout repeats the request when a patient id is known.
 */
package com.drarato.compass.ui.patientdetails.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import com.drarato.compass.R;
import com.drarato.compass.application.featureflags.FeatureFlagHelper;
import com.drarato.compass.network.response.patientlist.EpisodeOfCareFHIRId;
import com.drarato.compass.network.response.treatmenthistory.TreatmentHistoryResponse;
import com.drarato.compass.ui.BaseFragment;
import com.drarato.compass.ui.custom.tableview.CustomTableView;
import com.drarato.compass.ui.custom.tableview.adapter.ExpandableTableViewAdapter;
import com.drarato.compass.ui.custom.tableview.adapter.formatter.Formatters;
import com.drarato.compass.ui.custom.tableview.adapter.formatter.MultiLineCellFormatter;
import com.drarato.compass.ui.custom.tableview.adapter.formatter.TableSizeSpec;
import com.drarato.compass.ui.custom.tableview.decorations.TableViewListener;
import com.drarato.compass.ui.custom.tableview.model.TextCell;
import com.drarato.compass.ui.patientdetails.contracts.TreatmentHistoryView;
import com.drarato.compass.ui.patientdetails.diagnoses.TreatmentHistoryPresenter;
import com.drarato.compass.ui.patientdetails.requests.TableViewData;
import com.drarato.compass.ui.patientdetails.requests.TreatmentHistoryRange;
import com.drarato.compass.util.AndroidUtils;
import com.drarato.compass.util.Logger;
import com.drarato.compass.util.resources.ResourceProviderFactory;

import java.util.HashMap;
import java.util.List;

public class LastSixTxFragment extends BaseFragment implements TreatmentHistoryView {
	private LinearLayout              noRecordsLayout;
	private LinearLayout              comingSoonLayout;
	private CustomTableView           tableView;
	@NonNull
	private String                    patientMasterId;
	@NonNull
	private TreatmentHistoryPresenter presenter;
	@Nullable
	private ExpandableTableViewAdapter         adapter;
	private ProgressBar               progressBar;

	@Nullable
	private EpisodeOfCareFHIRId episodeOfCare;

	@NonNull
	public static LastSixTxFragment newInstance(String patientMasterId, EpisodeOfCareFHIRId item) {
		Bundle args = new Bundle();
		args.putString("patient_master_id", patientMasterId);
		args.putParcelable("episode_of_care", item);
		LastSixTxFragment fragment = new LastSixTxFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Needs tableView, so it runs after bindViews. The same sizeSpec goes into Formatters and the
	 * MultiLineCellFormatter. Every other formatter slot is null.
	 */
	private void setupTableAdapter() {
		HashMap<Integer,Integer>  hashMap     = new HashMap<>();
		TableSizeSpec             sizeSpec    = new TableSizeSpec(1, 1, tableView.getRowHeaderWidth(), hashMap, 0);
		Formatters                formatters  = new Formatters(sizeSpec, null, null, null, null, null, null, new MultiLineCellFormatter(getContext(), new ResourceProviderFactory(getContext()), null, null, sizeSpec));
		adapter = new ExpandableTableViewAdapter(getContext(),formatters);
		tableView.setAdapter(adapter);
	}

    @Override
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
	public void showErrorMessage(@Nullable String message) {
    	// A null message is logged as an empty string, but the parent still receives the original,
    	// possibly null, value.
    	String notNullMsg = "";
    	if(message != null) notNullMsg = message;

		Logger.info(LastSixTxFragment.class.getName(), notNullMsg);
		((TreatmentsFragment) getParentFragment()).showErrorMessage(message);
		tableView.setVisibility(View.GONE);
		// Despite its name, hideLoading shows the no-records placeholder. The table ends up hidden
		// and the placeholder visible.
		hideLoading();
	}

	@Override
	public void showTreatmentHistory(@NonNull TreatmentHistoryResponse response) {
		// A null or empty return object goes to the placeholder. Otherwise the table is shown and
		// the rows are handed to the presenter for formatting.
		if (!AndroidUtils.isNullOrEmpty(response.getReturnObject())) {
			tableView.setVisibility(View.VISIBLE);
			presenter.loadTreatmentHistoryAsync(response.getReturnObject(), getResources().getStringArray(R.array.treatment_row_headers));
		}else{
			hideLoading();
		}
	}

	@Override
	public void hideLoading() {
		tableView.setVisibility(View.GONE);
		noRecordsLayout.setVisibility(View.VISIBLE);
	}

	protected void bindViews(@NonNull View view) {
		noRecordsLayout = view.findViewById(R.id.no_records_layout);
		// The placeholder starts hidden until a result or an error decides what to show.
		noRecordsLayout.setVisibility(View.GONE);
		comingSoonLayout = view.findViewById(R.id.coming_soon_layout);
		tableView = view.findViewById(R.id.last_six_tx_table_view);
		progressBar = view.findViewById(R.id.progressbar);
		ViewCompat.setElevation(tableView, getResources().getDimension(R.dimen.labs_monthly_table_elevation));
		ViewCompat.setElevation(tableView.getRowHeaderRecyclerView(), getResources().getDimension(R.dimen.margin_micro));
		// Elevations are set before initialize, and the listener is attached after it.
		tableView.initialize();
		tableView.setTableViewListener(new TableViewListener(tableView));
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Both the patient id and the episode must be present. Otherwise episodeOfCare stays null,
		// and onViewCreated needs it for the modality check.
		if (getArguments() != null && !TextUtils.isEmpty(getArguments().getString("patient_master_id")) && getArguments().getParcelable("episode_of_care") != null) {
			patientMasterId = getArguments().getString("patient_master_id", "");
			episodeOfCare = getArguments().getParcelable("episode_of_care");
		}

		// The parent must be a TreatmentsFragment. Binding this instance as the view routes the
		// presenter's callbacks here.
		presenter = ((TreatmentsFragment) getParentFragment()).getPresenter();
		presenter.setView(this);
		presenter.resetTracker();
	}

	@NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
	    super.onCreateView(inflater, container, savedInstanceState);
	    return inflater.inflate(R.layout.fragment_last_six_tx, container, false);
    }

	/**
	 * Order matters: bindViews, then setupTableAdapter, then the request or cached response. If
	 * the modality fails the FeatureFlagHelper check, only the coming-soon layout is shown and
	 * nothing is requested.
	 */
	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		bindViews(view);
		setupTableAdapter();
		if(FeatureFlagHelper.isInCentreHemodialysis(episodeOfCare.getDialysisModalityTypeID())) {
			if (presenter.getTreatmentHistoryResponse() == null)
				presenter.requestTreatmentHistory(patientMasterId, TreatmentHistoryRange.LastSixTx.getValue());
			else {
				showTreatmentHistory(presenter.getTreatmentHistoryResponse());
			}
		}else{
			comingSoonLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void showTreatmentTable(@NonNull TableViewData data, List<TextCell> treatmentsRowItems) {
		// The raw cast lets the TextCell list be passed as the adapter's row-header list. This
		// relies on adapter having been built in setupTableAdapter.
		adapter.setAllItems(data.getColumnHeaderItems(),(List) treatmentsRowItems,data.getCellValues());
	}

	@Override
	public void showProgress() {
		progressBar.setVisibility(View.VISIBLE);
		tableView.setVisibility(View.GONE);
		noRecordsLayout.setVisibility(View.GONE);
	}

	@Override
	public void onTimeout() {
		// The request is repeated only when a presenter exists and a non-empty patient id was read
		// from the arguments.
		if(presenter != null && !TextUtils.isEmpty(patientMasterId)){
			presenter.requestTreatmentHistory(patientMasterId, TreatmentHistoryRange.LastSixTx.getValue());
		}
	}
}
