/*
 * Binds one row item under a ConstraintLayout root, showing a location name, an image and a notes
 * count. bind checks the three child ids in order and throws a NullPointerException naming the
 * first missing one. The container field is not looked up: it is the root itself, so container and
 * getRoot return the same object.
 */
package com.drarato.compass.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.drarato.compass.R;

public final class ItemUnsignedNotesLocationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same instance as rootView, reachable as a public field while rootView itself is private.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final ImageView ivNotes;

  @NonNull
  public final TextView locationName;

  @NonNull
  public final TextView notesCount;

  private ItemUnsignedNotesLocationBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout container, @NonNull ImageView ivNotes,
      @NonNull TextView locationName, @NonNull TextView notesCount) {
    this.rootView = rootView;
    this.container = container;
    this.ivNotes = ivNotes;
    this.locationName = locationName;
    this.notesCount = notesCount;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemUnsignedNotesLocationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation is always detached; with attachToParent true the root is added afterwards, which
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.item_unsigned_notes_location, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemUnsignedNotesLocationBinding bind(@NonNull View rootView) {
    // Reassigned before each required lookup so the failure path can name the id that was not
    // found.
    int id;
    missingId: {
      id = R.id.img_notes;
      ImageView ivNotes = rootView.findViewById(id);
      if (ivNotes == null) {
        break missingId;
      }

      id = R.id.location_name;
      TextView locationName = rootView.findViewById(id);
      if (locationName == null) {
        break missingId;
      }

      id = R.id.notes_count;
      TextView notesCount = rootView.findViewById(id);
      if (notesCount == null) {
        break missingId;
      }

      // No lookup or null check is needed because the root is the container; the cast throws
      // ClassCastException if the root is not a ConstraintLayout.
      ConstraintLayout container = (ConstraintLayout) rootView;

      return new ItemUnsignedNotesLocationBinding((ConstraintLayout) rootView, container, ivNotes,
          locationName, notesCount);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
