/*
 * A text view that shows a list of Child values as one comma-separated line, or the no-record
 * string when the list is null or empty. Callers build it from DynamicContainerParameters and call
 * setChildValues, which returns the view itself so it can be added straight to a parent.
 */
package com.drarato.compass.ui.prescription.containers

import androidx.appcompat.widget.AppCompatTextView
import com.drarato.compass.R
import com.drarato.compass.network.response.prescription.Child
import com.drarato.compass.ui.patientdetails.requests.DisplayValues
import com.drarato.compass.ui.prescription.delayorder.DynamicContainerParameters

class ChildTextView(dynamicContainerParameters: DynamicContainerParameters) :
    AppCompatTextView(dynamicContainerParameters.context) {

    init {
        inflateLayout()
    }

    private fun inflateLayout() {
        inflate(context, R.layout.layout_date_section, null)
    }

    fun setChildValues(childList: List<Child>?): AppCompatTextView {
        if (childList.isNullOrEmpty()) {
            setText(R.string.no_record_found)
        } else {
            val formattedTitles = StringBuilder()

            // Each value passes through DisplayValues.displayOrDash, and the separator is added
            // only while index < size - 1, so three values shown as x, y and z become "x, y, z"
            // with no trailing comma.
            childList.forEachIndexed { index, child ->
                formattedTitles.append(DisplayValues.displayOrDash(child.value))

                // Append ", " if it's not the last element
                if (index < childList.size - 1) {
                    formattedTitles.append(", ")
                }
            }

            val displayUnit = formattedTitles.toString()
            setText(displayUnit)
        }

        // Set padding from resources
        val padding = resources.getDimension(R.dimen.padding_micro).toInt()
        setPadding(padding, padding, padding, padding)

        // Returning this lets the caller configure and add the view in one expression.
        return this
    }


}
