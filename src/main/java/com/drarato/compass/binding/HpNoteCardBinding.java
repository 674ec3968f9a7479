package com.drarato.compass.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.drarato.compass.R;
import com.drarato.compass.notes.cards.hpnote.HpNoteCardView;

/**
 * Binds physical_exam_card, whose root is the card view. There are no child lookups.
 */
public final class HpNoteCardBinding implements ViewBinding {
  @NonNull
  private final HpNoteCardView rootView;

  private HpNoteCardBinding(@NonNull HpNoteCardView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public HpNoteCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static HpNoteCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HpNoteCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.hp_note_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HpNoteCardBinding bind(@NonNull View rootView) {
    // Fails at once with the parameter name rather than at the cast below.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new HpNoteCardBinding((HpNoteCardView) rootView);
  }
}
