/*
 * Binds fragment_treatments_details: a RelativeLayout root containing a no-records layout and
 * text, a progress bar, a scroll view with a container, and two CustomTableView instances for
 * exams and vitals. Either inflate or a caller holding the view reaches bind, which resolves seven
 * children by ID in a fixed order and fails fast on the first absent one. The returned object
 * holds references only; showing or hiding the progress bar, no-records layout or tables is left
 * to callers.
 */
package com.drarato.compass.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.drarato.compass.R;
import com.drarato.compass.ui.custom.tableview.CustomTableView;

public final class TreatmentsDetailsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout root;

  @NonNull
  public final LinearLayout noRecordsLayout;

  @NonNull
  public final TextView noRecordsTv;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * Field names drop the treatment_ prefix of their IDs, treatment_exams_table_view and
   * treatment_vitals_table_view.
   */
  @NonNull
  public final CustomTableView examsTableView;

  @NonNull
  public final CustomTableView vitalsTableView;

  @NonNull
  public final LinearLayout treatmentsDetailsContainer;

  /**
   * Matches the ID treatments_details_scrollView, the one mixed-case ID among this layout's
   * lookups.
   */
  @NonNull
  public final ScrollView treatmentsDetailsScrollView;

  private TreatmentsDetailsBinding(@NonNull RelativeLayout root,
      @NonNull LinearLayout noRecordsLayout, @NonNull TextView noRecordsTv,
      @NonNull ProgressBar progressBar, @NonNull CustomTableView examsTableView,
      @NonNull CustomTableView vitalsTableView,
      @NonNull LinearLayout treatmentsDetailsContainer,
      @NonNull ScrollView treatmentsDetailsScrollView) {
    this.root = root;
    this.noRecordsLayout = noRecordsLayout;
    this.noRecordsTv = noRecordsTv;
    this.progressBar = progressBar;
    this.examsTableView = examsTableView;
    this.vitalsTableView = vitalsTableView;
    this.treatmentsDetailsContainer = treatmentsDetailsContainer;
    this.treatmentsDetailsScrollView = treatmentsDetailsScrollView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return root;
  }

  @NonNull
  public static TreatmentsDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here; when attachToParent is true the view is added afterwards
    // with addView, so that case requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_treatments_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TreatmentsDetailsBinding bind(@NonNull View rootView) {
    // Seven lookups share this id variable; each assignment precedes its findViewById so that, on
    // a break, id names exactly the view that was not found.
    int id;
    missingId: {
      id = R.id.no_records_layout;
      LinearLayout noRecordsLayout = rootView.findViewById(id);
      if (noRecordsLayout == null) {
        break missingId;
      }

      id = R.id.no_records_tv;
      TextView noRecordsTv = rootView.findViewById(id);
      if (noRecordsTv == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.treatment_exams_table_view;
      CustomTableView examsTableView = rootView.findViewById(id);
      if (examsTableView == null) {
        break missingId;
      }

      id = R.id.treatment_vitals_table_view;
      CustomTableView vitalsTableView = rootView.findViewById(id);
      if (vitalsTableView == null) {
        break missingId;
      }

      id = R.id.treatments_details_container;
      LinearLayout treatmentsDetailsContainer = rootView.findViewById(id);
      if (treatmentsDetailsContainer == null) {
        break missingId;
      }

      id = R.id.treatments_details_scrollView;
      ScrollView treatmentsDetailsScrollView = rootView.findViewById(id);
      if (treatmentsDetailsScrollView == null) {
        break missingId;
      }

      // The RelativeLayout cast runs only after all lookups pass; a different root class throws
      // ClassCastException here instead of the missing-view error.
      return new TreatmentsDetailsBinding((RelativeLayout) rootView, noRecordsLayout, noRecordsTv,
          progressBar, examsTableView, vitalsTableView, treatmentsDetailsContainer,
          treatmentsDetailsScrollView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
