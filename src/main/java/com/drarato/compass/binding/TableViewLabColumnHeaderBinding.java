/*
 * Binds a lab column header layout whose root view is itself a TextView, so there are no child
 * views to look up. inflate builds the layout and passes it to bind, which checks for null and
 * casts the root.
 */
package com.drarato.compass.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.drarato.compass.R;

public final class TableViewLabColumnHeaderBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  private TableViewLabColumnHeaderBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    // The header text is set directly on this root TextView, since the binding holds no other
    // views.
    return rootView;
  }

  @NonNull
  public static TableViewLabColumnHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means no container layout params and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TableViewLabColumnHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.table_view_lab_column_header_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TableViewLabColumnHeaderBinding bind(@NonNull View rootView) {
    // Gives a NullPointerException with message "rootView" rather than a failure inside the cast;
    // a non-TextView root then throws ClassCastException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new TableViewLabColumnHeaderBinding((TextView) rootView);
  }
}
