/*
 * Shows the monthly lab results for a patient and modality as an expandable table inside
 * LabsFragment. It owns no presenter: onAttach borrows LabsFragment's LabHistoryPresenter,
 * registers itself as that presenter's StatusView and resets its tracker. When the view is created
 * it requests lab history for category 3, unless the shared presenter already holds a response; in
 * that case it fills the table at once. showEmptyState is the call that fills the table and
 * hideEmptyState the one that shows the no-records layout, and the noRecords flag ties both to
 * hideProgress.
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
import com.drarato.compass.ui.BaseFragment;
import com.drarato.compass.ui.custom.tableview.CustomTableView;
import com.drarato.compass.ui.custom.tableview.adapter.ExpandableTableViewAdapter;
import com.drarato.compass.ui.custom.tableview.adapter.formatter.CornerHeaderFormatter;
import com.drarato.compass.ui.custom.tableview.adapter.formatter.Formatters;
import com.drarato.compass.ui.custom.tableview.adapter.formatter.MultiLineCellFormatter;
import com.drarato.compass.ui.custom.tableview.adapter.formatter.TableSizeSpec;
import com.drarato.compass.ui.custom.tableview.decorations.TableViewListener;
import com.drarato.compass.ui.patientdetails.contracts.StatusView;
import com.drarato.compass.ui.patientdetails.diagnoses.LabHistoryPresenter;
import com.drarato.compass.ui.patientdetails.requests.TableViewData;
import com.drarato.compass.util.resources.ResourceProviderFactory;

import java.util.HashMap;
import java.util.List;

public class LabsMonthlyFragment extends BaseFragment implements StatusView {

  /**
   * Owned and released by the parent LabsFragment, so it outlives this child when tabs are
   * switched.
   */
  private @NonNull LabHistoryPresenter presenter;
  /**
   * Read from the arguments only when the patient id is non-empty; Bundle.getInt gives 0 when the
   * key is absent.
   */
  private int modalityTypeId;
  private CustomTableView tableView;

  private TableViewData data;
  private @NonNull String patientMasterId;
  private @Nullable ExpandableTableViewAdapter adapter;
  private LinearLayout noRecordsLayout;

  private ProgressBar progressBar;
  /**
   * Passed to requestLabHistory as the string "3" for the category.
   */
  private final int monthlyTabId = 3;
  // True if the no records layout is displayed.
  private boolean noRecords = false;

  @NonNull
  public static LabsMonthlyFragment newInstance(String patientMasterId, int modalityTypeId) {
    Bundle args = new Bundle();
    args.putString("patient_master_id", patientMasterId);
    args.putInt("modality_type_id", modalityTypeId);
    LabsMonthlyFragment fragment = new LabsMonthlyFragment();
    fragment.setArguments(args);

    return fragment;
  }

  /** Shows the default table layout. */
  private void setupTable() {
    // An empty override map leaves every column at its default width; the row header width is read
    // from the view, so bindViews must run first.
    HashMap<Integer, Integer> overriddenColumnWidthsMap = new HashMap();
    final ResourceProviderFactory factory = new ResourceProviderFactory(getContext());
    TableSizeSpec sizeSpec =
        new TableSizeSpec(1, 1, tableView.getRowHeaderWidth(), overriddenColumnWidthsMap, 0);
    CornerHeaderFormatter cornerFormat =
        new CornerHeaderFormatter(getString(R.string.labs_category), "", null, factory);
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
    progressBar.setVisibility(View.GONE);
    if (!noRecords) {
      tableView.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void showErrorMessage(@NonNull String errorDescription) {
    ((LabsFragment) getParentFragment()).showErrorMessage(errorDescription);
    hideEmptyState();
  }

  @Override
  public void showEmptyState() {
    // showEmptyState fills the table from the presenter's stored response. hideProgress runs
    // first to hide the progress bar.
    hideProgress();

    // Builds the table from the response stored on the presenter; the result is also kept in the
    // data field and the table is marked as loaded.
    TableViewData data = presenter.buildLabTable();
    adapter.setAllItems(
        data.getColumnHeaderItems(), (List) data.getRowHeaderItems(), data.getCellValues());
    this.data = data;
    tableView.setLoaded(true);
  }

  @Override
  public void hideEmptyState() {
    tableView.setVisibility(View.GONE);
    noRecordsLayout.setVisibility(View.VISIBLE);
    // Once set, this stays set until a session change, so hideProgress keeps the table hidden.
    noRecords = true;
  }

  /**
   * The progress bar is shown from the start and the table stays hidden until a result arrives.
   */
  protected void bindViews(@NonNull View view) {
    tableView = view.findViewById(R.id.expanded_container_table_view);
    noRecordsLayout = view.findViewById(R.id.no_records_layout);
    tableView.initialize();
    tableView.setVisibility(View.GONE);
    progressBar = view.findViewById(R.id.progressbar);
    progressBar.setVisibility(View.VISIBLE);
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

    final Bundle args = getArguments();
    if (args != null && !TextUtils.isEmpty(args.getString("patient_master_id"))) {
      patientMasterId = args.getString("patient_master_id", "");
      modalityTypeId = args.getInt("modality_type_id");
    }

    // The cast requires LabsFragment as the parent; the parent creates this presenter in its own
    // onAttach, which runs before any child is attached.
    presenter = ((LabsFragment) getParentFragment()).getPresenter();
    presenter.setView(this);
    presenter.resetTracker();
  }

  @Override
  @NonNull
  public View onCreateView(
      @NonNull LayoutInflater inflater,
      @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    View view = inflater.inflate(R.layout.fragment_labs_monthly, container, false);
    return view;
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    bindViews(view);

    setupTable();

    // A response kept by the shared presenter, for example when this tab is shown again, is reused
    // instead of being requested again.
    if (presenter.getLabHistoryResponse() == null)
      presenter.requestLabHistory(patientMasterId, String.valueOf(monthlyTabId), modalityTypeId);
    else showEmptyState();
  }

  @Override
  public void showProgress() {
    noRecordsLayout.setVisibility(View.GONE);
    progressBar.setVisibility(View.VISIBLE);
    tableView.setVisibility(View.GONE);
    noRecords = false;
  }
}
