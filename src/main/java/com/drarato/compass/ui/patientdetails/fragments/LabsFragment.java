/*
 * Hosts the lab screens for one patient episode of care and switches between two child fragments
 * with a header spinner. Spinner position 1 shows MonthlyLabsDetailFragment and position 2 shows
 * LabsMonthlyFragment. Each selection goes from onItemSelected to onTimeout, which saves the
 * position on the history presenter and replaces the child. This fragment owns both presenters: it
 * creates them in onAttach, releases them in onDestroy and exposes them through getters so
 * children can share them; LabsMonthlyFragment takes the one from getPresenter.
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
import com.drarato.compass.application.endpoints.ApiEndpoints;
import com.drarato.compass.application.performance.PageLoadTracker;
import com.drarato.compass.network.response.patientlist.EpisodeOfCareFHIRId;
import com.drarato.compass.ui.patientdetails.adapters.HeaderSpinnerAdapter;
import com.drarato.compass.ui.patientdetails.diagnoses.LabHistoryPresenter;
import com.drarato.compass.ui.patientdetails.monthlylabs.MonthlyLabsDetailFragment;
import com.drarato.compass.ui.patientdetails.monthlylabs.MonthlyLabsDetailPresenter;
import com.drarato.compass.util.AnalyticsTracker;
import com.drarato.compass.util.SchedulerTransformers;
import com.drarato.compass.util.resources.TabletChecker;

import java.lang.ref.WeakReference;
import java.util.List;

public class LabsFragment extends PatientDetailBaseFragment implements AdapterView.OnItemSelectedListener {

  public static final String TAG = LabsFragment.class.getName();

  /**
   * Cached so that onCreateView inflates only once per fragment instance and later calls return
   * the same view tree.
   */
  private View rootView;
  private @Nullable String patientMasterId;

  /**
   * Read in onAttach only when the patient id argument is non-empty; showTab passes it and its
   * modality type to the children.
   */
  private EpisodeOfCareFHIRId episodeOfCare;

  // spinner menu.
  private Spinner tabSpinner;
  private HeaderSpinnerAdapter tabAdapter;
  private TextView spinnerTitle;

  /**
   * -1 means nothing selected since the view was created; onItemSelected uses this to skip
   * analytics for the first selection.
   */
  private int selectedTab;

  private LabHistoryPresenter presenter;
  private MonthlyLabsDetailPresenter historyPresenter;

  @NonNull
  public static LabsFragment newInstance(String patientMasterId, EpisodeOfCareFHIRId episodeOfCare) {
    Bundle args = new Bundle();
    args.putString("patient_master_id", patientMasterId);
    args.putParcelable("episode_of_care", episodeOfCare);
    LabsFragment fragment = new LabsFragment();
    fragment.setArguments(args);
    return fragment;
  }

  private void refreshTab() {
    showTab(selectedTab);
  }

  /**
   * The transaction runs only when canShowUi() is true; commitAllowingStateLoss lets the swap go
   * through even after the fragment's state has been saved.
   */
  private void showChildFragment(@NonNull Fragment fragment) {
    if (canShowUi()) {
      getChildFragmentManager()
          .beginTransaction()
          .replace(R.id.data_fragment_container, fragment, null)
          .commitAllowingStateLoss();
    }
  }

  /**
   * Position 1 is selected in code, and the spinner reports it to onItemSelected, which loads the
   * first child; showTab has no case for other positions, so they show nothing.
   */
  private void setupTabs() {
    List<String> titles = loadOptionTitles(R.array.labs_data_tab_titles);
    tabAdapter = new HeaderSpinnerAdapter(
        getContext(),
        R.layout.spinner_dropdown_item,
        titles);
    tabSpinner.setAdapter(tabAdapter);
    tabSpinner.setOnItemSelectedListener(this);
    tabSpinner.setSelection(1);
    tabAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
  }

  private void showTab(int position) {
    Fragment fragment;
    switch (position) {
      case 1:
        fragment = MonthlyLabsDetailFragment.newInstance(patientMasterId, episodeOfCare, episodeOfCare.getDialysisModalityTypeID());
        updateTabTitle(position);
        showChildFragment(fragment);
        break;
      case 2:
        fragment =
            LabsMonthlyFragment.newInstance(
                patientMasterId, episodeOfCare.getDialysisModalityTypeID());
        updateTabTitle(position);
        showChildFragment(fragment);
        break;
    }
  }

  private void updateTabTitle(int position) {
    if (getContext() != null) {
      // Spinner positions are one ahead of the title array: position 1 uses titles[0] and position
      // 2 uses titles[1].
      String title = getResources().getStringArray(R.array.labs_data_tab_titles)[position - 1];
      spinnerTitle.setText(title);
      tabAdapter.setHeader(title);
    }
  }

  @NonNull
  public LabHistoryPresenter getPresenter() {
    return presenter;
  }

  @NonNull
  public MonthlyLabsDetailPresenter getHistoryPresenter() {
    return historyPresenter;
  }

  protected void bindViews(@NonNull View view) {
    tabSpinner = view.findViewById(R.id.labs_spinner);
    spinnerTitle = view.findViewById(R.id.labs_history_spinner_title);
    setupTabs();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);

    final Bundle args = getArguments();
    if (args != null && !TextUtils.isEmpty(args.getString("patient_master_id"))) {
      patientMasterId = args.getString("patient_master_id");
      episodeOfCare = args.getParcelable("episode_of_care");
    }

    // Both presenters take their request sources from the same RequestFactory and use the same
    // page-load tracker label.
    ApiEndpoints.RequestFactory scheduler = ApiEndpoints.RequestFactory;
    historyPresenter =
        new MonthlyLabsDetailPresenter(
            getContext(),
            new PageLoadTracker("lab history details"),
            scheduler.getMonthlyLabResults(),
            new SchedulerTransformers(),
            new TabletChecker(new WeakReference<>(getContext())));
    presenter =
        new LabHistoryPresenter(
            getContext(),
            new PageLoadTracker("lab history details"),
            scheduler.getLabResultsByCategory(),
            new SchedulerTransformers());
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    // Posting runs the refresh on a later pass of the main thread, after this callback returns,
    // and then rebuilds the current child for the new configuration.
    tabSpinner.post(() -> refreshTab());
    super.onConfigurationChanged(newConfig);
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  @NonNull
  public View onCreateView(
      @NonNull LayoutInflater inflater,
      @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    // Because the root is reused, onViewCreated and bindViews run again on the same views each
    // time the view is recreated.
    if (rootView == null) {
      rootView = inflater.inflate(R.layout.fragment_labs, container, false);
    }
    return rootView;
  }

  @Override
  public void onDestroy() {
    if (historyPresenter != null) historyPresenter.release();
    if (presenter != null) presenter.release();
    super.onDestroy();
  }

  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    // A selection is logged only when a tab was already chosen: after a fresh view, the first
    // selection of 1 is skipped because selectedTab is -1, and a later switch from 1 to 2 logs
    // titles[1].
    String[] tabTitles = getResources().getStringArray(R.array.labs_data_tab_titles);
    // don't log the initial selection
    if (selectedTab != -1
        && selectedTab > 0
        && position > 0
        && position <= tabTitles.length) {
      AnalyticsTracker analytics = AnalyticsTracker.Companion.getInstance();
      analytics.logEvent(
          "labs", "details", "select", analytics.sanitizeName(tabTitles[position - 1]));
    }
    // Every selection, including the first, reaches onTimeout, which shows the chosen tab.
    selectedTab = position;
    onTimeout();
  }

  @Override
  public void onNothingSelected(AdapterView<?> parent) {}

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // The reset of selectedTab runs only when there is no saved state; every new view gets its
    // spinner set up.
    if (savedInstanceState == null) {
      selectedTab = -1;
    }
    bindViews(view);
  }

  @Override
  public void onTimeout() {
    if (historyPresenter != null) {
      historyPresenter.saveSelectedPosition(selectedTab);
      showTab(selectedTab);
    }
  }
}
