/*
 * Renders one infection record as a vertical card. The constructor inflates a fixed layout into
 * itself, then fills the status, the updated date and the optional title, symptoms, interventions
 * and observation date from the given InfectionDetails. Optional text rows are hidden with
 * View.GONE when their value is null or empty. The trailing delimiter is hidden when the caller
 * passes false for it. Each optional row shows its localized label, a space and the value, and
 * only the label is styled bold in the primary text color.
 */
package com.drarato.compass.ui.prescription.containers

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.drarato.compass.R
import com.drarato.compass.network.response.patientdetail.AccessDetailsSite
import com.drarato.compass.util.resources.ContextStringProvider

class InfectionCardView(
    context: Context,
    private val infectionDetails: AccessDetailsSite.InfectionDetails,
    private val title: String?,
    private val showInfectionsDelimiter: Boolean
) : LinearLayout(context) {

    private val stringProvider = ContextStringProvider(context)

    private lateinit var titleTv: TextView
    private lateinit var statusTv: TextView
    private lateinit var symptomsTv: TextView
    private lateinit var updatedDateTv: TextView
    private lateinit var interventionsTv: TextView
    private lateinit var observationDateTv: TextView
    private lateinit var infectionsDelimiterTv: TextView

    /**
     * bindViews must run before bindData because the lateinit TextViews are only assigned there;
     * reversing the two calls would throw UninitializedPropertyAccessException on the first field
     * access.
     */
    init {
        bindViews()
        bindData()
    }

    private fun bindViews() {
        inflate(context, R.layout.infection_layout, this)
        titleTv = findViewById(R.id.title_tv)
        statusTv = findViewById(R.id.status_tv)
        symptomsTv = findViewById(R.id.symptoms_tv)
        updatedDateTv = findViewById(R.id.updated_date_tv)
        interventionsTv = findViewById(R.id.interventions_tv)
        observationDateTv = findViewById(R.id.observation_date_tv)
        infectionsDelimiterTv = findViewById(R.id.infections_delimiter_tv)
    }

    private fun bindData() {
        // A null title collapses the title row, but an empty string still leaves the row visible
        // with no text.
        if (title == null)
            titleTv.visibility = View.GONE
        else
            titleTv.text = title

        // When the flag is true the delimiter keeps whatever visibility the inflated layout gives
        // it.
        if (!showInfectionsDelimiter)
            infectionsDelimiterTv.visibility = View.GONE

        statusTv.text = infectionDetails.status
        updatedDateTv.text = String.format("%s %s", stringProvider.getString(R.string.access_updated_label), infectionDetails.updatedDate)

        bindSymptoms()
        bindInterventions()
        bindObservation()
    }

    private fun bindInterventions() {
        val label = stringProvider.getString(R.string.access_interventions_label)
        if (infectionDetails.interventions.isNullOrEmpty()) {
            interventionsTv.visibility = View.GONE;
        } else {
            val spannableInterventions = SpannableString("$label ${infectionDetails.interventions}")
            // Both spans cover only the range from 0 to label.length; for a 14-character label,
            // indices 0 to 13 are styled, and the space and the value after them stay plain.
            spannableInterventions.setSpan(StyleSpan(Typeface.BOLD), 0, label.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannableInterventions.setSpan(ForegroundColorSpan(context.getColor(R.color.text_color_primary)), 0, label.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            interventionsTv.text = spannableInterventions
        }
    }

    private fun bindObservation() {
        val label = stringProvider.getString(R.string.access_observed_label)
        if (infectionDetails.observedDate.isNullOrEmpty()) {
            observationDateTv.visibility = View.GONE;
        } else {
            val spannableObservation = SpannableString("$label ${infectionDetails.observedDate}")
            spannableObservation.setSpan(StyleSpan(Typeface.BOLD), 0, label.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannableObservation.setSpan(ForegroundColorSpan(context.getColor(R.color.text_color_primary)), 0, label.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            observationDateTv.text = spannableObservation
        }
    }

    /**
     * Follows the same label-plus-value pattern as bindInterventions and bindObservation; only the
     * symptoms row is collapsed when there is nothing to show.
     */
    private fun bindSymptoms() {
        val label = stringProvider.getString(R.string.access_symptoms_label)
        if (infectionDetails.symptoms.isNullOrEmpty()) {
            symptomsTv.visibility = View.GONE;
        } else {
            val spannableSymptoms = SpannableString("$label ${infectionDetails.symptoms}")
            spannableSymptoms.setSpan(StyleSpan(Typeface.BOLD), 0, label.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannableSymptoms.setSpan(ForegroundColorSpan(context.getColor(R.color.text_color_primary)), 0, label.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            symptomsTv.text = spannableSymptoms
        }
    }
}
