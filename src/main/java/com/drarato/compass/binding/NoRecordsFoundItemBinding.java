/*
 * Binds the no_records_found_item layout, whose root must itself be a ConstraintLayout, together
 * with its single required text view, failing by id when that view is missing.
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

public final class NoRecordsFoundItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final TextView noRecordsFoundTv;

  private NoRecordsFoundItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout constraintLayout, @NonNull TextView noRecordsFoundTv) {
    this.rootView = rootView;
    this.constraintLayout = constraintLayout;
    this.noRecordsFoundTv = noRecordsFoundTv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NoRecordsFoundItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.no_records_found_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NoRecordsFoundItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      // The cast comes before any id lookup, so a root of another type fails with
      // ClassCastException rather than the missing-id error.
      ConstraintLayout constraintLayout = (ConstraintLayout) rootView;

      id = R.id.no_records_found_tv;
      TextView noRecordsFoundTv = rootView.findViewById(id);
      if (noRecordsFoundTv == null) {
        break missingId;
      }

      // rootView is cast again here so getRoot can return it as a ConstraintLayout.
      return new NoRecordsFoundItemBinding((ConstraintLayout) rootView, constraintLayout,
          noRecordsFoundTv);
    }
    // Reached only when no_records_found_tv is absent, since that is the one id checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
