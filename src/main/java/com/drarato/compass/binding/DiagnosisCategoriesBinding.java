/*
 * Gives typed access to the diagnosis categories layout, which matches the diagnosis screen except
 * that its table is a CategoryTableView. inflate builds the layout and passes its root to bind.
 * bind casts the root, then finds the table, the empty-state layout and text, and the progress bar
 * by ID in that order. The first view not found is reported by resource name in a
 * NullPointerException.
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
import com.drarato.compass.ui.custom.tableview.CategoryTableView;

public final class DiagnosisCategoriesBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CategoryTableView diagnosisTableView;

  @NonNull
  public final LinearLayout noRecordsLayout;

  @NonNull
  public final TextView noRecordsText;

  /**
   * Holds the root itself, so it is the same object returned by getRoot().
   */
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final ProgressBar progressBar;

  private DiagnosisCategoriesBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout rootLayout, @NonNull CategoryTableView diagnosisTableView,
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
  public static DiagnosisCategoriesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // LayoutInflater uses the parent only to create layout params because attachToRoot is false.
    // The explicit addView that follows runs only for attachToParent, and a null parent then
    // throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_diagnosis_categories, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DiagnosisCategoriesBinding bind(@NonNull View rootView) {
    // Breaking out of missingId reports the first required view that was not found.
    int id;
    missingId: {
      // Cast first, with no null check: a root that is not a ConstraintLayout throws
      // ClassCastException before any child lookup.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;
      // Shares the diagnosis_table_view ID with the diagnosis screen's layout, but the object
      // found here must be a CategoryTableView or the cast fails.
      id = R.id.diagnosis_table_view;
      CategoryTableView diagnosisTableView = (CategoryTableView) rootView.findViewById(id);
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

      return new DiagnosisCategoriesBinding((ConstraintLayout) rootView, rootLayout,
          diagnosisTableView, noRecordsLayout, noRecordsText, progressBar);
    }
    // id still holds the last ID tried, which is the one whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
