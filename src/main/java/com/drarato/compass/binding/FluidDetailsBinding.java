/*
 * Holds typed references into the fluid details layout: a scroll view, an empty-records layout
 * with its text, a container, a CategoryTableView and a progress bar under a RelativeLayout root.
 * inflate builds the view tree from the layout resource and hands it to bind, which looks up all
 * six children and wraps them. bind can also be called directly on a tree inflated elsewhere.
 * Every field is set once in the constructor and never changes.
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

public final class FluidDetailsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final NestedScrollView fluidDetailsScrollView;

  @NonNull
  public final LinearLayout noRecordsLayout;

  @NonNull
  public final TextView noRecordsText;

  @NonNull
  public final LinearLayout pdFluidDetailsContainer;

  @NonNull
  public final CategoryTableView pdFluidTableView;

  @NonNull
  public final ProgressBar progressBar;

  private FluidDetailsBinding(@NonNull RelativeLayout rootView,
      @NonNull NestedScrollView fluidDetailsScrollView, @NonNull LinearLayout noRecordsLayout,
      @NonNull TextView noRecordsText, @NonNull LinearLayout pdFluidDetailsContainer,
      @NonNull CategoryTableView pdFluidTableView, @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.fluidDetailsScrollView = fluidDetailsScrollView;
    this.noRecordsLayout = noRecordsLayout;
    this.noRecordsText = noRecordsText;
    this.pdFluidDetailsContainer = pdFluidDetailsContainer;
    this.pdFluidTableView = pdFluidTableView;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FluidDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while forcing attachToParent false lets the inflater build layout params from
    // the parent without adding the view; the add happens below only on request. If attachToParent
    // is true, parent must be non-null or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_pd_fluid_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FluidDetailsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that could not be found.
    int id;
    missingId: {
      id = R.id.fluid_details_scrollView;
      NestedScrollView fluidDetailsScrollView = rootView.findViewById(id);
      if (fluidDetailsScrollView == null) {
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

      id = R.id.pd_fluid_details_container;
      LinearLayout pdFluidDetailsContainer = rootView.findViewById(id);
      if (pdFluidDetailsContainer == null) {
        break missingId;
      }

      id = R.id.pd_fluid_table_view;
      CategoryTableView pdFluidTableView = rootView.findViewById(id);
      if (pdFluidTableView == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      // The root is cast only after all six lookups succeed, so a root that is not a
      // RelativeLayout throws ClassCastException here rather than the missing-view error.
      return new FluidDetailsBinding((RelativeLayout) rootView, fluidDetailsScrollView,
          noRecordsLayout, noRecordsText, pdFluidDetailsContainer, pdFluidTableView, progressBar);
    }
    // For example, if no_records_tv is absent the block exits with id equal to R.id.no_records_tv,
    // and the message ends with that resource's full name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
