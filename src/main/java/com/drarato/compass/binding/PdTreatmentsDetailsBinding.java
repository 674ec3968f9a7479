/*
 * Binds fragment_pd_treatments_details: a RelativeLayout root with a category table, a progress
 * bar and an empty-state layout with its text. inflate creates the tree, optionally attaches it,
 * and passes it to bind, which finds the four children by id in a fixed order and builds the
 * binding only when all are present.
 */
package com.drarato.compass.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.drarato.compass.R;
import com.drarato.compass.ui.custom.tableview.CategoryTableView;

public final class PdTreatmentsDetailsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout noRecordsLayout;

  @NonNull
  public final TextView noRecordsTv;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final CategoryTableView tableView;

  private PdTreatmentsDetailsBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout noRecordsLayout, @NonNull TextView noRecordsTv,
      @NonNull ProgressBar progressBar, @NonNull CategoryTableView tableView) {
    this.rootView = rootView;
    this.noRecordsLayout = noRecordsLayout;
    this.noRecordsTv = noRecordsTv;
    this.progressBar = progressBar;
    this.tableView = tableView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PdTreatmentsDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so parent, if any, contributes only layout params; attachToParent true
    // requires a non-null parent for addView.
    View root = inflater.inflate(R.layout.fragment_pd_treatments_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PdTreatmentsDetailsBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up; after a break it still holds the failed one, which the
    // exception reports.
    int id;
    missingId: {
      id = R.id.no_records_layout;
      LinearLayout noRecordsLayout = (LinearLayout) rootView.findViewById(id);
      if (noRecordsLayout == null) {
        break missingId;
      }

      id = R.id.no_records_tv;
      TextView noRecordsTv = (TextView) rootView.findViewById(id);
      if (noRecordsTv == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = (ProgressBar) rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.table_view;
      // The cast assumes table_view is a CategoryTableView; a different widget type there throws
      // ClassCastException rather than the missing-view exception.
      CategoryTableView tableView = (CategoryTableView) rootView.findViewById(id);
      if (tableView == null) {
        break missingId;
      }

      return new PdTreatmentsDetailsBinding((RelativeLayout) rootView, noRecordsLayout, noRecordsTv,
          progressBar, tableView);
    }
    // Reached only by a break, so id names the first view not found; for example a layout lacking
    // progress_bar reports that name even if table_view is also missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
