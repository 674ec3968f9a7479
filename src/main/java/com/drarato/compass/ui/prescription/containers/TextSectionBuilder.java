/*
 * Builds one styled TextView that summarizes a medication entry from a Child. buildView takes the
 * last MedicineName and MedicineAdministrationDate values among the children and combines them
 * with the parent's own value into two lines. createTextView supplies the layout params, size,
 * color and style.
 */
package com.drarato.compass.ui.prescription.containers;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.drarato.compass.R;
import com.drarato.compass.network.response.prescription.Child;
import com.drarato.compass.ui.custom.PlaceholderView;
import com.drarato.compass.ui.patientdetails.requests.ElementType;
import com.drarato.compass.ui.prescription.delayorder.DynamicContainerParameters;

import java.util.List;

/**
 * This class will create a TextView for text sections.
 */
class TextSectionBuilder {

    private final Context context;

    TextSectionBuilder(DynamicContainerParameters model) {
        this.context = model.getContext();
    }

    @NonNull
    private TextView createTextView() {
        TextView textView = new TextView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Width 0 with weight 1 makes the view take its share of the free width in a horizontal
        // LinearLayout.
        params.weight = 1;
        int margin = (int) (context.getResources().getDimension(R.dimen.margin_normal));
        params.setMargins(margin, margin, margin, margin);
        textView.setLayoutParams(params);
        // getDimension already returns pixels, so the size is set in COMPLEX_UNIT_PX to avoid
        // scaling it a second time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.caption_text));
        textView.setTextColor(context.getColor(R.color.steel));
        textView.setTypeface(null, Typeface.NORMAL);
        return textView;
    }


    @NonNull
    View buildView(Child child) {
        // A null child produces a PlaceholderView.
        if (child == null)
            return new PlaceholderView(context);
        TextView textView = createTextView();
        List<Child> orderList = child.getChildren();
        String time = child.getValue();
        String medName = "";
        String adminDate = "";
        // When several children share a type, the last one wins. A type that is absent leaves its
        // part as an empty string.
        for (Child medChild : orderList) {
            ElementType childViewType = ElementType.fromValue(medChild.getSectionControlTypeID());
            if (childViewType == ElementType.MedicineName) {
                medName = medChild.getValue();
            } else if (childViewType == ElementType.MedicineAdministrationDate) {
                adminDate = medChild.getValue();
            }
        }

        // Date "Monday", value "08:00" and name "Ibuprofen" give "Monday" on the first line and
        // "08:00 Ibuprofen" on the second. A null value prints as "null".
        textView.setText(String.format("%s\n%s %s", adminDate, time, medName));
        return textView;

    }
}
