/*
 * Binds the order start delay dialog layout, whose root is a ScrollView, to nine typed fields.
 * inflate builds fragment_order_start_delay_dialog, adds it to a parent only when attachToParent
 * is true, and calls bind. bind looks up eight required children by id in a fixed order and stops
 * at the first one missing, throwing a NullPointerException with that view's resource name.
 * Otherwise it passes them all, with the cast root, to the private constructor.
 */
package com.drarato.compass.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.viewbinding.ViewBinding;

import com.drarato.compass.R;

public final class FragmentOrderStartDelayDialogBinding implements ViewBinding {
    /**
     * Kept private and exposed only through getRoot, which returns the ScrollView type rather than
     * a plain View.
     */
    @NonNull
    private final ScrollView rootView;

    @NonNull
    public final Button dialogButton;

    @NonNull
    public final TextView dialogDescription;

    @NonNull
    public final TextView dialogTitle;

    @NonNull
    public final LinearLayout orderStartDelayLayout;

    @NonNull
    public final AppCompatCheckBox orderStartDelayRemindCb;

    @NonNull
    public final TextView orderStartDelayRemindDescription;

    @NonNull
    public final LinearLayout orderStartDelayRemindLayout;

    @NonNull
    public final ProgressBar progressBar;

    /**
     * Private: instances come only from bind, which has already checked every field it passes in.
     */
    private FragmentOrderStartDelayDialogBinding(@NonNull ScrollView rootView,
            @NonNull Button dialogButton, @NonNull TextView dialogDescription,
            @NonNull TextView dialogTitle, @NonNull LinearLayout orderStartDelayLayout,
            @NonNull AppCompatCheckBox orderStartDelayRemindCb,
            @NonNull TextView orderStartDelayRemindDescription,
            @NonNull LinearLayout orderStartDelayRemindLayout, @NonNull ProgressBar progressBar) {
        this.rootView = rootView;
        this.dialogButton = dialogButton;
        this.dialogDescription = dialogDescription;
        this.dialogTitle = dialogTitle;
        this.orderStartDelayLayout = orderStartDelayLayout;
        this.orderStartDelayRemindCb = orderStartDelayRemindCb;
        this.orderStartDelayRemindDescription = orderStartDelayRemindDescription;
        this.orderStartDelayRemindLayout = orderStartDelayRemindLayout;
        this.progressBar = progressBar;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentOrderStartDelayDialogBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater itself does not attach the view; parent only supplies layout parameters,
        // and it must be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.fragment_order_start_delay_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // bind also works on a view inflated elsewhere, provided its root is a ScrollView holding
        // these ids.
        return bind(root);
    }

    @NonNull
    public static FragmentOrderStartDelayDialogBinding bind(@NonNull View rootView) {
        // A missing required view breaks out to the error below
        int id;
        // Lookup order decides which id is reported: with both the title and the button absent,
        // the button's id is reported because dialog_btn is checked first.
        missingId: {
            id = R.id.dialog_btn;
            Button dialogButton = rootView.findViewById(id);
            if (dialogButton == null) {
                break missingId;
            }

            id = R.id.dialog_description_tv;
            TextView dialogDescription = rootView.findViewById(id);
            if (dialogDescription == null) {
                break missingId;
            }

            id = R.id.dialog_title_tv;
            TextView dialogTitle = rootView.findViewById(id);
            if (dialogTitle == null) {
                break missingId;
            }

            id = R.id.order_start_delay_layout;
            LinearLayout orderStartDelayLayout = rootView.findViewById(id);
            if (orderStartDelayLayout == null) {
                break missingId;
            }

            id = R.id.order_start_delay_remind_cb;
            // The checkbox must be an AppCompatCheckBox or a subtype; findViewById's generic
            // return makes a plain CheckBox fail this assignment with ClassCastException.
            AppCompatCheckBox orderStartDelayRemindCb = rootView.findViewById(id);
            if (orderStartDelayRemindCb == null) {
                break missingId;
            }

            id = R.id.order_start_delay_remind_description;
            TextView orderStartDelayRemindDescription = rootView.findViewById(id);
            if (orderStartDelayRemindDescription == null) {
                break missingId;
            }

            id = R.id.order_start_delay_remind_layout;
            LinearLayout orderStartDelayRemindLayout = rootView.findViewById(id);
            if (orderStartDelayRemindLayout == null) {
                break missingId;
            }

            id = R.id.progress_bar;
            ProgressBar progressBar = rootView.findViewById(id);
            if (progressBar == null) {
                break missingId;
            }

            // Reached only when all eight lookups found a view; the ScrollView cast throws
            // ClassCastException if the inflated root is another type.
            return new FragmentOrderStartDelayDialogBinding((ScrollView) rootView, dialogButton,
                    dialogDescription, dialogTitle, orderStartDelayLayout, orderStartDelayRemindCb,
                    orderStartDelayRemindDescription, orderStartDelayRemindLayout, progressBar);
        }
        // getResourceName gives "package:type/entry", e.g. "com.drarato.compass:id/dialog_btn" when
        // the button is missing.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
