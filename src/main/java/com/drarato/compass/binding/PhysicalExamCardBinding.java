/*
 * Binds physical_exam_card, whose root is a PhysicalExamCardView, so the binding carries just that
 * root and no child fields. The one-argument inflate passes a null parent and no attach to the
 * three-argument form, which inflates and hands the tree to bind.
 */
package com.drarato.compass.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.drarato.compass.R;
import com.drarato.compass.notes.cards.physicalexam.PhysicalExamCardView;

public final class PhysicalExamCardBinding implements ViewBinding {
  @NonNull
  private final PhysicalExamCardView rootView;

  private PhysicalExamCardBinding(@NonNull PhysicalExamCardView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public PhysicalExamCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static PhysicalExamCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhysicalExamCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.physical_exam_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhysicalExamCardBinding bind(@NonNull View rootView) {
    // A null root fails here with the message rootView; a root of another type fails at the cast
    // below with ClassCastException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new PhysicalExamCardBinding((PhysicalExamCardView) rootView);
  }
}
