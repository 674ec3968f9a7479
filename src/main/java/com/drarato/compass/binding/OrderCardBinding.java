/*
 * Binds an order card layout whose root is a LinearLayout. It offers only bind, which takes an
 * already inflated view, finds the divider, properties layout and title by id, and reuses the root
 * as cardLayout. A missing child throws a NullPointerException naming its id.
 */
package com.drarato.compass.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.drarato.compass.R;

public final class OrderCardBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * Typed as a plain View, so a view of any class with this id satisfies the lookup.
     */
    @NonNull
    public final View orderCardDivider;

    @NonNull
    public final LinearLayout orderPropertiesLayout;

    @NonNull
    public final TextView ordersCardTitleTv;

    /**
     * The same object as the root, kept under its own name; getRoot returns it too.
     */
    @NonNull
    public final LinearLayout cardLayout;

    private OrderCardBinding(@NonNull LinearLayout rootView, @NonNull View orderCardDivider,
            @NonNull LinearLayout orderPropertiesLayout, @NonNull TextView ordersCardTitleTv,
            @NonNull LinearLayout cardLayout) {
        this.rootView = rootView;
        this.orderCardDivider = orderCardDivider;
        this.orderPropertiesLayout = orderPropertiesLayout;
        this.ordersCardTitleTv = ordersCardTitleTv;
        this.cardLayout = cardLayout;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static OrderCardBinding bind(@NonNull View rootView) {
        // A missing required view breaks out to the error below
        int id;
        // A break leaves id at the failing lookup, for example orders_card_title_tv when only the
        // title is absent.
        missingId: {
            id = R.id.order_card_divider;
            View orderCardDivider = rootView.findViewById(id);
            if (orderCardDivider == null) {
                break missingId;
            }

            id = R.id.order_properties_layout;
            LinearLayout orderPropertiesLayout = rootView.findViewById(id);
            if (orderPropertiesLayout == null) {
                break missingId;
            }

            id = R.id.orders_card_title_tv;
            TextView ordersCardTitleTv = rootView.findViewById(id);
            if (ordersCardTitleTv == null) {
                break missingId;
            }

            // Taken from the root without a lookup, so id is not changed; a root that is not a
            // LinearLayout throws ClassCastException here.
            LinearLayout cardLayout = (LinearLayout) rootView;

            return new OrderCardBinding((LinearLayout) rootView, orderCardDivider,
                    orderPropertiesLayout, ordersCardTitleTv, cardLayout);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
