/*
 * Binds the pended order row layout, giving typed fields for its order text, start and expiry
 * dates, refuse text, border, background and inner layouts. inflate creates the layout and passes
 * its root to bind. bind looks each required child up by ID, in a fixed order, and stores the
 * results in final public fields. The first missing child stops bind with a NullPointerException
 * that names its resource.
 */
package com.drarato.compass.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.drarato.compass.R;

public final class PendOrderItemBinding implements ViewBinding {
  /**
   * Returned by getRoot(); the public rootLayout field holds the same object.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView expiresDateText;

  @NonNull
  public final RelativeLayout leftBackground;

  @NonNull
  public final FrameLayout orderBorder;

  @NonNull
  public final TextView orderText;

  @NonNull
  public final LinearLayout pendedOrderItemLayout;

  @NonNull
  public final TextView refuseText;

  /**
   * Filled by casting the root, not by an ID lookup.
   */
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final TextView startDateLabelText;

  @NonNull
  public final LinearLayout startDateLayout;

  @NonNull
  public final TextView startDateText;

  private PendOrderItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView expiresDateText, @NonNull RelativeLayout leftBackground,
      @NonNull FrameLayout orderBorder, @NonNull TextView orderText,
      @NonNull LinearLayout pendedOrderItemLayout, @NonNull TextView refuseText,
      @NonNull ConstraintLayout rootLayout, @NonNull TextView startDateLabelText,
      @NonNull LinearLayout startDateLayout, @NonNull TextView startDateText) {
    this.rootView = rootView;
    this.expiresDateText = expiresDateText;
    this.leftBackground = leftBackground;
    this.orderBorder = orderBorder;
    this.orderText = orderText;
    this.pendedOrderItemLayout = pendedOrderItemLayout;
    this.refuseText = refuseText;
    this.rootLayout = rootLayout;
    this.startDateLabelText = startDateLabelText;
    this.startDateLayout = startDateLayout;
    this.startDateText = startDateText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PendOrderItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the parent only supplies layout params; the view is added after
    // inflation only if attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.item_pend_order, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PendOrderItemBinding bind(@NonNull View rootView) {
    // Breaking out of missingId reports the first required view that was not found.
    int id;
    // Each lookup first stores its ID in id, so a break leaves id naming the first view that was
    // not found; a found view of the wrong class throws ClassCastException rather than breaking.
    missingId: {
      id = R.id.expires_date_tv;
      TextView expiresDateText = (TextView) rootView.findViewById(id);
      if (expiresDateText == null) {
        break missingId;
      }

      id = R.id.left_background;
      RelativeLayout leftBackground = (RelativeLayout) rootView.findViewById(id);
      if (leftBackground == null) {
        break missingId;
      }

      id = R.id.order_border;
      FrameLayout orderBorder = (FrameLayout) rootView.findViewById(id);
      if (orderBorder == null) {
        break missingId;
      }

      id = R.id.order_text;
      TextView orderText = (TextView) rootView.findViewById(id);
      if (orderText == null) {
        break missingId;
      }

      id = R.id.pended_order_item_layout;
      LinearLayout pendedOrderItemLayout = (LinearLayout) rootView.findViewById(id);
      if (pendedOrderItemLayout == null) {
        break missingId;
      }

      id = R.id.refuse_txt;
      TextView refuseText = (TextView) rootView.findViewById(id);
      if (refuseText == null) {
        break missingId;
      }

      // The cast sits between lookups. If expires_date_tv is missing, bind reports that ID before
      // this line runs; if every earlier child exists but the root is not a ConstraintLayout,
      // ClassCastException is thrown here.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;

      // start_date_label_tv, start_date_ll and start_date_tv are separate required views; all
      // three must exist for bind to return.
      id = R.id.start_date_label_tv;
      TextView startDateLabelText = (TextView) rootView.findViewById(id);
      if (startDateLabelText == null) {
        break missingId;
      }

      id = R.id.start_date_ll;
      LinearLayout startDateLayout = (LinearLayout) rootView.findViewById(id);
      if (startDateLayout == null) {
        break missingId;
      }

      id = R.id.start_date_tv;
      TextView startDateText = (TextView) rootView.findViewById(id);
      if (startDateText == null) {
        break missingId;
      }

      return new PendOrderItemBinding((ConstraintLayout) rootView, expiresDateText, leftBackground,
          orderBorder, orderText, pendedOrderItemLayout, refuseText, rootLayout, startDateLabelText,
          startDateLayout, startDateText);
    }
    // Only reached by a break; getResourceName converts the stored ID into its full resource name
    // and throws Resources.NotFoundException for an unknown ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
