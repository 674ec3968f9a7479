/*
 * Binds a small empty-state layout: a ConstraintLayout root with a single text view. inflate
 * creates the tree and passes it to bind, which looks up only that text view. container is the
 * root cast once more, so it and getRoot return the same object.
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

public final class NoPendOrdersBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final TextView noPendingOrdersText;

  private NoPendOrdersBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout container, @NonNull TextView noPendingOrdersText) {
    this.rootView = rootView;
    this.container = container;
    this.noPendingOrdersText = noPendingOrdersText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NoPendOrdersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view as the layout's own root, which bind casts. Attaching, when
    // asked, happens on the next line and needs a non-null parent.
    View root = inflater.inflate(R.layout.no_pend_orders, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NoPendOrdersBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.no_pending_orders_tv;
      TextView noPendingOrdersText = (TextView) rootView.findViewById(id);
      if (noPendingOrdersText == null) {
        break missingId;
      }

      return new NoPendOrdersBinding((ConstraintLayout) rootView, container, noPendingOrdersText);
    }
    // Reached only when the text view is missing, so the message names its ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
