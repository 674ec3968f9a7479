/*
 * Binds table_view_category_cell_layout, a RelativeLayout root with a single category_name text
 * view, either through inflate or directly through bind.
 */
package com.drarato.compass.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.drarato.compass.R;

public final class TableViewCategoryCellBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout root;

  @NonNull
  public final TextView categoryName;

  /**
   * Same instance as the private root, exposed as a public field.
   */
  @NonNull
  public final RelativeLayout rootLayout;

  private TableViewCategoryCellBinding(@NonNull RelativeLayout root,
      @NonNull TextView categoryName, @NonNull RelativeLayout rootLayout) {
    this.root = root;
    this.categoryName = categoryName;
    this.rootLayout = rootLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return root;
  }

  @NonNull
  public static TableViewCategoryCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater size the root with the parent's layout params
    // while leaving attachment to the check below.
    View root = inflater.inflate(R.layout.table_view_category_cell_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TableViewCategoryCellBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.category_name;
      TextView categoryName = rootView.findViewById(id);
      if (categoryName == null) {
        break missingId;
      }

      // The cast follows the category_name lookup, so a missing text view throws
      // NullPointerException before a wrong root type can throw ClassCastException.
      RelativeLayout rootLayout = (RelativeLayout) rootView;

      return new TableViewCategoryCellBinding((RelativeLayout) rootView, categoryName, rootLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
