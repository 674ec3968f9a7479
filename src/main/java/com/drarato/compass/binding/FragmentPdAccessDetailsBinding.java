/*
 * Binds the access details layout, rooted at a RelativeLayout, to typed fields for its containers,
 * scroll view, table view, empty-state views and progress bar. inflate builds
 * fragment_pd_access_details, attaches it only on request, and calls bind. bind checks eight
 * required ids in order and throws a NullPointerException naming the first one missing.
 * contentLayout is not looked up: it is the root itself, so contentLayout and getRoot return the
 * same object.
 */
package com.drarato.compass.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.drarato.compass.R;
import com.drarato.compass.ui.custom.tableview.CustomTableView;

public final class FragmentPdAccessDetailsBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final LinearLayout accessDetailsContainer;

    @NonNull
    public final LinearLayout accessDetailsOrdersContainer;

    /**
     * Holds the same RelativeLayout as rootView, so changes through either field affect the one
     * root view.
     */
    @NonNull
    public final RelativeLayout contentLayout;

    @NonNull
    public final ScrollView accessDetailsScrollView;

    @NonNull
    public final LinearLayout accessDetailsSiteContainer;

    @NonNull
    public final CustomTableView accessTableView;

    @NonNull
    public final LinearLayout noRecordsLayout;

    @NonNull
    public final TextView noRecordsTv;

    @NonNull
    public final ProgressBar progressBar;

    /**
     * Private: only bind creates instances, once all eight required views are found.
     */
    private FragmentPdAccessDetailsBinding(@NonNull RelativeLayout rootView,
            @NonNull LinearLayout accessDetailsContainer,
            @NonNull LinearLayout accessDetailsOrdersContainer,
            @NonNull RelativeLayout contentLayout, @NonNull ScrollView accessDetailsScrollView,
            @NonNull LinearLayout accessDetailsSiteContainer,
            @NonNull CustomTableView accessTableView, @NonNull LinearLayout noRecordsLayout,
            @NonNull TextView noRecordsTv, @NonNull ProgressBar progressBar) {
        this.rootView = rootView;
        this.accessDetailsContainer = accessDetailsContainer;
        this.accessDetailsOrdersContainer = accessDetailsOrdersContainer;
        this.contentLayout = contentLayout;
        this.accessDetailsScrollView = accessDetailsScrollView;
        this.accessDetailsSiteContainer = accessDetailsSiteContainer;
        this.accessTableView = accessTableView;
        this.noRecordsLayout = noRecordsLayout;
        this.noRecordsTv = noRecordsTv;
        this.progressBar = progressBar;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentPdAccessDetailsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false and the view is added by hand; parent must be non-null when
        // attachToParent is true.
        View root = inflater.inflate(R.layout.fragment_pd_access_details, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // bind also accepts a view inflated elsewhere, as long as its root is a RelativeLayout
        // containing these ids.
        return bind(root);
    }

    @NonNull
    public static FragmentPdAccessDetailsBinding bind(@NonNull View rootView) {
        // A missing required view breaks out to the error below
        int id;
        missingId: {
            id = R.id.access_details_container;
            LinearLayout accessDetailsContainer = rootView.findViewById(id);
            if (accessDetailsContainer == null) {
                break missingId;
            }

            id = R.id.access_details_orders_container;
            LinearLayout accessDetailsOrdersContainer = rootView.findViewById(id);
            if (accessDetailsOrdersContainer == null) {
                break missingId;
            }

            // There is no lookup and no id update here: the root is reused, and if it is not a
            // RelativeLayout the cast throws ClassCastException before the remaining lookups run.
            RelativeLayout contentLayout = (RelativeLayout) rootView;

            // The id access_details_scrollView mixes camel case into snake case; the layout must
            // use exactly this name.
            id = R.id.access_details_scrollView;
            ScrollView accessDetailsScrollView = rootView.findViewById(id);
            if (accessDetailsScrollView == null) {
                break missingId;
            }

            id = R.id.access_details_site_container;
            LinearLayout accessDetailsSiteContainer = rootView.findViewById(id);
            if (accessDetailsSiteContainer == null) {
                break missingId;
            }

            // The table view must be a CustomTableView or a subtype, or this assignment throws
            // ClassCastException.
            id = R.id.access_table_view;
            CustomTableView accessTableView = rootView.findViewById(id);
            if (accessTableView == null) {
                break missingId;
            }

            // The no-records layout and its text are required even when records exist, since every
            // lookup here is checked.
            id = R.id.no_records_layout;
            LinearLayout noRecordsLayout = rootView.findViewById(id);
            if (noRecordsLayout == null) {
                break missingId;
            }

            id = R.id.no_records_tv;
            TextView noRecordsTv = rootView.findViewById(id);
            if (noRecordsTv == null) {
                break missingId;
            }

            id = R.id.progress_bar;
            ProgressBar progressBar = rootView.findViewById(id);
            if (progressBar == null) {
                break missingId;
            }

            // The root is cast a second time here; the same cast already succeeded above, so this
            // one cannot fail.
            return new FragmentPdAccessDetailsBinding((RelativeLayout) rootView,
                    accessDetailsContainer, accessDetailsOrdersContainer, contentLayout,
                    accessDetailsScrollView, accessDetailsSiteContainer, accessTableView,
                    noRecordsLayout, noRecordsTv, progressBar);
        }
        // For a missing table view the message ends with "com.drarato.compass:id/access_table_view".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
