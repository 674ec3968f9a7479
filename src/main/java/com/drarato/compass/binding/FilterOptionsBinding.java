/*
 * Binds the views of one filter option row: a label, an accessory text and a check box inside a
 * RelativeLayout root. inflate creates R.layout.filter_options_layout and delegates to bind. bind
 * requires all three child IDs and throws a NullPointerException naming the first one that is
 * absent.
 */
package com.drarato.compass.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.drarato.compass.R;

public final class FilterOptionsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView accessoryText;

  @NonNull
  public final CheckBox checkBox;

  /**
   * The same object as the root view; bind fills both from the one cast.
   */
  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final TextView label;

  private FilterOptionsBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView accessoryText, @NonNull CheckBox checkBox,
      @NonNull RelativeLayout container, @NonNull TextView label) {
    this.rootView = rootView;
    this.accessoryText = accessoryText;
    this.checkBox = checkBox;
    this.container = container;
    this.label = label;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FilterOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that the row itself is returned rather than parent. If attachToParent
    // is true, parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.filter_options_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FilterOptionsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.filter_option_accessory_tv;
      TextView accessoryText = rootView.findViewById(id);
      if (accessoryText == null) {
        break missingId;
      }

      id = R.id.filter_option_cb;
      CheckBox checkBox = rootView.findViewById(id);
      if (checkBox == null) {
        break missingId;
      }

      // This cast sits between lookups, so a root that is not a RelativeLayout throws
      // ClassCastException only after the first two IDs were found.
      RelativeLayout container = (RelativeLayout) rootView;

      id = R.id.filter_option_tv;
      TextView label = rootView.findViewById(id);
      if (label == null) {
        break missingId;
      }

      return new FilterOptionsBinding((RelativeLayout) rootView, accessoryText, checkBox,
          container, label);
    }
    // Reached only by a break, with id set to the ID whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
