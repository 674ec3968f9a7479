/*
 * Binds a notes list layout: a RelativeLayout root holding one RecyclerView. inflate creates the
 * tree and passes it to bind, whose only lookup is the list. container is the root itself, so
 * getRoot and container share one object.
 */
package com.drarato.compass.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.drarato.compass.R;

public final class MoreNotesBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final RecyclerView moreNotesList;

  private MoreNotesBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout container,
      @NonNull RecyclerView moreNotesList) {
    this.rootView = rootView;
    this.container = container;
    this.moreNotesList = moreNotesList;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MoreNotesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_more_notes, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MoreNotesBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // This root cast happens before id is assigned. It cannot reach the missing-view path, which
      // is entered only after the list lookup sets id.
      RelativeLayout container = (RelativeLayout) rootView;

      id = R.id.more_notes_list_rv;
      RecyclerView moreNotesList = (RecyclerView) rootView.findViewById(id);
      if (moreNotesList == null) {
        break missingId;
      }

      return new MoreNotesBinding((RelativeLayout) rootView, container, moreNotesList);
    }
    // Reached only when the RecyclerView is absent, so the message always names the list's ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
