/*
 * Builds a read-only panel of dialysis prescription values from the children of the supplied
 * parameter's child. The constructor captures the context, the child list and the parent control
 * type. build() inflates a root layout and adds one inner LinearLayout, which runs horizontally on
 * tablets in landscape and vertically otherwise. It then passes each child to addSectionView.
 * Sections are drawn only when the parent control type is NoteContainer; each one shows its name
 * and a label/value row for each grandchild, skipping empty values flagged not to display.
 */
package com.drarato.compass.ui.prescription.containers;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drarato.compass.R;
import com.drarato.compass.network.response.prescription.Child;
import com.drarato.compass.ui.patientdetails.requests.ElementType;
import com.drarato.compass.ui.prescription.delayorder.DynamicContainerParameters;
import com.drarato.compass.util.UiUtils;

import java.util.List;

public class DialysisRxContainerBuilder {
    private final Context context;
    private final List<Child> children;
    /**
     * addSectionView compares this with NoteContainer by identity; null or any other type skips
     * every section, so build() returns a root holding only an empty inner container.
     */
    @Nullable
    private ElementType parentControlType;

    /**
     * Holds the view from the latest build() call; each call inflates a fresh root and overwrites
     * this.
     */
    private RelativeLayout rootView;

    public DialysisRxContainerBuilder(DynamicContainerParameters params) {
        context = params.getContext();
        children = params.getChild().getChildren();
        parentControlType = params.getParentControlType();

    }

    /**
     * Formats the label through the dialysis_label string with the child's section name. A null or
     * empty value shows the dialysis_no_value string instead, and a child reporting itself out of
     * range gets a salmon value colour.
     */
    private void addLabelValueItem(@NonNull LinearLayout container, Child child) {
        LinearLayout labelValueItem = (LinearLayout) View.inflate(context, R.layout.dialysis_label_value_item, null);
        TextView labelTV = labelValueItem.findViewById(R.id.label_tv);
        TextView valueTV = labelValueItem.findViewById(R.id.value_tv);
        labelTV.setText(context.getResources().getString(R.string.dialysis_label, child.getSectionName()));
        valueTV.setText(TextUtils.isEmpty(child.getValue()) ? context.getResources().getString(R.string.dialysis_no_value) : child.getValue());
        if (!child.isInRange()) {
            valueTV.setTextColor(context.getColor(R.color.salmon));
        }
        container.addView(labelValueItem);
    }

    private void addSectionView(@NonNull LinearLayout container, @NonNull Child child) {

        if (parentControlType == ElementType.NoteContainer) {
            LinearLayout sectionNameView = (LinearLayout) View.inflate(context, R.layout.dialysis_section_view, null);
            // On tablets in landscape each section gets width 0 and weight 1, so the sections
            // share the horizontal row from build() equally; for example, three sections each take
            // a third.
            if (UiUtils.isTablet(context) && UiUtils.isLandscape(context)) {
                sectionNameView.setLayoutParams(new LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.WRAP_CONTENT, 1
                ));

            }
            LinearLayout linearLayout = sectionNameView.findViewById(R.id.dialysis_view);
            TextView sectionNameTV = sectionNameView.findViewById(R.id.section_name_tv);

            String sectionName = child.getSectionName();
            // A null name hides the title view entirely, while an empty name leaves it visible
            // with no text.
            if (sectionName != null) {
                sectionNameTV.setText(sectionName);
            } else {
                sectionNameTV.setVisibility(View.GONE);
            }

            // A section with no children still adds its title view, just without rows.
            if (child.getChildren() != null) {
                for (Child labelValue : child.getChildren()) {
                    if (!isHiddenNoValue(labelValue)) {
                        addLabelValueItem(linearLayout, labelValue);
                    }
                }
            }

            container.addView(sectionNameView);
        }

    }

    // An item without a value is hidden when it is marked not to be displayed in that case.
    private boolean isHiddenNoValue(Child labelValue) {
        return TextUtils.isEmpty(labelValue.getValue()) && labelValue.getDisplayIfNoValue() != null && !labelValue.getDisplayIfNoValue();
    }

    @NonNull
    public View build() {
        rootView = (RelativeLayout) View.inflate(context, R.layout.dialysis_rx_container, null);
        LinearLayout container = rootView.findViewById(R.id.dialysis_data);

        // A null or empty child list returns the root without adding the inner container.
        if (children != null && !children.isEmpty()) {
            LinearLayout childContainer = new LinearLayout(context);
            if (UiUtils.isTablet(context) && UiUtils.isLandscape(context)) {
                childContainer.setOrientation(LinearLayout.HORIZONTAL);
            } else {
                childContainer.setOrientation(LinearLayout.VERTICAL);
            }
            container.addView(childContainer);

            for (Child x : children) {
                addSectionView(childContainer, x);
            }
        }

        return rootView;
    }
}
