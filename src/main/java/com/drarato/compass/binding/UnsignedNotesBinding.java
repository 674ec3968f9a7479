/*
 * Binds fragment_unsigned_notes, a ConstraintLayout root with a no-notes image, a no-notes text
 * and their LinearLayout, a progress bar and a RecyclerView for unsigned notes. inflate creates
 * the view detached, optionally adds it to the parent, and passes it to bind. bind finds each
 * child by ID and returns a binding only when all five are present.
 */
package com.drarato.compass.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.drarato.compass.R;

public final class UnsignedNotesBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final ImageView noNotesIv;

  @NonNull
  public final LinearLayout noNotesLayout;

  @NonNull
  public final TextView noNotesTv;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * Same ConstraintLayout instance as root, assigned from the single rootView in bind.
   */
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final RecyclerView unsignedNotesRv;

  private UnsignedNotesBinding(@NonNull ConstraintLayout root, @NonNull ImageView noNotesIv,
      @NonNull LinearLayout noNotesLayout, @NonNull TextView noNotesTv,
      @NonNull ProgressBar progressBar, @NonNull ConstraintLayout rootLayout,
      @NonNull RecyclerView unsignedNotesRv) {
    this.root = root;
    this.noNotesIv = noNotesIv;
    this.noNotesLayout = noNotesLayout;
    this.noNotesTv = noNotesTv;
    this.progressBar = progressBar;
    this.rootLayout = rootLayout;
    this.unsignedNotesRv = unsignedNotesRv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static UnsignedNotesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_unsigned_notes, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UnsignedNotesBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.no_notes_iv;
      ImageView noNotesIv = rootView.findViewById(id);
      if (noNotesIv == null) {
        break missingId;
      }

      id = R.id.no_notes_layout;
      LinearLayout noNotesLayout = rootView.findViewById(id);
      if (noNotesLayout == null) {
        break missingId;
      }

      id = R.id.no_notes_tv;
      TextView noNotesTv = rootView.findViewById(id);
      if (noNotesTv == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      // The cast sits between the progress_bar and unsigned_notes_rv lookups. A missing no_notes
      // or progress_bar view throws NullPointerException first, while a wrong root type throws
      // ClassCastException before unsigned_notes_rv is sought.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;

      // id is reassigned here after the cast, so if this lookup fails the message names
      // unsigned_notes_rv rather than progress_bar.
      id = R.id.unsigned_notes_rv;
      RecyclerView unsignedNotesRv = rootView.findViewById(id);
      if (unsignedNotesRv == null) {
        break missingId;
      }

      return new UnsignedNotesBinding((ConstraintLayout) rootView, noNotesIv, noNotesLayout,
          noNotesTv, progressBar, rootLayout, unsignedNotesRv);
    }
    // Resolved only on a failed lookup, so the resource-name call adds no work when every view is
    // found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
