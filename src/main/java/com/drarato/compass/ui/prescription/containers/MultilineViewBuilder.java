/*
 * Inflates multiline_container and puts the child's value, after DisplayValues.displayOrDash, into
 * multiline_tv. The content description is "multiline_tv-" followed by the section name after
 * CommonUtils.removeSpaces, which gives each multiline field a label tied to its section.
 */
package com.drarato.compass.ui.prescription.containers;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.drarato.compass.R;
import com.drarato.compass.ui.patientdetails.requests.DisplayValues;
import com.drarato.compass.ui.prescription.delayorder.DynamicContainerParameters;
import com.drarato.compass.util.CommonUtils;

/**
 * Builds the view for a multiline text section.
 */
public class MultilineViewBuilder {

    public View buildMultilineView(DynamicContainerParameters model) {

        View view = LayoutInflater.from(model.getContext()).inflate(R.layout.multiline_container, null);
        String value = DisplayValues.displayOrDash(model.getChild().getValue());
        TextView textView = view.findViewById(R.id.multiline_tv);
        textView.setText(value);
        textView.setContentDescription("multiline_tv-" + CommonUtils.removeSpaces(model.getChild().getSectionName()));
        return view;
    }
}
