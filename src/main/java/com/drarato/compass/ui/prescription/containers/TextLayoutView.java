/*
 * Shows a read-only title and value for one child, with 3dp top and bottom margins and the value
 * passed through DisplayValues.displayOrDash.
 */
package com.drarato.compass.ui.prescription.containers;

import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drarato.compass.R;
import com.drarato.compass.network.response.prescription.Child;
import com.drarato.compass.ui.patientdetails.requests.DisplayValues;
import com.drarato.compass.ui.prescription.delayorder.DynamicContainerParameters;
import com.drarato.compass.util.CommonUtils;
import com.drarato.compass.util.UiUtils;

public class TextLayoutView extends LinearLayout {

    public TextLayoutView(DynamicContainerParameters params) {
        super(params.getContext());
        inflate(getContext(), R.layout.text_layout, this);
    }

    @NonNull
    public LinearLayout bind(@Nullable Child child) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);

        layoutParams.bottomMargin = (int) UiUtils.dpToPx(getContext(), 3);
        layoutParams.topMargin = (int) UiUtils.dpToPx(getContext(), 3);

        // Margins are applied even for a null child, which leaves the inflated texts untouched and
        // sets no content description.
        setLayoutParams(layoutParams);

        if (child == null) {
            return this;
        }

        TextView titleTv = findViewById(R.id.title_tv);
        TextView valueTv = findViewById(R.id.value_tv);
        titleTv.setText(child.getSectionName());
        valueTv.setText(DisplayValues.displayOrDash(child.getValue()));
        // Tags the view with a fixed prefix plus the section name after CommonUtils.removeSpaces.
        setContentDescription("text_container-" + CommonUtils.removeSpaces(child.getSectionName()));
        return this;
    }
}
