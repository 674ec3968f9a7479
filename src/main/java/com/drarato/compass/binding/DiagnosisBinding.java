/*
 * Gives typed access to the diagnosis screen layout: a table view, an empty-state block with its
 * text, and a progress bar on a ConstraintLayout root. inflate builds the layout and passes its
 * root to bind, which finds each required child by ID in a fixed order. A missing child makes bind
 * throw NullPointerException with the resource name.
 */
package com.drarato.compass.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.drarato.compass.R;
import com.drarato.compass.ui.custom.tableview.CustomTableView;

public final class DiagnosisBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CustomTableView diagnosisTableView;

  @NonNull
  public final LinearLayout noRecordsLayout;

  @NonNull
  public final TextView noRecordsText;

  /**
   * Same object as rootView, exposed publicly; bind fills both from one cast of the root.
   */
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final ProgressBar progressBar;

  private DiagnosisBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout rootLayout, @NonNull CustomTableView diagnosisTableView,
      @NonNull LinearLayout noRecordsLayout, @NonNull TextView noRecordsText,
      @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.rootLayout = rootLayout;
    this.diagnosisTableView = diagnosisTableView;
    this.noRecordsLayout = noRecordsLayout;
    this.noRecordsText = noRecordsText;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DiagnosisBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies layout params here; the view joins it solely through
    // the addView below. That call requires a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_diagnosis, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DiagnosisBinding bind(@NonNull View rootView) {
    // Breaking out of missingId reports the first required view that was not found.
    int id;
    missingId: {
      // The root is cast before any child is checked, so a root of the wrong type fails with
      // ClassCastException even if children are also missing.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;
      // This lookup expects the project's CustomTableView; a plain view under this ID would fail
      // the cast rather than break out.
      id = R.id.diagnosis_table_view;
      CustomTableView diagnosisTableView = (CustomTableView) rootView.findViewById(id);
      if (diagnosisTableView == null) {
        break missingId;
      }

      id = R.id.no_records_layout;
      LinearLayout noRecordsLayout = (LinearLayout) rootView.findViewById(id);
      if (noRecordsLayout == null) {
        break missingId;
      }

      id = R.id.no_records_tv;
      TextView noRecordsText = (TextView) rootView.findViewById(id);
      if (noRecordsText == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = (ProgressBar) rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      return new DiagnosisBinding((ConstraintLayout) rootView, rootLayout, diagnosisTableView,
          noRecordsLayout, noRecordsText, progressBar);
    }
    // Reached only through a break, when id holds the ID of the first view not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
