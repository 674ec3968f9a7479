/*
 * Binds one lab table cell, a LinearLayout root holding the cell text, a comment icon and a
 * read-more text. inflate builds the layout and passes its root to bind, which finds the three
 * children by ID. A missing child makes bind throw NullPointerException with that child's resource
 * name.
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

public final class TableViewLabCellBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Set from the constructor parameter cellText; likewise commentIv and readMoreTv take
   * commentIcon and readMoreText.
   */
  @NonNull
  public final TextView cellTv;

  @NonNull
  public final ImageView commentIv;

  /**
   * Same object as rootView; bind fills both from the root passed in.
   */
  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final TextView readMoreTv;

  private TableViewLabCellBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout rootLayout, @NonNull TextView cellText,
      @NonNull ImageView commentIcon, @NonNull TextView readMoreText) {
    this.rootView = rootView;
    this.rootLayout = rootLayout;
    this.cellTv = cellText;
    this.commentIv = commentIcon;
    this.readMoreTv = readMoreText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TableViewLabCellBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TableViewLabCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With a parent, LayoutInflater only derives layout params; attachment happens through addView
    // below, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.table_view_lab_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TableViewLabCellBinding bind(@NonNull View rootView) {
    // Breaking out of missingId reports the first required view that was not found.
    int id;
    missingId: {
      // The root is cast before any lookup, so a root that is not a LinearLayout throws
      // ClassCastException even if children are also missing.
      LinearLayout rootLayout = (LinearLayout) rootView;
      id = R.id.cell_tv;
      TextView cellText = (TextView) rootView.findViewById(id);
      if (cellText == null) {
        break missingId;
      }

      id = R.id.comment_iv;
      ImageView commentIcon = (ImageView) rootView.findViewById(id);
      if (commentIcon == null) {
        break missingId;
      }

      id = R.id.read_more_tv;
      TextView readMoreText = (TextView) rootView.findViewById(id);
      if (readMoreText == null) {
        break missingId;
      }

      return new TableViewLabCellBinding((LinearLayout) rootView, rootLayout, cellText,
          commentIcon, readMoreText);
    }
    // id names the first lookup that returned null, because each lookup assigns it just before
    // searching.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
