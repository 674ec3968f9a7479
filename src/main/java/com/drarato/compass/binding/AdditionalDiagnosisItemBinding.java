/*
 * Wraps the card layout for one additional diagnosis item so callers get typed references to its
 * views instead of looking them up by ID. inflate builds the layout, optionally attaches it to a
 * parent, and hands the root to bind. bind resolves each required child view by ID and stores it
 * in a final public field. A missing child ends bind with a NullPointerException that names the
 * missing resource.
 */
package com.drarato.compass.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import com.drarato.compass.R;

public final class AdditionalDiagnosisItemBinding implements ViewBinding {
  /**
   * Returned by getRoot(); it is the same CardView object that the public card field holds.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView addButtonText;

  @NonNull
  public final ImageButton addRemoveFavoriteButton;

  /**
   * Not a child lookup: bind casts the root itself, so card and getRoot() refer to one object.
   */
  @NonNull
  public final CardView card;

  @NonNull
  public final LinearLayout diagnosesContainer;

  @NonNull
  public final TextView diagnosisCodeText;

  @NonNull
  public final TextView diagnosisDescriptionText;

  @NonNull
  public final TextView diagnosisHccText;

  @NonNull
  public final RelativeLayout rightBackground;

  private AdditionalDiagnosisItemBinding(@NonNull CardView rootView,
      @NonNull TextView addButtonText, @NonNull ImageButton addRemoveFavoriteButton,
      @NonNull CardView card, @NonNull LinearLayout diagnosesContainer,
      @NonNull TextView diagnosisCodeText, @NonNull TextView diagnosisDescriptionText,
      @NonNull TextView diagnosisHccText, @NonNull RelativeLayout rightBackground) {
    this.rootView = rootView;
    this.addButtonText = addButtonText;
    this.addRemoveFavoriteButton = addRemoveFavoriteButton;
    this.card = card;
    this.diagnosesContainer = diagnosesContainer;
    this.diagnosisCodeText = diagnosisCodeText;
    this.diagnosisDescriptionText = diagnosisDescriptionText;
    this.diagnosisHccText = diagnosisHccText;
    this.rightBackground = rightBackground;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static AdditionalDiagnosisItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attachToRoot false so LayoutInflater can build layout params from
    // it without adding the view. The view is then added only when attachToParent is true, and in
    // that case parent must be non-null or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.item_additional_diagnosis, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdditionalDiagnosisItemBinding bind(@NonNull View rootView) {
    // Breaking out of missingId reports the first required view that was not found.
    int id;
    // Each step sets id before findViewById, so a break leaves id holding the ID that failed; if
    // several views are missing, only the first in this order is reported. A view found under the
    // ID but of another class fails its cast with ClassCastException instead.
    missingId: {
      id = R.id.add_btn_txt;
      TextView addButtonText = (TextView) rootView.findViewById(id);
      if (addButtonText == null) {
        break missingId;
      }

      id = R.id.add_remove_favorite_diagnosis_ib;
      ImageButton addRemoveFavoriteButton = (ImageButton) rootView.findViewById(id);
      if (addRemoveFavoriteButton == null) {
        break missingId;
      }

      // No null check is needed because this is the argument itself; a root that is not a CardView
      // throws ClassCastException here, before the remaining lookups run.
      CardView card = (CardView) rootView;

      id = R.id.diagnoses_container;
      LinearLayout diagnosesContainer = (LinearLayout) rootView.findViewById(id);
      if (diagnosesContainer == null) {
        break missingId;
      }

      id = R.id.diagnosis_code_tv;
      TextView diagnosisCodeText = (TextView) rootView.findViewById(id);
      if (diagnosisCodeText == null) {
        break missingId;
      }

      id = R.id.diagnosis_description_tv;
      TextView diagnosisDescriptionText = (TextView) rootView.findViewById(id);
      if (diagnosisDescriptionText == null) {
        break missingId;
      }

      id = R.id.diagnosis_hcc_tv;
      TextView diagnosisHccText = (TextView) rootView.findViewById(id);
      if (diagnosisHccText == null) {
        break missingId;
      }

      id = R.id.right_background;
      RelativeLayout rightBackground = (RelativeLayout) rootView.findViewById(id);
      if (rightBackground == null) {
        break missingId;
      }

      return new AdditionalDiagnosisItemBinding((CardView) rootView, addButtonText,
          addRemoveFavoriteButton, card, diagnosesContainer, diagnosisCodeText,
          diagnosisDescriptionText, diagnosisHccText, rightBackground);
    }
    // getResourceName turns the numeric ID into its full package:type/entry name for the message.
    // It throws Resources.NotFoundException if the ID is not a known resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
