/*
 * Binds the views of a table column header layout with a RelativeLayout root: an inner cell
 * layout, a cells container, two header texts and a comment icon. inflate builds
 * R.layout.table_view_column_header_layout and delegates to bind. bind resolves those five IDs in
 * a fixed order and calls the private constructor only if each one is found. The root appears
 * twice: as rootView behind getRoot, and as the public container field.
 */
package com.drarato.compass.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.drarato.compass.R;

public final class TableViewColumnHeaderBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The child with the ID cell_layout, which is distinct from container, the root.
   */
  @NonNull
  public final RelativeLayout cellLayout;

  @NonNull
  public final LinearLayout columnHeaderCellsContainer;

  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final TextView columnHeaderOneText;

  @NonNull
  public final TextView columnHeaderTwoText;

  @NonNull
  public final ImageView commentIcon;

  private TableViewColumnHeaderBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout cellLayout, @NonNull LinearLayout columnHeaderCellsContainer,
      @NonNull RelativeLayout container, @NonNull TextView columnHeaderOneText,
      @NonNull TextView columnHeaderTwoText, @NonNull ImageView commentIcon) {
    this.rootView = rootView;
    this.cellLayout = cellLayout;
    this.columnHeaderCellsContainer = columnHeaderCellsContainer;
    this.container = container;
    this.columnHeaderOneText = columnHeaderOneText;
    this.columnHeaderTwoText = columnHeaderTwoText;
    this.commentIcon = commentIcon;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TableViewColumnHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so bind gets the header root; parent, if given, still supplies the
    // root's layout params.
    View root = inflater.inflate(R.layout.table_view_column_header_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TableViewColumnHeaderBinding bind(@NonNull View rootView) {
    int id;
    // id must be assigned before every break, because Java's definite-assignment rule requires it
    // for the getResourceName call after the block.
    missingId: {
      id = R.id.cell_layout;
      RelativeLayout cellLayout = rootView.findViewById(id);
      if (cellLayout == null) {
        break missingId;
      }

      id = R.id.column_header_cells_container_layout;
      LinearLayout columnHeaderCellsContainer = rootView.findViewById(id);
      if (columnHeaderCellsContainer == null) {
        break missingId;
      }

      // Cast after two lookups have succeeded; a root of another type fails here with
      // ClassCastException.
      RelativeLayout container = (RelativeLayout) rootView;

      id = R.id.column_header_one_tv;
      TextView columnHeaderOneText = rootView.findViewById(id);
      if (columnHeaderOneText == null) {
        break missingId;
      }

      id = R.id.column_header_two_tv;
      TextView columnHeaderTwoText = rootView.findViewById(id);
      if (columnHeaderTwoText == null) {
        break missingId;
      }

      id = R.id.comment_iv;
      ImageView commentIcon = rootView.findViewById(id);
      if (commentIcon == null) {
        break missingId;
      }

      return new TableViewColumnHeaderBinding((RelativeLayout) rootView, cellLayout,
          columnHeaderCellsContainer, container, columnHeaderOneText, columnHeaderTwoText,
          commentIcon);
    }
    // For example, if column_header_two_tv is missing, cell_layout, the cells container and
    // column_header_one_tv resolve first. The break then leaves id at R.id.column_header_two_tv,
    // which is the ID reported, and comment_iv is never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
