/*
 * Shows a patient's allergies in an expandable table, fed by an AllergiesPresenter. onAttach reads
 * the patient id from the arguments and builds the presenter. onViewCreated then binds the views,
 * builds the table adapter and asks the presenter to load data for that id. The presenter calls
 * back through the AllergiesTableView methods: showAllergyItems hands the raw list back to it,
 * showAllergyTable fills the adapter, and the loading, progress and error callbacks switch
 * visibility among the table, the empty-state layout and the progress bar. initViews must run
 * before setupTable, because setupTable reads the row-header width from the initialized table.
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import com.drarato.compass.R;
import com.drarato.compass.application.performance.PageLoadTracker;
import com.drarato.compass.network.response.patientdetail.AllergiesResponse;
import com.drarato.compass.ui.custom.tableview.CustomTableView;
import com.drarato.compass.ui.custom.tableview.adapter.ExpandableTableViewAdapter;
import com.drarato.compass.ui.custom.tableview.adapter.formatter.CornerHeaderFormatter;
import com.drarato.compass.ui.custom.tableview.adapter.formatter.Formatters;
import com.drarato.compass.ui.custom.tableview.adapter.formatter.MultiLineCellFormatter;
import com.drarato.compass.ui.custom.tableview.adapter.formatter.TableSizeSpec;
import com.drarato.compass.ui.custom.tableview.model.TableCell;
import com.drarato.compass.ui.custom.tableview.model.TextCell;
import com.drarato.compass.ui.patientdetails.contracts.AllergiesTableView;
import com.drarato.compass.ui.patientdetails.contracts.AllergiesView;
import com.drarato.compass.ui.patientdetails.diagnoses.AllergiesPresenter;
import com.drarato.compass.util.Logger;
import com.drarato.compass.util.SchedulerTransformers;
import com.drarato.compass.util.resources.ResourceProviderFactory;

import java.util.HashMap;
import java.util.List;

public class AllergiesFragment extends PatientDetailBaseFragment implements AllergiesTableView {
    /**
     * Log tag for the debug output in showAllergyItems.
     */
    private final String tag = AllergiesFragment.class.getName();
    /**
     * Set in onAttach only when the argument is non-empty; otherwise it stays null and is passed
     * as-is to getAllergiesInfo in onViewCreated, while onTimeout skips the request.
     */
    private String patientMasterId;
    private LinearLayout noRecordsLayout;
    private TextView noRecordsText;
    private CustomTableView table;
    private ExpandableTableViewAdapter tableAdapter;
    private ProgressBar progressBar;


    /**
     * Created in onAttach; only onDestroy and onTimeout check it for null, and the other callbacks
     * use it directly, so they depend on onAttach having run.
     */
    @Nullable
    private AllergiesView presenter;

    /**
     * Stores the id under "patient_master_id", the same key onAttach reads back.
     */
    @NonNull
    public static AllergiesFragment newInstance(String patientMasterId) {
        Bundle args = new Bundle();
        args.putString("patient_master_id", patientMasterId);
        AllergiesFragment fragment = new AllergiesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds a fresh adapter each time and attaches it to the table, replacing any earlier one, so
     * a call from onTimeout starts from an empty table. Column 0 takes the table_200 width and
     * column 1 takes table_125; the size spec also needs the table's row-header width.
     */
    private void setupTable() {
        HashMap<Integer, Integer> columnWidths = new HashMap<>();
        columnWidths.put(0, getContext().getResources()
                .getDimensionPixelOffset(
                        R.dimen.table_200));
        columnWidths.put(1, getContext().getResources()
                .getDimensionPixelOffset(
                        R.dimen.table_125));

        TableSizeSpec sizeSpec = new TableSizeSpec(1, 1, table.getRowHeaderWidth(), columnWidths, 0);

        ResourceProviderFactory resourceProviderFactory = new ResourceProviderFactory(getContext());

        // The corner header cell shows the allergy_category string.
        CornerHeaderFormatter cornerHeaderFormatter = new CornerHeaderFormatter(getString(R.string
                .allergy_category), "", null, resourceProviderFactory);
        Formatters formatters = new Formatters(sizeSpec, null, cornerHeaderFormatter, null, null, null
                , null, new MultiLineCellFormatter(getContext(), resourceProviderFactory, null, null, sizeSpec));
        tableAdapter = new ExpandableTableViewAdapter(getContext(), formatters);
        tableAdapter.setAlignRule(20);
        table.setAdapter(tableAdapter);
    }

    @Override
    public void showAllergyTable(@NonNull List<List<TableCell>> result, List<TextCell> columnTotals) {
        noRecordsLayout.setVisibility(View.GONE);
        table.setVisibility(View.VISIBLE);

        tableAdapter.setAllItems(presenter.getAllergyRows(), (List) columnTotals, result);
    }

    @Override
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * After the base class shows the message, this hides the progress bar and reveals the
     * empty-state layout; the table's visibility is not changed here.
     */
    @Override
    public void showErrorMessage(@NonNull String errorMessage) {
        super.showErrorMessage(errorMessage);
        hideProgress();
        noRecordsLayout.setVisibility(View.VISIBLE);


    }

    /**
     * Hides the progress bar and the table and shows the empty-state layout with the
     * no_record_found text.
     */
    @Override
    public void showLoading() {
        hideProgress();

        table.setVisibility(View.GONE);
        noRecordsLayout.setVisibility(View.VISIBLE);
        table.setVisibility(View.GONE);
        noRecordsText.setText(getString(R.string.no_record_found));


    }

    /**
     * Produces the same visibility as showLoading but leaves the empty-state text unchanged.
     */
    @Override
    public void hideLoading() {
        hideProgress();
        table.setVisibility(View.GONE);
        noRecordsLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Binds the views by id and keeps the table hidden until showAllergyTable reveals it. The
     * table and its row-header list are given elevation, and table.initialize() runs last, after
     * all of its settings.
     */
    protected void initViews(@NonNull View view) {
        noRecordsLayout = view.findViewById(R.id.no_records_layout);
        noRecordsText = view.findViewById(R.id.no_records_tv);
        table = view.findViewById(R.id.allergies_table_view);
        table.setVisibility(View.GONE);
        progressBar = view.findViewById(R.id.allergies_progress);
        ViewCompat.setElevation(table, getResources().getDimension(R.dimen.allergies_table_elevation));
        ViewCompat.setElevation(table.getRowHeaderRecyclerView(), getResources().getDimension
                (R.dimen.margin_micro));
        table.initialize();
    }


    // == Lifecycle ================================================================================

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle args = getArguments();
        // A missing or empty id leaves patientMasterId as it was.
        if (args != null && !TextUtils.isEmpty(args.getString("patient_master_id"))) {
            patientMasterId = args.getString("patient_master_id", "");
        }
        // The presenter gets this fragment as its view and a tracker labelled "allergies details";
        // the tracker is reset right after creation.
        presenter = new AllergiesPresenter(getContext(), this,
                new PageLoadTracker("allergies details"), new SchedulerTransformers());
        ((AllergiesPresenter) presenter).resetTracker();
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The layout is inflated without attaching it to the container, because the fragment
        // manager adds the returned view itself.
        super.onCreateView(inflater, container, savedInstanceState);
        // We use #onViewCreated() for setup after the view is created.
        return inflater.inflate(R.layout.fragment_allergies, container, false);
    }

    @Override
    public void onDestroy() {
        // The presenter is released before the base-class teardown runs.
        if (presenter != null) {
            presenter.release();
        }

        super.onDestroy();
    }

    @Override
    public void onViewCreated(@NonNull View view,
                              @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order matters: views first, then the table built on them, then the request whose
        // results fill that table.
        initViews(view);
        setupTable();
        presenter.getAllergiesInfo(patientMasterId);
    }

    /**
     * Leaves only the progress bar visible while the session changes. Any later result or error
     * callback hides it again through hideProgress.
     */
    @Override
    public void showProgress() {
        table.setVisibility(View.GONE);
        noRecordsLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

    }

    /**
     * Rebuilds the adapter, then repeats the request only when a presenter exists and a non-empty
     * id was received.
     */
    @Override
    public void onTimeout() {
        setupTable();
        if (presenter != null && !TextUtils.isEmpty(patientMasterId)) {
            presenter.getAllergiesInfo(patientMasterId);
        }
    }

    @Override
    public void showAllergyItems(@NonNull List<AllergiesResponse.ReturnObject> list) {
        presenter.showAllergies(list);
        Logger.debug(tag, list.toString());
    }
}
