/*
 * Turns a medication Child and its children into one inflated medication_container view.
 * buildMedicationView fills section_tv, dose_tv, frequency_tv and length_tv from the children
 * according to each child's ElementType. Value fields get the font named by
 * R.string.font_roboto_regular. Three cases write to dose_tv (header sequence 2, dosage and
 * route), so the order of the children decides what dose_tv finally shows.
 */
package com.drarato.compass.ui.prescription.containers;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarato.compass.R;
import com.drarato.compass.network.response.prescription.Child;
import com.drarato.compass.ui.custom.PlaceholderView;
import com.drarato.compass.ui.patientdetails.requests.DisplayValues;
import com.drarato.compass.ui.patientdetails.requests.ElementType;

import java.util.Iterator;
import java.util.List;

/**
 * Builds the view for a medication section.
 */
public class MedicationViewBuilder {

    private final Context context;

    public MedicationViewBuilder(Context context) {
        this.context = context;
    }

    private void applyRobotoFont(TextView textView) {
        // Creates the typeface from the family name stored in the string resource. The style
        // argument 0 passed to setTypeface is Typeface.NORMAL.
        textView.setTypeface(Typeface.create(context.getResources().getString(R.string.font_roboto_regular), Typeface.NORMAL), 0);
    }

    public View buildMedicationView(Child child) {
        // A null child produces a PlaceholderView instead of an inflated layout.
        if (child == null)
            return new PlaceholderView(context);
        // Inflating without a parent drops the layout params from the XML root, so they are set by
        // hand below.
        View view = LayoutInflater.from(context).inflate(R.layout.medication_container, null);
        int margin = (int) (context.getResources().getDimension(R.dimen.margin_normal));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Margins go on the left, right and bottom; the top margin is 0.
        params.setMargins(margin, 0, margin, margin);
        view.setLayoutParams(params);
        // The parent's own value goes into section_tv only when the parent is a MedicineName
        // element. A header child with sequence 1 later in the loop overwrites it.
        if (child.getSectionControlTypeID() == ElementType.MedicineName.getValue()) {
            TextView textView = view.findViewById(R.id.section_tv);
            textView.setText(DisplayValues.displayOrDash(child.getValue()));
            applyRobotoFont((TextView) view.findViewById(R.id.section_tv));
        }
        List<Child> orderList = child.getChildren();
        Iterator iterator = orderList.iterator();
        while (iterator.hasNext()) {
            Child childItem = (Child) iterator.next();
            ElementType childViewType = ElementType.fromValue(childItem.getSectionControlTypeID());
            switch (childViewType) {
                case MedicationHeader:
                    // attributeSequence selects the header's column: 1 is section_tv, 2 is dose_tv
                    // and 3 is length_tv. Any other number is skipped.
                    switch (childItem.getAttributeSequence()) {
                        case 1:
                            TextView textView = view.findViewById(R.id.section_tv);
                            textView.setText(childItem.getSectionName());
                            break;
                        case 2:
                            TextView doseView = view.findViewById(R.id.dose_tv);
                            doseView.setText(childItem.getSectionName());
                            break;
                        case 3:
                            TextView lengthView = view.findViewById(R.id.length_tv);
                            lengthView.setText(childItem.getSectionName());
                            break;
                        default:
                            break;
                    }
                    break;
                case MedicineDosage:
                    TextView dosageView = view.findViewById(R.id.dose_tv);
                    // The trailing space lets a later MedicineRoute child append to this text.
                    // Assuming displayOrDash returns the values unchanged, dosage "10 mg" followed
                    // by route "oral" gives "10 mg oral".
                    dosageView.setText(DisplayValues.displayOrDash(childItem.getValue()) + " ");
                    applyRobotoFont((TextView) view.findViewById(R.id.dose_tv));
                    break;
                case MedicineFrequency:
                    TextView frequencyView = view.findViewById(R.id.frequency_tv);
                    frequencyView.setText(DisplayValues.displayOrDash(childItem.getValue()));
                    applyRobotoFont((TextView) view.findViewById(R.id.frequency_tv));
                    break;
                case MedicineRoute:
                    TextView routeView = view.findViewById(R.id.dose_tv);
                    // Appends instead of replacing, so the result depends on order. A route placed
                    // after a sequence-2 header is added to the header text. A route placed before
                    // the dosage is overwritten when the dosage case runs.
                    routeView.setText(routeView.getText().toString().concat(DisplayValues.displayOrDash(childItem.getValue())));
                    applyRobotoFont((TextView) view.findViewById(R.id.dose_tv));
                    break;
                case MedicineTimeLength:
                    TextView lengthView = view.findViewById(R.id.length_tv);
                    lengthView.setText(DisplayValues.displayOrDash(childItem.getValue()));
                    applyRobotoFont((TextView) view.findViewById(R.id.length_tv));
                    break;
                default:
                    // The nested view is built but not attached
                    buildMedicationView(childItem);
                    break;
            }
        }
        return view;
    }
}
