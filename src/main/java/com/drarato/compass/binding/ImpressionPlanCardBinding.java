/*
 * Binds a layout whose root is a custom ImpressionPlanCardView and whose child views are not
 * looked up. bind checks the root for null and casts it; inflate builds the layout first,
 * optionally attaching it to a parent.
 */
package com.drarato.compass.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.drarato.compass.R;
import com.drarato.compass.notes.cards.impressionplan.ImpressionPlanCardView;

import java.util.Objects;

public final class ImpressionPlanCardBinding implements ViewBinding {
  @NonNull
  private final ImpressionPlanCardView rootView;

  private ImpressionPlanCardBinding(@NonNull ImpressionPlanCardView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ImpressionPlanCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ImpressionPlanCardBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImpressionPlanCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.impression_plan_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImpressionPlanCardBinding bind(@NonNull View rootView) {
    // Fails with a NullPointerException carrying the message "rootView"; a root of another class
    // then fails the cast with ClassCastException.
    Objects.requireNonNull(rootView, "rootView");
    return new ImpressionPlanCardBinding((ImpressionPlanCardView) rootView);
  }
}
