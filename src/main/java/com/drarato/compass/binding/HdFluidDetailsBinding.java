/*
 * Gives typed access to the fluid-details screen under a RelativeLayout root. The screen holds a
 * scroll view, two CategoryTableView tables, a container, a header label, a no-records block with
 * its text and a progress bar. The views come from the fragment_hd_fluid_details layout. Callers
 * go through inflate or bind. bind checks all eight ids in order and throws a NullPointerException
 * naming the first absent one. This class only finds views and sets no content or visibility
 * itself.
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
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

import com.drarato.compass.R;
import com.drarato.compass.ui.custom.tableview.CategoryTableView;

public final class HdFluidDetailsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final NestedScrollView detailsScrollView;

  /**
   * One of two CategoryTableView fields, found under fluid_table_view; the other is
   * ufRateTableView.
   */
  @NonNull
  public final CategoryTableView fluidTableView;

  @NonNull
  public final LinearLayout hhdFluidDetailsContainer;

  /**
   * Bound alongside the tables; whether the tables or this no-records block is shown is left to
   * the caller, since nothing here changes visibility.
   */
  @NonNull
  public final LinearLayout noRecordsLayout;

  @NonNull
  public final TextView noRecordsTv;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView treatmentsTableHeaderTv;

  @NonNull
  public final CategoryTableView ufRateTableView;

  private HdFluidDetailsBinding(@NonNull RelativeLayout rootView,
      @NonNull NestedScrollView detailsScrollView, @NonNull CategoryTableView fluidTableView,
      @NonNull LinearLayout hhdFluidDetailsContainer, @NonNull LinearLayout noRecordsLayout,
      @NonNull TextView noRecordsTv, @NonNull ProgressBar progressBar,
      @NonNull TextView treatmentsTableHeaderTv, @NonNull CategoryTableView ufRateTableView) {
    this.rootView = rootView;
    this.detailsScrollView = detailsScrollView;
    this.fluidTableView = fluidTableView;
    this.hhdFluidDetailsContainer = hhdFluidDetailsContainer;
    this.noRecordsLayout = noRecordsLayout;
    this.noRecordsTv = noRecordsTv;
    this.progressBar = progressBar;
    this.treatmentsTableHeaderTv = treatmentsTableHeaderTv;
    this.ufRateTableView = ufRateTableView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HdFluidDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is added after inflation rather than by the inflater, so when attachToParent is
    // true the parent must not be null.
    View root = inflater.inflate(R.layout.fragment_hd_fluid_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HdFluidDetailsBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress; after a break it names the view that was not found.
    int id;
    missingId: {
      id = R.id.fluid_details_scrollView;
      NestedScrollView detailsScrollView = rootView.findViewById(id);
      if (detailsScrollView == null) {
        break missingId;
      }

      id = R.id.fluid_table_view;
      CategoryTableView fluidTableView = rootView.findViewById(id);
      if (fluidTableView == null) {
        break missingId;
      }

      id = R.id.hhd_fluid_details_container;
      LinearLayout hhdFluidDetailsContainer = rootView.findViewById(id);
      if (hhdFluidDetailsContainer == null) {
        break missingId;
      }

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

      // The progress_bar id is also used by the treatments-details binding, but findViewById
      // searches only under this root, so the shared id does not mix the two screens.
      id = R.id.progress_bar;
      ProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.treatments_table_header_tv;
      TextView treatmentsTableHeaderTv = rootView.findViewById(id);
      if (treatmentsTableHeaderTv == null) {
        break missingId;
      }

      id = R.id.uf_rate_table_view;
      CategoryTableView ufRateTableView = rootView.findViewById(id);
      if (ufRateTableView == null) {
        break missingId;
      }

      // The cast requires a RelativeLayout root; a different root type throws ClassCastException
      // instead of the missing-id error.
      return new HdFluidDetailsBinding((RelativeLayout) rootView, detailsScrollView, fluidTableView,
          hhdFluidDetailsContainer, noRecordsLayout, noRecordsTv, progressBar,
          treatmentsTableHeaderTv, ufRateTableView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
