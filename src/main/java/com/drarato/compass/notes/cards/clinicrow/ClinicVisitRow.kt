/*
 * Builds one horizontal form row with two equal-width columns: the clinic location label and field
 * on the left, and the visit date label and field on the right. Both fields are VisitDateDropdown
 * views, and the location field gets the placeholder text color when the row is built. Callers
 * fill the fields through setLocation and setVisitDateValue and read them back as plain text.
 * getVisitDateSelector hands out the date field so the caller can open its picker or attach a save
 * handler.
 */
package com.drarato.compass.notes.cards.clinicrow

import android.content.Context
import android.widget.LinearLayout
import com.drarato.compass.R
import com.drarato.compass.notes.cards.datepicker.VisitDateDropdown
import com.drarato.compass.notes.cards.fields.label.LabelView
import com.drarato.compass.util.DateUtils

class ClinicVisitRow(context: Context) : LinearLayout(context) {
    private val clinicLabel = LabelView(context)
    private val visitDateLabel = LabelView(context)
    private val clinicLocationField = VisitDateDropdown(context)
    private val visitDateField = VisitDateDropdown(context)

    init {
        // Setup row as horizontal LinearLayout with two equally distributed views
        orientation = HORIZONTAL
        // With weightSum 1 and a weight of 0.5 on each column, the row's width is split evenly
        // between the two columns.
        weightSum = 1F
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)

        clinicLabel.setLabel(context.resources.getString(R.string.clinic_location))
        visitDateLabel.setLabel(context.resources.getString(R.string.visit_date))
        clinicLocationField.setPlaceholderColor()

        // Setup layout parameters for the left column (Clinic information)
        val leftColumnLayoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT,
            0.5f // Half of the width (weight = 0.5)
        )
        val leftColumn = LinearLayout(context)
        leftColumn.orientation = VERTICAL
        leftColumn.layoutParams = leftColumnLayoutParams
        leftColumn.addView(clinicLabel)
        leftColumn.addView(clinicLocationField)

        // Setup layout parameters for the right column (Visit date)
        val rightColumnParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT,
            0.5f // Half of the width (weight = 0.5)
        )
        val rightColumn = LinearLayout(context)
        rightColumn.orientation = VERTICAL
        rightColumn.layoutParams = rightColumnParams
        rightColumn.addView(visitDateLabel)
        rightColumn.addView(visitDateField)

        // Add the columns to the row
        addView(leftColumn)
        addView(rightColumn)
    }

    /**
     * A null visitDate shows today's date from DateUtils. When selectVisitDate is true the text
     * gets the placeholder color and no icon is added; otherwise the dropdown arrow icon is set
     * and the color is left unchanged.
     */
    fun setVisitDateValue(visitDate: String?, selectVisitDate: Boolean) {
        visitDateField.setLabel(
            visitDate?: DateUtils.getTodayMonthDateYear()
        )
        if(selectVisitDate) visitDateField.setPlaceholderColor()
        else visitDateField.setDropdownIcon()
    }


    fun getClinicLocation(): String {
        return clinicLocationField.text.toString()
    }

    fun getVisitDate(): String {
        return visitDateField.text.toString()
    }

    /**
     * Returns the live field, not a copy, so handlers and picker calls made on it act on the view
     * shown in this row.
     */
    fun getVisitDateSelector(): VisitDateDropdown {
        return visitDateField
    }

    /**
     * A null location clears the field to empty text.
     */
    fun setLocation(location: String?) {
        clinicLocationField.setLabel(
            location ?: ""
        )
    }
}
