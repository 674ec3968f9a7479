/*
 * Builds a key/value row from the parameter's child, showing its section name as the key and its
 * value as the value, each passed through DisplayValues.displayOrDash.
 */
package com.drarato.compass.ui.prescription.containers;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.drarato.compass.R;
import com.drarato.compass.ui.patientdetails.requests.DisplayValues;
import com.drarato.compass.ui.prescription.delayorder.DynamicContainerParameters;

public class KeyValueViewBuilder {


    public View build(DynamicContainerParameters params) {
        // Inflated with a null parent, so the XML root's layout params are not applied; the
        // caller's container decides them when the view is added.
        View keyValueView = LayoutInflater.from(params.getContext()).inflate(R.layout.key_value_text_container, null);
        String key = DisplayValues.displayOrDash(params.getChild().getSectionName());
        ((TextView) keyValueView.findViewById(R.id.key_tv)).setText(key);
        String value = DisplayValues.displayOrDash(params.getChild().getValue());
        ((TextView) keyValueView.findViewById(R.id.value_tv)).setText(value);
        return keyValueView;
    }

}
