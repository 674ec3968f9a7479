/*
 * Wraps a dialysis_table_view_cell_layout view in an object whose fields hold the root
 * LinearLayout and its four required child views. Callers either inflate the layout through
 * inflate, which passes the new view to bind, or pass an existing view straight to bind. bind
 * looks up each child by ID and throws if any is absent, so a returned binding always has every
 * field set.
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
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;

import com.drarato.compass.R;

public final class DialysisTableViewCellBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  /**
   * Same object as root; bind fills both from the one cast of the root view.
   */
  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final AppCompatTextView cellTv;

  @NonNull
  public final LinearLayout cellsContainerLayout;

  @NonNull
  public final ImageView commentIv;

  @NonNull
  public final TextView showMoreTv;

  private DialysisTableViewCellBinding(@NonNull LinearLayout root,
      @NonNull LinearLayout rootLayout, @NonNull AppCompatTextView cellTv,
      @NonNull LinearLayout cellsContainerLayout, @NonNull ImageView commentIv,
      @NonNull TextView showMoreTv) {
    this.root = root;
    this.rootLayout = rootLayout;
    this.cellTv = cellTv;
    this.cellsContainerLayout = cellsContainerLayout;
    this.commentIv = commentIv;
    this.showMoreTv = showMoreTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static DialysisTableViewCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root; attaching is
    // left to the next step, so inflate can pass the view to bind either way.
    View root = inflater.inflate(R.layout.dialysis_table_view_cell_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialysisTableViewCellBinding bind(@NonNull View rootView) {
    // The cast runs before any child lookup, so a root that is not a LinearLayout fails with
    // ClassCastException even when all children exist.
    LinearLayout rootLayout = (LinearLayout) rootView;

    int id;
    missingId: {
      id = R.id.cell_tv;
      AppCompatTextView cellTv = rootView.findViewById(id);
      if (cellTv == null) {
        break missingId;
      }

      id = R.id.cells_container_layout;
      LinearLayout cellsContainerLayout = rootView.findViewById(id);
      if (cellsContainerLayout == null) {
        break missingId;
      }

      id = R.id.comment_iv;
      ImageView commentIv = rootView.findViewById(id);
      if (commentIv == null) {
        break missingId;
      }

      id = R.id.show_more_tv;
      TextView showMoreTv = rootView.findViewById(id);
      if (showMoreTv == null) {
        break missingId;
      }

      return new DialysisTableViewCellBinding((LinearLayout) rootView, rootLayout, cellTv,
          cellsContainerLayout, commentIv, showMoreTv);
    }
    // id still holds the ID of the lookup that broke out. For example, if cell_tv and
    // cells_container_layout were found but comment_iv was not, id is R.id.comment_iv, so the
    // message names the first missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
