/*
 * Gives typed access to four TextViews in a ConstraintLayout layout: two titles and two select
 * fields. inflate builds the tree, optionally attaches it, then delegates to bind. bind looks up
 * each child by ID and builds the binding only when all four are found. A missing child aborts
 * with a NullPointerException naming that ID, so every public field is non-null once an instance
 * exists.
 */
package com.drarato.compass.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.drarato.compass.R;

public final class AkiCauseOverviewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView akiSelect;

  @NonNull
  public final TextView akiTitle;

  @NonNull
  public final TextView dateSelect;

  @NonNull
  public final TextView dateTitle;

  private AkiCauseOverviewBinding(@NonNull ConstraintLayout rootView, @NonNull TextView akiSelect,
      @NonNull TextView akiTitle, @NonNull TextView dateSelect, @NonNull TextView dateTitle) {
    this.rootView = rootView;
    this.akiSelect = akiSelect;
    this.akiTitle = akiTitle;
    this.dateSelect = dateSelect;
    this.dateTitle = dateTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AkiCauseOverviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_aki_cause_overview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AkiCauseOverviewBinding bind(@NonNull View rootView) {
    // id is reassigned just before each lookup. When a lookup fails and breaks out of the labelled
    // block, id still holds the ID that was not found.
    int id;
    missingId: {
      id = R.id.aki_select;
      TextView akiSelect = (TextView) rootView.findViewById(id);
      if (akiSelect == null) {
        break missingId;
      }

      id = R.id.aki_title_tv;
      TextView akiTitle = (TextView) rootView.findViewById(id);
      if (akiTitle == null) {
        break missingId;
      }

      id = R.id.date_select;
      TextView dateSelect = (TextView) rootView.findViewById(id);
      if (dateSelect == null) {
        break missingId;
      }

      id = R.id.date_title_tv;
      TextView dateTitle = (TextView) rootView.findViewById(id);
      if (dateTitle == null) {
        break missingId;
      }

      // Reached only if every lookup succeeded. The root cast throws ClassCastException if the
      // layout's root is not a ConstraintLayout.
      return new AkiCauseOverviewBinding((ConstraintLayout) rootView, akiSelect, akiTitle,
          dateSelect, dateTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
