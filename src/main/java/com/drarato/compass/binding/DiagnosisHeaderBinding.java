/*
 * Wraps an already inflated header row whose root is a LinearLayout, resolving its four TextViews
 * by id once so callers can reach them as fields instead of repeating lookups. The only way to
 * build one is bind, which checks each child in a fixed order and fails on the first absent one;
 * getRoot hands back the same root that was passed to bind.
 */
package com.drarato.compass.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.drarato.compass.R;

public final class DiagnosisHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same object as rootView: bind passes the one cast root for both, so code may use either.
   */
  @NonNull
  public final LinearLayout container;

  @NonNull
  public final TextView diagnosisCodeHeader;

  @NonNull
  public final TextView diagnosisDescriptionHeader;

  @NonNull
  public final TextView diagnosisHccHeader;

  @NonNull
  public final TextView myDxListHeader;

  private DiagnosisHeaderBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout container,
      @NonNull TextView diagnosisCodeHeader, @NonNull TextView diagnosisDescriptionHeader,
      @NonNull TextView diagnosisHccHeader, @NonNull TextView myDxListHeader) {
    this.rootView = rootView;
    this.container = container;
    this.diagnosisCodeHeader = diagnosisCodeHeader;
    this.diagnosisDescriptionHeader = diagnosisDescriptionHeader;
    this.diagnosisHccHeader = diagnosisHccHeader;
    this.myDxListHeader = myDxListHeader;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DiagnosisHeaderBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that could not be found.
    int id;
    missingId: {
      // The root is cast before any lookup, so a root that is not a LinearLayout fails with
      // ClassCastException even when every child exists.
      LinearLayout container = (LinearLayout) rootView;

      id = R.id.diagnosis_code_header_tv;
      TextView diagnosisCodeHeader = rootView.findViewById(id);
      if (diagnosisCodeHeader == null) {
        break missingId;
      }

      id = R.id.diagnosis_description_header_tv;
      TextView diagnosisDescriptionHeader = rootView.findViewById(id);
      if (diagnosisDescriptionHeader == null) {
        break missingId;
      }

      id = R.id.diagnosis_hcc_header_tv;
      TextView diagnosisHccHeader = rootView.findViewById(id);
      if (diagnosisHccHeader == null) {
        break missingId;
      }

      id = R.id.my_dx_list_header_tv;
      TextView myDxListHeader = rootView.findViewById(id);
      if (myDxListHeader == null) {
        break missingId;
      }

      return new DiagnosisHeaderBinding((LinearLayout) rootView, container, diagnosisCodeHeader,
          diagnosisDescriptionHeader, diagnosisHccHeader, myDxListHeader);
    }
    // Reached only through a break, so id holds the failed lookup; getResourceName turns it into a
    // readable package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
