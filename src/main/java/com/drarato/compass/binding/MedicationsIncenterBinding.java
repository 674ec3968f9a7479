/*
 * Binds a screen that shows medications in a CategoryTableView under a ConstraintLayout root. The
 * root also holds a progress bar, an empty-state layout with its text, and a manage-medications
 * text view. inflate creates the tree and always routes through bind, which resolves the children
 * by ID in a fixed order and only then builds the binding. container is the root itself rather
 * than a looked-up child. Nothing here decides which of the table, empty-state and progress views
 * is visible.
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

public final class MedicationsIncenterBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView manageMedsText;

  /**
   * Refers to the same object as rootView; bind uses the one cast root for both.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final CategoryTableView medicationTable;

  @NonNull
  public final LinearLayout noRecordsLayout;

  @NonNull
  public final TextView noRecordsText;

  @NonNull
  public final ProgressBar progressBar;

  private MedicationsIncenterBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView manageMedsText, @NonNull ConstraintLayout container,
      @NonNull CategoryTableView medicationTable, @NonNull LinearLayout noRecordsLayout,
      @NonNull TextView noRecordsText, @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.manageMedsText = manageMedsText;
    this.container = container;
    this.medicationTable = medicationTable;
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
  public static MedicationsIncenterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_medications_incenter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MedicationsIncenterBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.manage_meds_tv;
      TextView manageMedsText = (TextView) rootView.findViewById(id);
      if (manageMedsText == null) {
        break missingId;
      }

      // Assigned from the root without a lookup, so it cannot trigger the missing-view path. At
      // this point id still holds the manage_meds_tv ID.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.medication_table_view;
      // The cast requires the view at this ID to be the app's CategoryTableView. Any other view
      // type there fails with ClassCastException.
      CategoryTableView medicationTable = (CategoryTableView) rootView.findViewById(id);
      if (medicationTable == null) {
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

      id = R.id.progressbar;
      ProgressBar progressBar = (ProgressBar) rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      return new MedicationsIncenterBinding((ConstraintLayout) rootView, manageMedsText, container,
          medicationTable, noRecordsLayout, noRecordsText, progressBar);
    }
    // Only the first missing ID in lookup order reaches this message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
