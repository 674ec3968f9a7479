/*
 * Binds the patient_histories_card layout, whose root is itself a PatientHistoriesCardView, so the
 * binding holds only that root and looks up no children. inflate builds the tree and passes it to
 * bind, which only checks for null and casts.
 */
package com.drarato.compass.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.drarato.compass.R;
import com.drarato.compass.notes.cards.patienthistories.PatientHistoriesCardView;

public final class PatientHistoriesCardBinding implements ViewBinding {
  @NonNull
  private final PatientHistoriesCardView rootView;

  private PatientHistoriesCardBinding(@NonNull PatientHistoriesCardView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public PatientHistoriesCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static PatientHistoriesCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PatientHistoriesCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.patient_histories_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PatientHistoriesCardBinding bind(@NonNull View rootView) {
    // A null root is reported as a NullPointerException with the message rootView before the cast
    // is attempted.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast throws ClassCastException if the root is not a PatientHistoriesCardView.
    return new PatientHistoriesCardBinding((PatientHistoriesCardView) rootView);
  }
}
