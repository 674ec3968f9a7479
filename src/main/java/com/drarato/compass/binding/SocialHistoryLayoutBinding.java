/*
 * Binds the social_history_layout: a LinearLayoutCompat root holding category and description text
 * views. inflate produces the view and defers to bind, which finds both text views and then builds
 * the binding, or throws naming the first one not found.
 */
package com.drarato.compass.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;

import com.drarato.compass.R;

public final class SocialHistoryLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat root;

  @NonNull
  public final TextView categoryTv;

  @NonNull
  public final TextView descriptionTv;

  /**
   * Refers to the same LinearLayoutCompat as root; both come from rootView.
   */
  @NonNull
  public final LinearLayoutCompat rootLayout;

  private SocialHistoryLayoutBinding(@NonNull LinearLayoutCompat root,
      @NonNull TextView categoryTv, @NonNull TextView descriptionTv,
      @NonNull LinearLayoutCompat rootLayout) {
    this.root = root;
    this.categoryTv = categoryTv;
    this.descriptionTv = descriptionTv;
    this.rootLayout = rootLayout;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return root;
  }

  @NonNull
  public static SocialHistoryLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.social_history_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SocialHistoryLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.category_tv;
      TextView categoryTv = rootView.findViewById(id);
      if (categoryTv == null) {
        break missingId;
      }

      id = R.id.description_tv;
      TextView descriptionTv = rootView.findViewById(id);
      if (descriptionTv == null) {
        break missingId;
      }

      // The cast comes only after both text views were found, so a missing child is reported ahead
      // of a wrong root type; a root of another class throws ClassCastException here.
      LinearLayoutCompat rootLayout = (LinearLayoutCompat) rootView;

      return new SocialHistoryLayoutBinding((LinearLayoutCompat) rootView, categoryTv,
          descriptionTv, rootLayout);
    }
    // Reached only by a break, with id set to category_tv or description_tv, whichever lookup
    // failed first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
