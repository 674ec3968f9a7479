/*
 * Binds the views of the table corner layout: a container holding two header texts under a
 * RelativeLayout root. Two inflate overloads build R.layout.table_view_corner_layout, the shorter
 * one without a parent. Both end in bind, which resolves the three child IDs in order before
 * calling the private constructor.
 */
package com.drarato.compass.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.drarato.compass.R;

public final class TableViewCornerBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout cornerHeaderContainer;

  @NonNull
  public final TextView cornerHeaderOneText;

  @NonNull
  public final TextView cornerHeaderTwoText;

  private TableViewCornerBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout cornerHeaderContainer, @NonNull TextView cornerHeaderOneText,
      @NonNull TextView cornerHeaderTwoText) {
    this.rootView = rootView;
    this.cornerHeaderContainer = cornerHeaderContainer;
    this.cornerHeaderOneText = cornerHeaderOneText;
    this.cornerHeaderTwoText = cornerHeaderTwoText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TableViewCornerBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so layout attributes on the root element are not turned into
    // layout params and the root stays unattached. The addView branch is therefore never taken on
    // this path.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TableViewCornerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, inflate returns the corner root itself; a non-null parent still
    // lets its layout attributes apply.
    View root = inflater.inflate(R.layout.table_view_corner_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TableViewCornerBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup sets id first, so a break leaves the missing view's ID for the message.
    missingId: {
      id = R.id.corner_header_container_layout;
      LinearLayout cornerHeaderContainer = rootView.findViewById(id);
      if (cornerHeaderContainer == null) {
        break missingId;
      }

      id = R.id.corner_header_one_tv;
      TextView cornerHeaderOneText = rootView.findViewById(id);
      if (cornerHeaderOneText == null) {
        break missingId;
      }

      id = R.id.corner_header_two_tv;
      TextView cornerHeaderTwoText = rootView.findViewById(id);
      if (cornerHeaderTwoText == null) {
        break missingId;
      }

      // The RelativeLayout cast runs last, so a root of another type throws ClassCastException
      // even though all the children were found.
      return new TableViewCornerBinding((RelativeLayout) rootView, cornerHeaderContainer,
          cornerHeaderOneText, cornerHeaderTwoText);
    }
    // For example, a layout without corner_header_two_tv passes two lookups and reports
    // corner_header_two_tv by its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
