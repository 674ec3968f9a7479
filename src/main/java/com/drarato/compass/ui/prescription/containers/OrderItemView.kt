/*
 * Inflates a medication row and fills it either as a column header or from one OrderResponse. In
 * header mode it writes fixed labels and hides the frequency column. In data mode it applies the
 * regular font to each field and shows summary, combined dose and route, frequency and duration. A
 * null response in data mode returns a PlaceholderView instead.
 */
package com.drarato.compass.ui.prescription.containers

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.drarato.compass.R
import com.drarato.compass.network.response.patientdetail.OrderResponse
import com.drarato.compass.ui.custom.PlaceholderView
import com.drarato.compass.ui.patientdetails.requests.DisplayValues
import com.drarato.compass.util.resources.ContextStringProvider

class OrderItemView {

    private fun applyRegularFont(view: TextView, context: Context) {
        view.setTypeface(Typeface.create(context.resources.getString(R.string.font_roboto_regular),
                Typeface.NORMAL), Typeface.NORMAL);
    }

    fun createView(context: Context, response: OrderResponse?, showHeader: Boolean): View? {
        val inflater = LayoutInflater.from(context)
        // It is inflated with no parent, so the layout params set below are its only ones; they
        // use margin_mini at the sides, margin_normal on top and no bottom margin.
        val medicationContainerView = inflater.inflate(R.layout.medication_container, null)

        val padding = context.resources.getDimension(R.dimen.margin_normal).toInt()
        val smallPadding = context.resources.getDimension(R.dimen.margin_mini).toInt()
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        params.setMargins(smallPadding, padding, smallPadding, 0)
        medicationContainerView.layoutParams = params

        val sectionTextView = medicationContainerView.findViewById<View>(R.id.section_tv) as TextView
        val doseTextView = medicationContainerView.findViewById<View>(R.id.dose_tv) as TextView
        val frequencyTextView = medicationContainerView.findViewById<View>(R.id.frequency_tv) as TextView
        val lengthTextView = medicationContainerView.findViewById<View>(R.id.length_tv) as TextView

        val contextStringProvider = ContextStringProvider(context)

        // Header mode never reads response, so a null response is fine here.
        if (showHeader) {
            sectionTextView.text = contextStringProvider.getString(R.string.description_label)
            doseTextView.text = contextStringProvider.getString(R.string.dose_route_frequency_label)
            lengthTextView.text = contextStringProvider.getString(R.string.active_period_label)
            frequencyTextView.visibility = View.GONE
        } else {

            if (response == null) {
                return PlaceholderView(context)
            }
            applyRegularFont(sectionTextView, context)
            sectionTextView.text = DisplayValues.displayOrDash(response.summary)
            applyRegularFont(doseTextView, context)

            var dose: String? = null
            // Dose and route are joined by a space when both are non-blank. For example, "10 mg"
            // and "IV" give "10 mg IV", a blank dose with "IV" gives "IV", and a dose with no
            // route stays as it is.
            if (response.dose != null && !response.dose.isNullOrBlank()) {
                dose = response.dose
            }
            if(response.route != null && !response.route.isNullOrBlank()) {
                if(dose == null || dose.isBlank()) {
                    dose = response.route
                } else {
                    dose = "${response.dose} ${response.route}"
                }
            }
            // The dose cell is hidden only when both dose and route are null or blank.
            if (dose == null || dose.isBlank()) {
                doseTextView.visibility = View.GONE
            } else {
                doseTextView.text = dose
            }
            applyRegularFont(frequencyTextView, context)
            frequencyTextView.text = response.doseFrequency
            applyRegularFont(lengthTextView, context)
            lengthTextView.text = response.duration
        }

        return medicationContainerView
    }

}
