/*
 * Wraps a review_of_systems_card layout whose root is itself a ReviewOfSystemsCardView; no child
 * views are looked up, and the binding carries only that root.
 */
package com.drarato.compass.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.drarato.compass.R;
import com.drarato.compass.notes.cards.reviewofsystems.ReviewOfSystemsCardView;

public final class ReviewOfSystemsCardBinding implements ViewBinding {
  @NonNull
  private final ReviewOfSystemsCardView rootView;

  private ReviewOfSystemsCardBinding(@NonNull ReviewOfSystemsCardView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ReviewOfSystemsCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ReviewOfSystemsCardBinding inflate(@NonNull LayoutInflater inflater) {
    // Forwards with no parent and attachToParent false, so the view is returned unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReviewOfSystemsCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.review_of_systems_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReviewOfSystemsCardBinding bind(@NonNull View rootView) {
    // Rejects a null root explicitly, with a message naming the argument, since no child lookup
    // exists that would otherwise fail on it.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ReviewOfSystemsCardBinding((ReviewOfSystemsCardView) rootView);
  }
}
