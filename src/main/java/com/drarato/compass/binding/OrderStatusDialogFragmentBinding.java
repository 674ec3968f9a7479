/*
 * Binds the order status dialog layout, rooted at a ScrollView, to two buttons, two text views and
 * a progress bar. inflate builds order_status_dialog_fragment, adds it to a parent only when
 * asked, and calls bind. bind checks the five ids in order and throws a NullPointerException
 * naming the first one missing. Otherwise the cast root and all five views go to the private
 * constructor.
 */
package com.drarato.compass.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.drarato.compass.R;

public final class OrderStatusDialogFragmentBinding implements ViewBinding {
    @NonNull
    private final ScrollView rootView;

    @NonNull
    public final Button clearButton;

    @NonNull
    public final Button finishButton;

    /**
     * Bound from order_pended_details_tv; orderPendedTitle below is bound from order_pended_tv.
     */
    @NonNull
    public final TextView orderPendedDetails;

    @NonNull
    public final TextView orderPendedTitle;

    @NonNull
    public final ProgressBar progressBar;

    private OrderStatusDialogFragmentBinding(@NonNull ScrollView rootView,
            @NonNull Button clearButton, @NonNull Button finishButton,
            @NonNull TextView orderPendedDetails, @NonNull TextView orderPendedTitle,
            @NonNull ProgressBar progressBar) {
        this.rootView = rootView;
        this.clearButton = clearButton;
        this.finishButton = finishButton;
        this.orderPendedDetails = orderPendedDetails;
        this.orderPendedTitle = orderPendedTitle;
        this.progressBar = progressBar;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static OrderStatusDialogFragmentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false and the view is added by hand; parent must be non-null when
        // attachToParent is true.
        View root = inflater.inflate(R.layout.order_status_dialog_fragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static OrderStatusDialogFragmentBinding bind(@NonNull View rootView) {
        // A missing required view breaks out to the error below
        int id;
        // Lookups run in field order, clear_btn first, so with both buttons missing the error
        // names clear_btn.
        missingId: {
            id = R.id.clear_btn;
            Button clearButton = rootView.findViewById(id);
            if (clearButton == null) {
                break missingId;
            }

            id = R.id.finish_btn;
            Button finishButton = rootView.findViewById(id);
            if (finishButton == null) {
                break missingId;
            }

            id = R.id.order_pended_details_tv;
            TextView orderPendedDetails = rootView.findViewById(id);
            if (orderPendedDetails == null) {
                break missingId;
            }

            id = R.id.order_pended_tv;
            TextView orderPendedTitle = rootView.findViewById(id);
            if (orderPendedTitle == null) {
                break missingId;
            }

            // Other layouts also use the id progress_bar; findViewById searches only this root's
            // tree, so they cannot clash here.
            id = R.id.progress_bar;
            ProgressBar progressBar = rootView.findViewById(id);
            if (progressBar == null) {
                break missingId;
            }

            // The ScrollView cast throws ClassCastException if the layout root changes type, even
            // with all five views present.
            return new OrderStatusDialogFragmentBinding((ScrollView) rootView, clearButton,
                    finishButton, orderPendedDetails, orderPendedTitle, progressBar);
        }
        // For a missing finish button the message ends with "com.drarato.compass:id/finish_btn".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
