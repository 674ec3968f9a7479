package com.drarato.compass.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.drarato.compass.R;
import com.drarato.compass.notes.cards.medsallergies.MedsAllergiesCardView;

/**
 * Binds physical_exam_card, whose root is the card view. There are no child lookups.
 */
public final class MedsAllergiesCardBinding implements ViewBinding {
  @NonNull
  private final MedsAllergiesCardView rootView;

  private MedsAllergiesCardBinding(@NonNull MedsAllergiesCardView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public MedsAllergiesCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static MedsAllergiesCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MedsAllergiesCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.meds_allergies_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MedsAllergiesCardBinding bind(@NonNull View rootView) {
    // Fails at once with the parameter name rather than at the cast below.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new MedsAllergiesCardBinding((MedsAllergiesCardView) rootView);
  }
}
