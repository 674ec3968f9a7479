/*
 * Shows a patient's hospitalisation summaries in an expandable table. onAttach creates a
 * HospitalisationPresenter with this fragment as its view, and onViewCreated binds the views,
 * builds the table adapter and hands the patient id to the presenter. The presenter reports back
 * through the HospitalisationListView callbacks below. The empty flag links them:
 * showHospitalisations and showErrorMessage set it, and hideProgress reveals the table only when
 * it is false. Loaded summaries are also stored in the AppSession singleton, and onTimeout asks
 * again only while no table has been built.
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
import com.drarato.compass.application.AppSession;
import com.drarato.compass.application.endpoints.ApiEndpoints;
import com.drarato.compass.application.performance.PageLoadTracker;
import com.drarato.compass.network.response.hospitalisationlist.HospitalisationSummary;
import com.drarato.compass.ui.custom.tableview.CustomTableView;
import com.drarato.compass.ui.custom.tableview.adapter.ExpandableTableViewAdapter;
import com.drarato.compass.ui.custom.tableview.adapter.formatter.CornerHeaderFormatter;
import com.drarato.compass.ui.custom.tableview.adapter.formatter.Formatters;
import com.drarato.compass.ui.custom.tableview.adapter.formatter.MultiLineCellFormatter;
import com.drarato.compass.ui.custom.tableview.adapter.formatter.TableSizeSpec;
import com.drarato.compass.ui.custom.tableview.decorations.TableViewListener;
import com.drarato.compass.ui.patientdetails.contracts.HospitalisationListView;
import com.drarato.compass.ui.patientdetails.diagnoses.HospitalisationPresenter;
import com.drarato.compass.ui.patientdetails.requests.TableViewData;
import com.drarato.compass.util.AndroidUtils;
import com.drarato.compass.util.SchedulerTransformers;
import com.drarato.compass.util.resources.ResourceProviderFactory;

import java.util.HashMap;
import java.util.List;

public class HospitalizationFragment extends PatientDetailBaseFragment
    implements HospitalisationListView {

  public static final String TAG = HospitalizationFragment.class.getName();

  private @Nullable HospitalisationPresenter presenter;

  /**
   * Set in onCreateView from the arguments; it stays unset when the argument is missing or empty,
   * and then neither onViewCreated nor onTimeout passes an id to the presenter.
   */
  private @NonNull String patientMasterId;

  private CustomTableView tableView;

  private ProgressBar progressBar;
  private LinearLayout noRecordsLayout;

  private @Nullable ExpandableTableViewAdapter adapter;

  private List<HospitalisationSummary> summaries;

  /**
   * Table data from the last non-empty result; onTimeout reads null here as nothing loaded yet,
   * which also covers empty and failed results.
   */
  private TableViewData summary;

  /** True if list has no entries. */
  private boolean empty;

  /**
   * The key must match the one read in onCreateView.
   */
  @NonNull
  public static HospitalizationFragment newInstance(String patientMasterId) {
    Bundle args = new Bundle();
    args.putString("patient_master_id", patientMasterId);

    HospitalizationFragment fragment = new HospitalizationFragment();
    fragment.setArguments(args);

    return fragment;
  }

  /** Shows the default table layout. */
  private void setupTable() {
    // Column 0 gets the wider table_400 width through this override map, which TableSizeSpec
    // receives together with the table_140 size.
    HashMap<Integer, Integer> overriddenColumnWidthsMap = new HashMap<>();
    overriddenColumnWidthsMap.put(
        0, getContext().getResources().getDimensionPixelSize(R.dimen.table_400));
    TableSizeSpec sizeSpec =
        new TableSizeSpec(
            1,
            1,
            getContext().getResources().getDimensionPixelSize(R.dimen.table_140),
            overriddenColumnWidthsMap,
            0);

    final ResourceProviderFactory factory = new ResourceProviderFactory(getContext());
    CornerHeaderFormatter cornerFormat =
        new CornerHeaderFormatter(getString(R.string.admission_header), "", null, factory);
    // Only the size spec, the corner header and a multi-line cell formatter are supplied; the
    // other formatter slots are passed as null.
    adapter =
        new ExpandableTableViewAdapter(
            getContext(),
            new Formatters(
                sizeSpec,
                null,
                cornerFormat,
                null,
                null,
                null,
                null,
                new MultiLineCellFormatter(getContext(), factory, null, null, sizeSpec)));
    adapter.setAlignRule(20);
    tableView.setAdapter(adapter);
  }

  @Override
  public void hideProgress() {
    if (progressBar != null) progressBar.setVisibility(View.GONE);
    if (!empty && tableView != null) {
      tableView.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void showErrorMessage(@NonNull String errorDescription) {
    super.showErrorMessage(errorDescription);
    empty = true;
    showEmptyState();
  }

  @Override
  public void showHospitalisations(@NonNull List<HospitalisationSummary> hospitalisations) {
    // The list is stored here and in the session before it is checked, so an empty list is
    // recorded too.
    this.summaries = hospitalisations;
    AppSession.getInstance().setHospitalisations(hospitalisations);
    if (!AndroidUtils.isNullOrEmpty(hospitalisations)) {
      empty = false;
      // Table visibility is left to hideProgress.
      noRecordsLayout.setVisibility(View.GONE);

      // The presenter was created in onAttach and the adapter in setupTable, both before any
      // results can arrive.
      summary = presenter.buildHospitalisationTable(hospitalisations);

      adapter.setAllItems(
          summary.getColumnHeaderItems(), (List) summary.getRowHeaderItems(), summary.getCellValues());

    } else {
      empty = true;
      showEmptyState();
    }
  }

  /**
   * Shows the no-records layout in place of the table; the empty flag set by the callers keeps
   * hideProgress from undoing this.
   */
  private void showEmptyState() {
    noRecordsLayout.setVisibility(View.VISIBLE);
    tableView.setVisibility(View.GONE);
  }

  /**
   * initialize runs before the row header width, elevations and listener are set on the table.
   */
  protected void bindViews(@NonNull View view) {
    noRecordsLayout = view.findViewById(R.id.no_records_layout);
    progressBar = view.findViewById(R.id.hospitalization_progress);

    tableView = view.findViewById(R.id.hospitalization_table_view);
    tableView.initialize();

    // The table stays hidden until data arrives and hideProgress shows it.
    tableView.setVisibility(View.GONE);

    tableView.setRowHeaderWidth(
        getContext().getResources().getDimensionPixelSize(R.dimen.table_140));
    ViewCompat.setElevation(
        tableView, getResources().getDimension(R.dimen.labs_monthly_table_elevation));
    ViewCompat.setElevation(
        tableView.getRowHeaderRecyclerView(), getResources().getDimension(R.dimen.margin_micro));
    TableViewListener listener = new TableViewListener(tableView);
    tableView.setTableViewListener(listener);
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);

    presenter =
        new HospitalisationPresenter(
            getContext(),
            this,
            new PageLoadTracker("hospitalizations"),
            ApiEndpoints.RequestFactory.getHospitalization(),
            new SchedulerTransformers());
    presenter.resetTracker();
  }

  @Override
  @NonNull
  public View onCreateView(
      @NonNull LayoutInflater inflater,
      @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    final Bundle args = getArguments();
    // The emptiness check comes first, so an empty id leaves patientMasterId unset rather than
    // storing an empty string.
    if (args != null && !TextUtils.isEmpty(args.getString("patient_master_id"))) {
      patientMasterId = args.getString("patient_master_id", "");
    }
    View view = inflater.inflate(R.layout.fragment_hospitalization, container, false);
    return view;
  }

  @Override
  public void onDestroy() {
    // Releases the presenter when the fragment is destroyed.
    if (presenter != null) presenter.release();
    super.onDestroy();
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    bindViews(view);

    // setupTable needs tableView from bindViews, and the patient id is handed over only after the
    // adapter exists, so results always have a table to fill.
    setupTable();
    if (presenter != null && !TextUtils.isEmpty(patientMasterId))
      presenter.setPatientId(patientMasterId);
  }

  @Override
  public void showProgress() {
    if (noRecordsLayout != null) noRecordsLayout.setVisibility(View.GONE);
    if (tableView != null) tableView.setVisibility(View.GONE);
    if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
  }

  @Override
  public void onTimeout() {
    if (presenter != null && !TextUtils.isEmpty(patientMasterId) && summary == null)
      presenter.setPatientId(patientMasterId);
  }
}
