/*
 * Binds fragment_prescription_details: a RelativeLayout root holding a nested scroll view, two
 * linear containers and an order card that has its own OrderCardBinding. bind resolves the
 * children in a fixed order, binds the order card through OrderCardBinding.bind, and constructs
 * the instance only when all lookups succeed.
 */
package com.drarato.compass.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

import com.drarato.compass.R;

public final class PrescriptionDetailsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout containerLayout;

  @NonNull
  public final LinearLayout containerLayoutNoScroll;

  /**
   * Same view as rootView; bind passes the cast root for both.
   */
  @NonNull
  public final RelativeLayout contentLayout;

  /**
   * A nested binding rather than a view: the order card's root and children are reached through
   * this object.
   */
  @NonNull
  public final OrderCardBinding ordersCard;

  @NonNull
  public final NestedScrollView prescriptionDetailScroll;

  private PrescriptionDetailsBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout containerLayout, @NonNull LinearLayout containerLayoutNoScroll,
      @NonNull RelativeLayout contentLayout, @NonNull OrderCardBinding ordersCard,
      @NonNull NestedScrollView prescriptionDetailScroll) {
    this.rootView = rootView;
    this.containerLayout = containerLayout;
    this.containerLayoutNoScroll = containerLayoutNoScroll;
    this.contentLayout = contentLayout;
    this.ordersCard = ordersCard;
    this.prescriptionDetailScroll = prescriptionDetailScroll;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PrescriptionDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching; attachToParent true adds the tree to parent, which must then be
    // non-null.
    View root = inflater.inflate(R.layout.fragment_prescription_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PrescriptionDetailsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.container_layout;
      LinearLayout containerLayout = (LinearLayout) rootView.findViewById(id);
      if (containerLayout == null) {
        break missingId;
      }

      id = R.id.container_layout_no_scroll;
      LinearLayout containerLayoutNoScroll = (LinearLayout) rootView.findViewById(id);
      if (containerLayoutNoScroll == null) {
        break missingId;
      }

      // No lookup here: the root itself serves as contentLayout, so id still holds
      // container_layout_no_scroll at this point.
      RelativeLayout contentLayout = (RelativeLayout) rootView;

      id = R.id.orders_card_layout;
      View ordersCard = rootView.findViewById(id);
      if (ordersCard == null) {
        break missingId;
      }
      // Child lookups for the order card happen inside OrderCardBinding.bind, so any failure there
      // surfaces from that call rather than through this method's missing-id path.
      OrderCardBinding binding_ordersCard = OrderCardBinding.bind(ordersCard);

      id = R.id.prescription_detail_sv;
      NestedScrollView prescriptionDetailScroll = (NestedScrollView) rootView.findViewById(id);
      if (prescriptionDetailScroll == null) {
        break missingId;
      }

      // contentLayout appears twice: once as the root and once as the public field.
      return new PrescriptionDetailsBinding(contentLayout, containerLayout,
          containerLayoutNoScroll, contentLayout, binding_ordersCard, prescriptionDetailScroll);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
