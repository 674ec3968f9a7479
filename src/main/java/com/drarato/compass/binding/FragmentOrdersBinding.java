/*
 * Binds the orders fragment layout, rooted at a RelativeLayout, to typed fields for its header
 * texts, list, progress bar and signing controls. inflate builds fragment_orders, attaches it to a
 * parent only on request, and calls bind. bind checks ten required ids in order and throws a
 * NullPointerException naming the first one missing. ordersFragmentLayout is looked up without a
 * check, so it is the one field that may be null.
 */
package com.drarato.compass.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.drarato.compass.R;
import com.drarato.compass.ui.custom.SlideToActionView;

public final class FragmentOrdersBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final TextView orderingPhysicianTv;

    /**
     * Nullable, unlike every other field here; code reading it must check for null first.
     */
    @Nullable
    public final ConstraintLayout ordersFragmentLayout;

    @NonNull
    public final TextView pendOrdersNotActiveTv;

    @NonNull
    public final TextView pendOrdersTitleTv;

    /**
     * Declared as a TextView despite its name, so the layout's view with this id must be a
     * TextView or a subtype.
     */
    @NonNull
    public final TextView physicianSpinner;

    @NonNull
    public final ProgressBar progressBarOrders;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final FrameLayout signOrdersContainer;

    @NonNull
    public final LinearLayout signPendedOrderBanner;

    /**
     * Bound from the id sign_stav; the view must be a SlideToActionView, or the assignment in bind
     * throws ClassCastException.
     */
    @NonNull
    public final SlideToActionView signSlider;

    @NonNull
    public final TextView signedOrdersCountTv;

    /**
     * Private: only bind creates instances, after checking every required view.
     */
    private FragmentOrdersBinding(@NonNull RelativeLayout rootView,
            @NonNull TextView orderingPhysicianTv,
            @Nullable ConstraintLayout ordersFragmentLayout,
            @NonNull TextView pendOrdersNotActiveTv, @NonNull TextView pendOrdersTitleTv,
            @NonNull TextView physicianSpinner, @NonNull ProgressBar progressBarOrders,
            @NonNull RecyclerView recyclerView, @NonNull FrameLayout signOrdersContainer,
            @NonNull LinearLayout signPendedOrderBanner, @NonNull SlideToActionView signSlider,
            @NonNull TextView signedOrdersCountTv) {
        this.rootView = rootView;
        this.orderingPhysicianTv = orderingPhysicianTv;
        this.ordersFragmentLayout = ordersFragmentLayout;
        this.pendOrdersNotActiveTv = pendOrdersNotActiveTv;
        this.pendOrdersTitleTv = pendOrdersTitleTv;
        this.physicianSpinner = physicianSpinner;
        this.progressBarOrders = progressBarOrders;
        this.recyclerView = recyclerView;
        this.signOrdersContainer = signOrdersContainer;
        this.signPendedOrderBanner = signPendedOrderBanner;
        this.signSlider = signSlider;
        this.signedOrdersCountTv = signedOrdersCountTv;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentOrdersBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false and the view is added by hand; parent must be non-null when
        // attachToParent is true.
        View root = inflater.inflate(R.layout.fragment_orders, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // The returned binding's getRoot is the same view that was just inflated and possibly
        // attached.
        return bind(root);
    }

    @NonNull
    public static FragmentOrdersBinding bind(@NonNull View rootView) {
        // A missing required view breaks out to the error below
        int id;
        // Each required lookup writes id before calling findViewById, so after a break, id still
        // names the view that was not found.
        missingId: {
            id = R.id.ordering_physician_tv;
            TextView orderingPhysicianTv = rootView.findViewById(id);
            if (orderingPhysicianTv == null) {
                break missingId;
            }

            // Optional view: not present in every layout variant
            ConstraintLayout ordersFragmentLayout = rootView.findViewById(R.id.orders_fragment_layout);

            // The optional lookup above does not write id, so it can never be the id reported in
            // the error.
            id = R.id.pend_orders_not_active_tv;
            TextView pendOrdersNotActiveTv = rootView.findViewById(id);
            if (pendOrdersNotActiveTv == null) {
                break missingId;
            }

            id = R.id.pend_orders_title_tv;
            TextView pendOrdersTitleTv = rootView.findViewById(id);
            if (pendOrdersTitleTv == null) {
                break missingId;
            }

            id = R.id.physician_spinner;
            TextView physicianSpinner = rootView.findViewById(id);
            if (physicianSpinner == null) {
                break missingId;
            }

            id = R.id.progress_bar_orders;
            ProgressBar progressBarOrders = rootView.findViewById(id);
            if (progressBarOrders == null) {
                break missingId;
            }

            // This id is recyclerView in camel case, unlike the snake_case ids around it; renaming
            // it in the layout alone breaks this lookup.
            id = R.id.recyclerView;
            RecyclerView recyclerView = rootView.findViewById(id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.sign_orders_container;
            FrameLayout signOrdersContainer = rootView.findViewById(id);
            if (signOrdersContainer == null) {
                break missingId;
            }

            id = R.id.sign_pended_order_banner;
            LinearLayout signPendedOrderBanner = rootView.findViewById(id);
            if (signPendedOrderBanner == null) {
                break missingId;
            }

            id = R.id.sign_stav;
            SlideToActionView signSlider = rootView.findViewById(id);
            if (signSlider == null) {
                break missingId;
            }

            id = R.id.signed_orders_count_tv;
            TextView signedOrdersCountTv = rootView.findViewById(id);
            if (signedOrdersCountTv == null) {
                break missingId;
            }

            // All ten required views were found; the root cast throws ClassCastException if the
            // layout's root is not a RelativeLayout.
            return new FragmentOrdersBinding((RelativeLayout) rootView, orderingPhysicianTv,
                    ordersFragmentLayout, pendOrdersNotActiveTv, pendOrdersTitleTv, physicianSpinner,
                    progressBarOrders, recyclerView, signOrdersContainer, signPendedOrderBanner,
                    signSlider, signedOrdersCountTv);
        }
        // getResourceName gives "package:type/entry", e.g. "com.drarato.compass:id/sign_stav" when
        // the slider is missing.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
