/*
 * Binds the editable_order_property_container layout: a LinearLayout root holding a revise image
 * and title, units and value text views. The one-argument inflate forwards to the three-argument
 * form with no parent and no attaching. Every inflate path ends in bind, which looks up the four
 * children in order and either returns a fully populated binding or throws.
 */
package com.drarato.compass.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.drarato.compass.R;

public final class EditableOrderPropertyContainerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final ImageView reviseIv;

  @NonNull
  public final TextView titleTv;

  @NonNull
  public final TextView unitsTv;

  @NonNull
  public final TextView valueTv;

  private EditableOrderPropertyContainerBinding(@NonNull LinearLayout root,
      @NonNull LinearLayout rootLayout, @NonNull ImageView reviseIv, @NonNull TextView titleTv,
      @NonNull TextView unitsTv, @NonNull TextView valueTv) {
    this.root = root;
    this.rootLayout = rootLayout;
    this.reviseIv = reviseIv;
    this.titleTv = titleTv;
    this.unitsTv = unitsTv;
    this.valueTv = valueTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static EditableOrderPropertyContainerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditableOrderPropertyContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.editable_order_property_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditableOrderPropertyContainerBinding bind(@NonNull View rootView) {
    // The cast comes before the lookups; a root of another type fails with ClassCastException
    // before any missing-ID check.
    LinearLayout rootLayout = (LinearLayout) rootView;

    int id;
    // Each null lookup breaks out of this block with id set to the view just sought; the return
    // inside is reached only when all four were found.
    missingId: {
      id = R.id.order_property_revise_iv;
      ImageView reviseIv = rootView.findViewById(id);
      if (reviseIv == null) {
        break missingId;
      }

      id = R.id.order_property_title_tv;
      TextView titleTv = rootView.findViewById(id);
      if (titleTv == null) {
        break missingId;
      }

      id = R.id.order_property_units_tv;
      TextView unitsTv = rootView.findViewById(id);
      if (unitsTv == null) {
        break missingId;
      }

      id = R.id.order_property_value_tv;
      TextView valueTv = rootView.findViewById(id);
      if (valueTv == null) {
        break missingId;
      }

      return new EditableOrderPropertyContainerBinding((LinearLayout) rootView, rootLayout,
          reviseIv, titleTv, unitsTv, valueTv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
