/*
 * Shows only the no-records placeholder for a patient's treatments. It inflates the same layout as
 * LastSixTxFragment and looks up a table view, but nothing in it loads or fills data. Errors are
 * passed to the parent TreatmentsFragment and then to the base handling.
 */
package com.drarato.compass.ui.patientdetails.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drarato.compass.R;
import com.drarato.compass.ui.BaseFragment;
import com.drarato.compass.ui.custom.tableview.CustomTableView;

public class ExpandedLastSixTxFragment extends BaseFragment {
	private LinearLayout     noRecordsLayout;
	private CustomTableView  tableView;
	@NonNull
	private String           patientMasterId;

	@NonNull
	public static ExpandedLastSixTxFragment newInstance(String patientMasterId) {
		Bundle args = new Bundle();
		args.putString("patient_master_id", patientMasterId);
		ExpandedLastSixTxFragment fragment = new ExpandedLastSixTxFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void showErrorMessage(@NonNull String message) {
		((TreatmentsFragment) getParentFragment()).showErrorMessage(message);
		super.showErrorMessage(message);
	}

	protected void bindViews(@NonNull View view) {
		noRecordsLayout = view.findViewById(R.id.no_records_layout);
		tableView = view.findViewById(R.id.expanded_container_table_view);
		// The placeholder is made visible as soon as the views are bound.
		noRecordsLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (getArguments() != null && !TextUtils.isEmpty(getArguments().getString("patient_master_id"))) {
			// The empty-string default cannot apply here, because the check above already requires
			// a non-empty value.
			patientMasterId = getArguments().getString("patient_master_id", "");
		}

	}

	@NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
	    super.onCreateView(inflater, container, savedInstanceState);
	    return inflater.inflate(R.layout.fragment_last_six_tx, container, false);
    }

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		bindViews(view);
	}
}
