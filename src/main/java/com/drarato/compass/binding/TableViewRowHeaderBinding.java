/*
 * Binds the table row header layout: a LinearLayout root with two text views. inflate builds the
 * layout and passes its root to bind. bind casts the root and finds row_header_one_tv and
 * row_header_two_tv by ID, throwing NullPointerException with the resource name of the first one
 * missing.
 */
package com.drarato.compass.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.drarato.compass.R;

public final class TableViewRowHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Holds the root itself, the same object getRoot() returns.
   */
  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final TextView rowHeaderOneText;

  @NonNull
  public final TextView rowHeaderTwoText;

  private TableViewRowHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout rootLayout, @NonNull TextView rowHeaderOneText,
      @NonNull TextView rowHeaderTwoText) {
    this.rootView = rootView;
    this.rootLayout = rootLayout;
    this.rowHeaderOneText = rowHeaderOneText;
    this.rowHeaderTwoText = rowHeaderTwoText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TableViewRowHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true requires a non-null parent, because the view is added with
    // parent.addView after inflating with attachToRoot false.
    View root = inflater.inflate(R.layout.table_view_row_header_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TableViewRowHeaderBinding bind(@NonNull View rootView) {
    // Breaking out of missingId reports the first required view that was not found.
    int id;
    missingId: {
      // Cast before the lookups, so a wrong root type fails with ClassCastException before any
      // missing child is reported.
      LinearLayout rootLayout = (LinearLayout) rootView;
      id = R.id.row_header_one_tv;
      TextView rowHeaderOneText = (TextView) rootView.findViewById(id);
      if (rowHeaderOneText == null) {
        break missingId;
      }

      // Reached only if the first header text was found, so when both are missing the error names
      // row_header_one_tv.
      id = R.id.row_header_two_tv;
      TextView rowHeaderTwoText = (TextView) rootView.findViewById(id);
      if (rowHeaderTwoText == null) {
        break missingId;
      }

      return new TableViewRowHeaderBinding((LinearLayout) rootView, rootLayout, rowHeaderOneText,
          rowHeaderTwoText);
    }
    // getResourceName yields the full resource name for the message, or throws
    // Resources.NotFoundException for an unknown ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
