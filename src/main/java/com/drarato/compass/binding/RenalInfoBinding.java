/*
 * Binds an already inflated view whose root is a LinearLayoutCompat holding a renal title and
 * description text view; no inflate method is offered, so callers must supply the tree to bind.
 */
package com.drarato.compass.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;

import com.drarato.compass.R;

public final class RenalInfoBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final TextView descriptionTv;

  @NonNull
  public final TextView titleTv;

  private RenalInfoBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull TextView descriptionTv, @NonNull TextView titleTv) {
    this.rootView = rootView;
    this.descriptionTv = descriptionTv;
    this.titleTv = titleTv;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static RenalInfoBinding bind(@NonNull View rootView) {
    // Holds the id under lookup; on a break it names the text view that was not found.
    int id;
    missingId: {
      id = R.id.renal_description;
      TextView descriptionTv = (TextView) rootView.findViewById(id);
      if (descriptionTv == null) {
        break missingId;
      }

      id = R.id.renal_title;
      TextView titleTv = (TextView) rootView.findViewById(id);
      if (titleTv == null) {
        break missingId;
      }

      // Checked in order description then title; the root cast happens only after both lookups
      // succeed and throws ClassCastException for another root type.
      return new RenalInfoBinding((LinearLayoutCompat) rootView, descriptionTv, titleTv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
