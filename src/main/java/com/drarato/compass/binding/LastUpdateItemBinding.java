/*
 * Binds a last-update row: a date label, a second label and a separator inside a
 * LinearLayoutCompat root. bind requires all three children and reports the first missing id in a
 * NullPointerException. It reuses the root as the container field rather than looking it up, so
 * container and getRoot are the same object.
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

public final class LastUpdateItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final TextView dateText;

  @NonNull
  public final TextView lastUpdatedSocialText;

  /**
   * Typed as plain View, so any view class placed under the separator id is accepted.
   */
  @NonNull
  public final View separator;

  @NonNull
  public final LinearLayoutCompat container;

  private LastUpdateItemBinding(@NonNull LinearLayoutCompat rootView, @NonNull TextView dateText,
      @NonNull TextView lastUpdatedSocialText, @NonNull View separator,
      @NonNull LinearLayoutCompat container) {
    this.rootView = rootView;
    this.dateText = dateText;
    this.lastUpdatedSocialText = lastUpdatedSocialText;
    this.separator = separator;
    this.container = container;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static LastUpdateItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is attached by addView after inflation rather than by the inflater, so
    // attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.last_update_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LastUpdateItemBinding bind(@NonNull View rootView) {
    // Set before each lookup so that a break leaves it naming the view that was missing.
    int id;
    missingId: {
      id = R.id.date_tv;
      TextView dateText = rootView.findViewById(id);
      if (dateText == null) {
        break missingId;
      }

      id = R.id.last_updated_social_tv;
      TextView lastUpdatedSocialText = rootView.findViewById(id);
      if (lastUpdatedSocialText == null) {
        break missingId;
      }

      id = R.id.separator;
      View separator = rootView.findViewById(id);
      if (separator == null) {
        break missingId;
      }

      // The root itself serves as the container; the cast throws ClassCastException if the
      // layout's root is not a LinearLayoutCompat.
      LinearLayoutCompat container = (LinearLayoutCompat) rootView;

      return new LastUpdateItemBinding((LinearLayoutCompat) rootView, dateText, lastUpdatedSocialText,
          separator, container);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
