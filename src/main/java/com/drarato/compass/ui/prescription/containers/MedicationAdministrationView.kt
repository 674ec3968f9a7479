/*
 * Renders one medication administration as a single styled text cell, or as a PlaceholderView when
 * no administration is given.
 */
package com.drarato.compass.ui.prescription.containers

import android.content.Context
import android.graphics.Typeface
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.drarato.compass.R
import com.drarato.compass.network.response.patientdetail.MedicationAdministration
import com.drarato.compass.ui.custom.PlaceholderView

class MedicationAdministrationView(private val context: Context,
                                   private val administration: MedicationAdministration?) {

    private fun createTextView(): TextView {
        val textView = TextView(context)
        // Zero width with weight 1 makes the cell share row width equally with other weighted
        // siblings in a horizontal LinearLayout.
        val params = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT)
        params.weight = 1F
        val margin = context.resources.getDimensionPixelSize(R.dimen.margin_normal)
        val smallMargin = context.resources.getDimensionPixelSize(R.dimen.margin_micro)
        params.setMargins(smallMargin, 0, smallMargin, margin)
        textView.layoutParams = params
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.caption_text))
        textView.setTextColor(context.getColor(R.color.steel))
        textView.setTypeface(Typeface.create(context.getString(R.string.font_roboto_regular), Typeface.NORMAL),
                Typeface.NORMAL)
        return textView
    }

    fun createView(): View? {
        if (administration == null) {
            return PlaceholderView(context)
        }
        val textView = createTextView()
        // The date goes on the first line, and the dose and summary on the second, separated by a
        // space. With "A", "5 mg" and "B" the result is "A\n5 mg B". A null field prints as "null"
        // through %s.
        val displayString = String.format("%s\n%s %s", administration.administrationDate, administration.dose, administration.summary)
        textView.text = displayString
        return textView
    }

}
