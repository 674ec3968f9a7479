/*
 * Gives typed access to the views of one table cell layout, whose LinearLayout root doubles as the
 * container field. inflate builds R.layout.table_view_cell_layout and calls bind. bind casts the
 * root first and then requires four child IDs: the cell text, an inner cells container, a comment
 * icon and a show-more text.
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

public final class TableViewCellBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Refers to the root object itself, not to a separate child; cellsContainer is the inner layout.
   */
  @NonNull
  public final LinearLayout container;

  @NonNull
  public final TextView cellText;

  @NonNull
  public final LinearLayout cellsContainer;

  @NonNull
  public final ImageView commentIcon;

  @NonNull
  public final TextView showMoreText;

  private TableViewCellBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout container,
      @NonNull TextView cellText, @NonNull LinearLayout cellsContainer,
      @NonNull ImageView commentIcon, @NonNull TextView showMoreText) {
    this.rootView = rootView;
    this.container = container;
    this.cellText = cellText;
    this.cellsContainer = cellsContainer;
    this.commentIcon = commentIcon;
    this.showMoreText = showMoreText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TableViewCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the inflated cell root, not parent, is what bind receives. Adding it
    // to parent happens afterwards and needs a non-null parent.
    View root = inflater.inflate(R.layout.table_view_cell_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TableViewCellBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Cast before any id is set, so a root of another type throws ClassCastException and never
      // the missing-view error.
      LinearLayout container = (LinearLayout) rootView;

      id = R.id.cell_tv;
      TextView cellText = rootView.findViewById(id);
      if (cellText == null) {
        break missingId;
      }

      id = R.id.cells_container_layout;
      LinearLayout cellsContainer = rootView.findViewById(id);
      if (cellsContainer == null) {
        break missingId;
      }

      // comment_iv is also looked up by TableViewColumnHeaderBinding. findViewById searches only
      // this root's subtree, so the shared ID resolves within each inflated layout separately.
      id = R.id.comment_iv;
      ImageView commentIcon = rootView.findViewById(id);
      if (commentIcon == null) {
        break missingId;
      }

      id = R.id.show_more_tv;
      TextView showMoreText = rootView.findViewById(id);
      if (showMoreText == null) {
        break missingId;
      }

      return new TableViewCellBinding((LinearLayout) rootView, container, cellText, cellsContainer,
          commentIcon, showMoreText);
    }
    // Only the first missing ID in lookup order is named. For example, a cell lacking both
    // comment_iv and show_more_tv reports comment_iv.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
