/*
 * Binds an order card whose CardView root holds left and right background panels, a checkbox,
 * date, gender and patient-name labels, and an expandable description with a read-more label. It
 * also holds sign and refuse labels. bind splits the children into two groups. Five row containers
 * are looked up without checks and may be null. Every other child is required and aborts binding
 * with a NullPointerException naming the first absent id. The card is the root itself, so cardView
 * and getRoot return the same object.
 */
package com.drarato.compass.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import com.drarato.compass.R;
import com.drarato.compass.ui.custom.expandabletextview.CustomExpandableTextView;

public final class ItemUnsignedOrderBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  /**
   * Filled by an unchecked lookup, so it is null whenever the layout in use has no
   * desc_container_ll; callers must null-check it before use.
   */
  @Nullable
  public final LinearLayout descContainer;

  /**
   * Null when the layout has no order_date_rl, like the other nullable row fields.
   */
  @Nullable
  public final RelativeLayout orderDateRow;

  /**
   * Null when the layout has no order_details_rl.
   */
  @Nullable
  public final RelativeLayout orderDetailsRow;

  /**
   * Null when the layout has no patient_detail_rl.
   */
  @Nullable
  public final RelativeLayout patientDetailRow;

  /**
   * Null when the layout has no patient_rl.
   */
  @Nullable
  public final RelativeLayout patientRow;

  /**
   * Same instance as rootView, exposed as a public field.
   */
  @NonNull
  public final CardView cardView;

  @NonNull
  public final RelativeLayout leftBackground;

  @NonNull
  public final AppCompatCheckBox orderCheckBox;

  @NonNull
  public final TextView orderDateText;

  /**
   * Declared as CustomExpandableTextView, so the view at order_desc_txt must be of that class or
   * the assignment from findViewById throws ClassCastException.
   */
  @NonNull
  public final CustomExpandableTextView orderDescText;

  @NonNull
  public final TextView orderGenderText;

  @NonNull
  public final TextView patientNameText;

  @NonNull
  public final TextView readMoreText;

  @NonNull
  public final TextView refuseText;

  @NonNull
  public final RelativeLayout rightBackground;

  @NonNull
  public final TextView signText;

  @NonNull
  public final LinearLayout unsignedOrderLayout;

  private ItemUnsignedOrderBinding(@NonNull CardView rootView,
      @Nullable LinearLayout descContainer, @Nullable RelativeLayout orderDateRow,
      @Nullable RelativeLayout orderDetailsRow, @Nullable RelativeLayout patientDetailRow,
      @Nullable RelativeLayout patientRow, @NonNull CardView cardView,
      @NonNull RelativeLayout leftBackground, @NonNull AppCompatCheckBox orderCheckBox,
      @NonNull TextView orderDateText, @NonNull CustomExpandableTextView orderDescText,
      @NonNull TextView orderGenderText, @NonNull TextView patientNameText,
      @NonNull TextView readMoreText, @NonNull TextView refuseText,
      @NonNull RelativeLayout rightBackground, @NonNull TextView signText,
      @NonNull LinearLayout unsignedOrderLayout) {
    this.rootView = rootView;
    this.descContainer = descContainer;
    this.orderDateRow = orderDateRow;
    this.orderDetailsRow = orderDetailsRow;
    this.patientDetailRow = patientDetailRow;
    this.patientRow = patientRow;
    this.cardView = cardView;
    this.leftBackground = leftBackground;
    this.orderCheckBox = orderCheckBox;
    this.orderDateText = orderDateText;
    this.orderDescText = orderDescText;
    this.orderGenderText = orderGenderText;
    this.patientNameText = patientNameText;
    this.readMoreText = readMoreText;
    this.refuseText = refuseText;
    this.rightBackground = rightBackground;
    this.signText = signText;
    this.unsignedOrderLayout = unsignedOrderLayout;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemUnsignedOrderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent true the root is added after inflation, so parent must not be null in
    // that case.
    View root = inflater.inflate(R.layout.item_unsigned_order, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemUnsignedOrderBinding bind(@NonNull View rootView) {
    // Views without a null check are optional and may be absent in some layout variants.
    int id;
    missingId: {
      // This cast runs before any lookup, so a root that is not a CardView fails with
      // ClassCastException before any missing-id check.
      CardView cardView = (CardView) rootView;

      // Optional lookups pass the id directly and leave the id variable untouched, so the error
      // message can only ever name a required view, never one of these rows.
      LinearLayout descContainer = rootView.findViewById(R.id.desc_container_ll);
      id = R.id.left_background;
      RelativeLayout leftBackground = rootView.findViewById(id);
      if (leftBackground == null) {
        break missingId;
      }

      id = R.id.order_cb;
      AppCompatCheckBox orderCheckBox = rootView.findViewById(id);
      if (orderCheckBox == null) {
        break missingId;
      }

      // Interleaved between required lookups but unchecked; a null here does not stop the
      // remaining lookups.
      RelativeLayout orderDateRow = rootView.findViewById(R.id.order_date_rl);
      id = R.id.order_date_txt;
      TextView orderDateText = rootView.findViewById(id);
      if (orderDateText == null) {
        break missingId;
      }

      id = R.id.order_desc_txt;
      CustomExpandableTextView orderDescText = rootView.findViewById(id);
      if (orderDescText == null) {
        break missingId;
      }

      RelativeLayout orderDetailsRow = rootView.findViewById(R.id.order_details_rl);
      id = R.id.order_gender_txt;
      TextView orderGenderText = rootView.findViewById(id);
      if (orderGenderText == null) {
        break missingId;
      }

      RelativeLayout patientDetailRow = rootView.findViewById(R.id.patient_detail_rl);
      id = R.id.patient_name_tv;
      TextView patientNameText = rootView.findViewById(id);
      if (patientNameText == null) {
        break missingId;
      }

      RelativeLayout patientRow = rootView.findViewById(R.id.patient_rl);
      id = R.id.read_more_tv;
      TextView readMoreText = rootView.findViewById(id);
      if (readMoreText == null) {
        break missingId;
      }

      id = R.id.refuse_txt;
      TextView refuseText = rootView.findViewById(id);
      if (refuseText == null) {
        break missingId;
      }

      id = R.id.right_background;
      RelativeLayout rightBackground = rootView.findViewById(id);
      if (rightBackground == null) {
        break missingId;
      }

      id = R.id.sign_txt;
      TextView signText = rootView.findViewById(id);
      if (signText == null) {
        break missingId;
      }

      id = R.id.unsigned_order_layout;
      LinearLayout unsignedOrderLayout = rootView.findViewById(id);
      if (unsignedOrderLayout == null) {
        break missingId;
      }

      // rootView is passed twice, once as the private root and once as the public cardView.
      return new ItemUnsignedOrderBinding((CardView) rootView, descContainer, orderDateRow,
          orderDetailsRow, patientDetailRow, patientRow, cardView, leftBackground, orderCheckBox,
          orderDateText, orderDescText, orderGenderText, patientNameText, readMoreText, refuseText,
          rightBackground, signText, unsignedOrderLayout);
    }
    // Only required views reach this point; for example, a layout without sign_txt produces the
    // message with that id's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
