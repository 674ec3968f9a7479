/*
 * Binds a medications screen whose LinearLayout root holds a frame container, a spinner with its
 * title and surrounding layout, and a toggle image. inflate creates and optionally attaches the
 * tree, then bind resolves each child by ID. contentLayout is not looked up: it is the root
 * itself, so getRoot and contentLayout return the same object. Any absent child stops bind with an
 * exception naming its ID.
 */
package com.drarato.compass.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.viewbinding.ViewBinding;

import com.drarato.compass.R;

public final class MedicationsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final AppCompatSpinner spinner;

  @NonNull
  public final TextView spinnerTitle;

  @NonNull
  public final RelativeLayout spinnerLayout;

  /**
   * Same object as rootView, because bind assigns the cast root to both.
   */
  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final ImageView toggleButton;

  private MedicationsBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout frameLayout,
      @NonNull AppCompatSpinner spinner, @NonNull TextView spinnerTitle,
      @NonNull RelativeLayout spinnerLayout, @NonNull LinearLayout contentLayout,
      @NonNull ImageView toggleButton) {
    this.rootView = rootView;
    this.frameLayout = frameLayout;
    this.spinner = spinner;
    this.spinnerTitle = spinnerTitle;
    this.spinnerLayout = spinnerLayout;
    this.contentLayout = contentLayout;
    this.toggleButton = toggleButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MedicationsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent false keeps inflate's return value as the layout root, which bind expects;
    // parent only informs layout params.
    View root = inflater.inflate(R.layout.fragment_medications, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MedicationsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.medication_fragment_container;
      FrameLayout frameLayout = (FrameLayout) rootView.findViewById(id);
      if (frameLayout == null) {
        break missingId;
      }

      id = R.id.medication_spinner;
      AppCompatSpinner spinner = (AppCompatSpinner) rootView.findViewById(id);
      if (spinner == null) {
        break missingId;
      }

      id = R.id.medication_spinner_title;
      TextView spinnerTitle = (TextView) rootView.findViewById(id);
      if (spinnerTitle == null) {
        break missingId;
      }

      id = R.id.medications_spinner_layout;
      RelativeLayout spinnerLayout = (RelativeLayout) rootView.findViewById(id);
      if (spinnerLayout == null) {
        break missingId;
      }

      // No ID lookup happens here, so id keeps its previous value. This step can fail only with a
      // ClassCastException if the root is not a LinearLayout.
      LinearLayout contentLayout = (LinearLayout) rootView;

      // id is set again before this lookup, so a failure reports the toggle button's ID rather
      // than the spinner layout ID left over from the step before.
      id = R.id.toggle_button;
      ImageView toggleButton = (ImageView) rootView.findViewById(id);
      if (toggleButton == null) {
        break missingId;
      }

      return new MedicationsBinding((LinearLayout) rootView, frameLayout, spinner, spinnerTitle,
          spinnerLayout, contentLayout, toggleButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
