/*
 * Binds the views of the HHD treatments page layout: a header text, a no-records message group and
 * a CategoryTableView, all under a RelativeLayout root. inflate creates
 * R.layout.hhd_treatments_page and hands the root to bind. bind checks the four IDs in order and
 * builds the binding only when every one resolves.
 */
package com.drarato.compass.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.drarato.compass.R;
import com.drarato.compass.ui.custom.tableview.CategoryTableView;

public final class HhdTreatmentsPageBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView header;

  @NonNull
  public final LinearLayout noRecordsLayout;

  @NonNull
  public final TextView noRecordsText;

  /**
   * A CategoryTableView; a view with the ID table of any other class fails the typed lookup in
   * bind with ClassCastException.
   */
  @NonNull
  public final CategoryTableView table;

  private HhdTreatmentsPageBinding(@NonNull RelativeLayout rootView, @NonNull TextView header,
      @NonNull LinearLayout noRecordsLayout, @NonNull TextView noRecordsText,
      @NonNull CategoryTableView table) {
    this.rootView = rootView;
    this.header = header;
    this.noRecordsLayout = noRecordsLayout;
    this.noRecordsText = noRecordsText;
    this.table = table;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HhdTreatmentsPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by hand after inflation, so bind always receives the page root and never
    // parent.
    View root = inflater.inflate(R.layout.hhd_treatments_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HhdTreatmentsPageBinding bind(@NonNull View rootView) {
    int id;
    // Each break leaves this block with id holding the unresolved ID, skipping the constructor.
    missingId: {
      id = R.id.header;
      TextView header = rootView.findViewById(id);
      if (header == null) {
        break missingId;
      }

      id = R.id.no_records_layout;
      LinearLayout noRecordsLayout = rootView.findViewById(id);
      if (noRecordsLayout == null) {
        break missingId;
      }

      id = R.id.no_records_tv;
      TextView noRecordsText = rootView.findViewById(id);
      if (noRecordsText == null) {
        break missingId;
      }

      id = R.id.table;
      CategoryTableView table = rootView.findViewById(id);
      if (table == null) {
        break missingId;
      }

      return new HhdTreatmentsPageBinding((RelativeLayout) rootView, header, noRecordsLayout,
          noRecordsText, table);
    }
    // For example, if the only gap is the table view, three lookups pass and id is R.id.table. The
    // message then ends with that ID's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
