/*
 * Shows one prescription summary as a card. bind stores an id, an element type, a Child and a
 * PageTracker, and renderContent sets the title and asks DynamicViewFactory for the body view.
 * When the factory returns a PlaceholderView the card empties itself, and a later bind with real
 * content puts its layout back. showLoading and showContent swap a shimmer for the content
 * container, and do nothing if either view was not found in the inflated layout.
 */
package com.drarato.compass.ui.patientdetails.containers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.drarato.compass.R;
import com.drarato.compass.application.performance.PageTracker;
import com.drarato.compass.network.response.prescription.Child;
import com.drarato.compass.ui.custom.PlaceholderView;
import com.drarato.compass.ui.custom.ShimmerView;
import com.drarato.compass.ui.patientdetails.requests.DisplayValues;
import com.drarato.compass.ui.patientdetails.requests.ElementType;
import com.drarato.compass.ui.prescription.containers.DynamicViewFactory;
import com.drarato.compass.ui.prescription.delayorder.DynamicContainerParameters;

public class PrescriptionSummaryBoxView extends CardView {
    private PageTracker sourceProvider;
    private TextView titleView;
    private ShimmerView shimmerView;
    private LinearLayout containerLayout;
    private String summaryId;
    private ElementType displayType;
    private Child child;
    private RelativeLayout headerLayout;

    public PrescriptionSummaryBoxView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void stopShimmer() {
        if (shimmerView != null) {
            shimmerView.stopShimmer();
        }
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        return false;
    }

    /**
     * Stops the shimmer but leaves its visibility as it is, since hiding it is left to
     * showContent. With a null displayType only the title changes and the previous body stays.
     */
    private void renderContent() {
        titleView.setText(DisplayValues.displayOrDash(summaryId));
        stopShimmer();
        if (displayType != null) {
            // The old body is removed first, so repeated binds do not stack one dynamic view on
            // another in the container.
            containerLayout.removeAllViews();
            containerLayout.setGravity(Gravity.CENTER);
            // Only displayType, child and sourceProvider vary between renders; the other arguments
            // are fixed to ElementType.Default, nulls and an empty string.
            DynamicContainerParameters componentParams = new DynamicContainerParameters(getContext(), displayType, child,
                    ElementType.Default, null, null, null, "", null, sourceProvider);
            View dynamicViewContainer = DynamicViewFactory.createView(componentParams);

            // A placeholder means there is nothing to show, so the card is cleared; a card cleared
            // before gets its views back when it has something to show.
            if (dynamicViewContainer instanceof PlaceholderView) {
                removeAllViews();
            } else {
                // An empty card means an earlier placeholder cleared it. Reattaching only in that
                // case matters, because adding a view that already has a parent throws
                // IllegalStateException.
                if (getChildCount() == 0) {
                    addView((View) containerLayout.getParent());
                }
                containerLayout.addView(dynamicViewContainer);
            }
        }
    }

    private void initViews() {
        inflate(getContext(), R.layout.prescription_summary_list_item, this);
        titleView = findViewById(R.id.box_title_tv);
        shimmerView = findViewById(R.id.prescription_summary_shimmer);
        containerLayout = findViewById(R.id.container_box);
        headerLayout = findViewById(R.id.summary_card_header_rl);
    }

    public void showLoading() {
        if (shimmerView != null && containerLayout != null) {
            containerLayout.setVisibility(GONE);
            shimmerView.setVisibility(VISIBLE);
            shimmerView.startShimmer();
        }
    }

    public void showContent() {
        if (shimmerView != null && containerLayout != null) {
            shimmerView.stopShimmer();
            shimmerView.setVisibility(GONE);
            containerLayout.setVisibility(VISIBLE);
        }
    }

    /**
     * The fields are assigned before renderContent, which reads all four of them.
     */
    public void bind(String summaryId, ElementType displayType, Child child, PageTracker sourceProvider) {
        this.sourceProvider = sourceProvider;
        this.summaryId = summaryId;
        this.displayType = displayType;
        this.child = child;

        renderContent();
    }
}
