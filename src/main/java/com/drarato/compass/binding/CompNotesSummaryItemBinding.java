/*
 * Binds the comp_notes_summary_item layout: a FrameLayout root holding a card with a header, a
 * title, icons, a shimmer placeholder and a container box, each exposed as a final typed field.
 * Callers either inflate the layout, optionally attaching it, or pass an already inflated tree to
 * bind, which resolves all ten children by id before building the instance. Lookups run in a fixed
 * order and stop at the first absent view, so the exception names only that first missing id.
 */
package com.drarato.compass.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import com.drarato.compass.R;
import com.drarato.compass.ui.custom.ShimmerView;

public final class CompNotesSummaryItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView boxTitleTv;

  @NonNull
  public final RelativeLayout cardHeaderLayout;

  @NonNull
  public final LinearLayout containerBox;

  @NonNull
  public final TextView customMoreDetailsTv;

  /**
   * Typed only as View, so bind does no cast for it; any widget carrying focus_view satisfies the
   * lookup.
   */
  @NonNull
  public final View focusView;

  @NonNull
  public final ImageView informationIv;

  @NonNull
  public final CardView noteCardView;

  @NonNull
  public final ShimmerView notesSummaryShimmer;

  @NonNull
  public final LinearLayout sectionNameLayout;

  @NonNull
  public final ImageView subtitleIv;

  private CompNotesSummaryItemBinding(@NonNull FrameLayout rootView,
      @NonNull TextView boxTitleTv, @NonNull RelativeLayout cardHeaderLayout,
      @NonNull LinearLayout containerBox, @NonNull TextView customMoreDetailsTv,
      @NonNull View focusView, @NonNull ImageView informationIv, @NonNull CardView noteCardView,
      @NonNull ShimmerView notesSummaryShimmer, @NonNull LinearLayout sectionNameLayout,
      @NonNull ImageView subtitleIv) {
    this.rootView = rootView;
    this.boxTitleTv = boxTitleTv;
    this.cardHeaderLayout = cardHeaderLayout;
    this.containerBox = containerBox;
    this.customMoreDetailsTv = customMoreDetailsTv;
    this.focusView = focusView;
    this.informationIv = informationIv;
    this.noteCardView = noteCardView;
    this.notesSummaryShimmer = notesSummaryShimmer;
    this.sectionNameLayout = sectionNameLayout;
    this.subtitleIv = subtitleIv;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand for inflating without a parent: no layout params come from a container and nothing
   * is attached.
   */
  @NonNull
  public static CompNotesSummaryItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CompNotesSummaryItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here; the parent, when given, only shapes layout params, and
    // attaching happens on the next line, which needs a non-null parent.
    View root = inflater.inflate(R.layout.comp_notes_summary_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CompNotesSummaryItemBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress so the code after the labelled block can report which
    // view was absent; each step overwrites it before its findViewById.
    int id;
    // Any break leaves this block and skips the constructor; falling through to the return is the
    // only success path.
    missingId: {
      id = R.id.box_title_tv;
      TextView boxTitleTv = (TextView) rootView.findViewById(id);
      if (boxTitleTv == null) {
        break missingId;
      }

      id = R.id.card_header_rl;
      RelativeLayout cardHeaderLayout = (RelativeLayout) rootView.findViewById(id);
      if (cardHeaderLayout == null) {
        break missingId;
      }

      id = R.id.container_box;
      LinearLayout containerBox = (LinearLayout) rootView.findViewById(id);
      if (containerBox == null) {
        break missingId;
      }

      id = R.id.customMoreDetails_tv;
      TextView customMoreDetailsTv = (TextView) rootView.findViewById(id);
      if (customMoreDetailsTv == null) {
        break missingId;
      }

      id = R.id.focus_view;
      View focusView = rootView.findViewById(id);
      if (focusView == null) {
        break missingId;
      }

      id = R.id.information_iv;
      ImageView informationIv = (ImageView) rootView.findViewById(id);
      if (informationIv == null) {
        break missingId;
      }

      id = R.id.note_card_view;
      CardView noteCardView = (CardView) rootView.findViewById(id);
      if (noteCardView == null) {
        break missingId;
      }

      id = R.id.notes_summary_shimmer;
      ShimmerView notesSummaryShimmer = (ShimmerView) rootView.findViewById(id);
      if (notesSummaryShimmer == null) {
        break missingId;
      }

      id = R.id.section_name_ll;
      LinearLayout sectionNameLayout = (LinearLayout) rootView.findViewById(id);
      if (sectionNameLayout == null) {
        break missingId;
      }

      id = R.id.subtitle_iv;
      ImageView subtitleIv = (ImageView) rootView.findViewById(id);
      if (subtitleIv == null) {
        break missingId;
      }

      // The root is cast to FrameLayout here, so a tree whose root is another type passes every id
      // check and then fails with ClassCastException.
      return new CompNotesSummaryItemBinding((FrameLayout) rootView, boxTitleTv, cardHeaderLayout,
          containerBox, customMoreDetailsTv, focusView, informationIv, noteCardView,
          notesSummaryShimmer, sectionNameLayout, subtitleIv);
    }
    // Example: if note_card_view is absent, id last held R.id.note_card_view, and the message ends
    // with that id's full resource name in package:id/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
