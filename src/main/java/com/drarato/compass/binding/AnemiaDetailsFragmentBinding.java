/*
 * Gives typed access to the views of the anemia-details fragment layout, whose root is a
 * RelativeLayout. inflate builds R.layout.fragment_anemia_details and passes its root to bind.
 * bind looks up six required children in a fixed order and only then calls the private
 * constructor, so an instance exists only when all of them were found.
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

public final class AnemiaDetailsFragmentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout anemiaDetailsContainer;

  @NonNull
  public final ScrollView anemiaDetailsScrollView;

  @NonNull
  public final CustomTableView anemiaTable;

  @NonNull
  public final LinearLayout noRecordsLayout;

  @NonNull
  public final TextView noRecordsText;

  /**
   * A plain ProgressBar here, whereas the other fragment bindings in this package hold a
   * FrameLayout under the same progress_bar ID; the type matches this layout only.
   */
  @NonNull
  public final ProgressBar progressBar;

  private AnemiaDetailsFragmentBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout anemiaDetailsContainer,
      @NonNull ScrollView anemiaDetailsScrollView, @NonNull CustomTableView anemiaTable,
      @NonNull LinearLayout noRecordsLayout, @NonNull TextView noRecordsText,
      @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.anemiaDetailsContainer = anemiaDetailsContainer;
    this.anemiaDetailsScrollView = anemiaDetailsScrollView;
    this.anemiaTable = anemiaTable;
    this.noRecordsLayout = noRecordsLayout;
    this.noRecordsText = noRecordsText;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AnemiaDetailsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so inflate returns the layout root itself rather than parent, which
    // is what bind expects. parent is still used for the root's layout params.
    View root = inflater.inflate(R.layout.fragment_anemia_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AnemiaDetailsFragmentBinding bind(@NonNull View rootView) {
    int id;
    // Any failed lookup breaks out of this block with id still holding the ID of the missing view.
    missingId: {
      id = R.id.anemia_details_container;
      LinearLayout anemiaDetailsContainer = rootView.findViewById(id);
      if (anemiaDetailsContainer == null) {
        break missingId;
      }

      id = R.id.anemia_details_scrollView;
      ScrollView anemiaDetailsScrollView = rootView.findViewById(id);
      if (anemiaDetailsScrollView == null) {
        break missingId;
      }

      id = R.id.anemia_table_view;
      // findViewById takes its return type from the variable, so a view with this ID that is not a
      // CustomTableView throws ClassCastException rather than reaching the null check.
      CustomTableView anemiaTable = rootView.findViewById(id);
      if (anemiaTable == null) {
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

      id = R.id.progress_bar;
      ProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout only now, after all the lookups; a root of another type
      // fails here.
      return new AnemiaDetailsFragmentBinding((RelativeLayout) rootView, anemiaDetailsContainer,
          anemiaDetailsScrollView, anemiaTable, noRecordsLayout, noRecordsText, progressBar);
    }
    // Reached only after a break. Lookup stops at the first miss, so a layout lacking both
    // no_records_tv and progress_bar is reported under no_records_tv alone.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
