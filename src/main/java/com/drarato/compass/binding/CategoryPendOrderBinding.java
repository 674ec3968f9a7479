/*
 * Wraps the category_pend_order layout so callers reach its title text view and its root
 * ConstraintLayout through typed fields instead of repeated lookups. inflate builds the view tree
 * and hands it to bind, which finds each child by id and fails fast with the missing id's resource
 * name.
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

public final class CategoryPendOrderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView categoryNameTv;

  /**
   * Same object as rootView: bind casts the root to ConstraintLayout and passes it for both, so
   * this field and getRoot() return one view.
   */
  @NonNull
  public final ConstraintLayout container;

  private CategoryPendOrderBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView categoryNameTv, @NonNull ConstraintLayout container) {
    this.rootView = rootView;
    this.categoryNameTv = categoryNameTv;
    this.container = container;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CategoryPendOrderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false lets parent supply layout params only; the view is added
    // afterward by hand, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.category_pend_order, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CategoryPendOrderBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.category_name_tv;
      TextView categoryNameTv = (TextView) rootView.findViewById(id);
      if (categoryNameTv == null) {
        break missingId;
      }

      ConstraintLayout container = (ConstraintLayout) rootView;

      return new CategoryPendOrderBinding((ConstraintLayout) rootView, categoryNameTv, container);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
