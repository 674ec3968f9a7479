/*
 * Binds a layout whose root is itself a LinearLayout. inflate builds the tree and passes it to
 * bind, which casts the root and stores that one object both as getRoot's value and as container.
 * Views added to container therefore land directly in the root.
 */
package com.drarato.compass.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.drarato.compass.R;

public final class AdditionalDiagnosesContainerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout container;

  private AdditionalDiagnosesContainerBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout container) {
    this.rootView = rootView;
    this.container = container;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdditionalDiagnosesContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes the inflater return the layout's own root rather than parent, and bind
    // needs that root. Parent only supplies layout params here; attaching, when asked, happens
    // separately below.
    View root = inflater.inflate(R.layout.layout_additional_diagnoses_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdditionalDiagnosesContainerBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    LinearLayout  container = (LinearLayout) rootView;

    return new AdditionalDiagnosesContainerBinding((LinearLayout) rootView, container);
  }
}
