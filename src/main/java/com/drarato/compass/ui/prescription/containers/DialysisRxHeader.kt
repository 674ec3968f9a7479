/*
 * Builds the header view for a dialysis prescription block by inflating a fixed layout and routing
 * each child entry to a text view. Entries are routed by section name or, failing that, by control
 * type. Modality, frequency and start date fill fixed fields. Any other entry either reveals the
 * sequential-treatment label or reveals the type label and value pair. Views that no entry matches
 * keep the layout's defaults and visibility.
 */
package com.drarato.compass.ui.prescription.containers

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.drarato.compass.R
import com.drarato.compass.ui.patientdetails.requests.ElementType
import com.drarato.compass.ui.prescription.delayorder.DynamicContainerParameters
import java.util.Locale

class DialysisRxHeader(dynamicContainerParameters: DynamicContainerParameters) {

    private val context = dynamicContainerParameters.context
    private val children = dynamicContainerParameters.child?.children

    fun createHeader(): ConstraintLayout {
        val headerLayout = View.inflate(
            context,
            R.layout.dialysis_rx_header_container,
            null
        ) as ConstraintLayout
        headerLayout.layoutParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        )

        val modality = headerLayout.findViewById<TextView>(R.id.dialysis_rx_header_modality)
        val frequency = headerLayout.findViewById<TextView>(R.id.dialysis_rx_header_frequency)
        val startDate = headerLayout.findViewById<TextView>(R.id.dialysis_rx_header_start_date)
        val type = headerLayout.findViewById<TextView>(R.id.dialysis_rx_header_type)
        val typeValue = headerLayout.findViewById<TextView>(R.id.dialysis_rx_header_type_value)
        val sequentialTreatment =
            headerLayout.findViewById<TextView>(R.id.dialysis_rx_header_sequential_treatment)
        children?.let {
            for (i in it.indices) {
                val childValue = it[i].value ?: ""
                // Entries without a section name are skipped because routing depends on it. A null
                // value becomes an empty string instead, so an entry with a name but no value
                // still clears its field.
                val childSectionName = it[i].sectionName ?: continue

                // Matching ignores case, so "Start Date" and "start date" both fill the start date
                // field. When several entries match the same field, the last one in the list wins.
                when (childSectionName.lowercase(Locale.getDefault())) {
                    "modality" -> modality.text = childValue
                    "frequency" -> frequency.text = childValue
                    "start date" -> startDate.text = childValue
                    else -> {
                        // For a sequential-treatment entry the section name is shown rather than
                        // the value, so such an entry appears even when its value is empty.
                        if (it[i].sectionControlTypeID == ElementType.SequentialTreatment.value) {
                            sequentialTreatment.visibility = View.VISIBLE
                            sequentialTreatment.text = childSectionName
                        } else if (childValue.isNotEmpty() && childSectionName.isNotEmpty()) {
                            type.visibility = View.VISIBLE
                            typeValue.visibility = View.VISIBLE
                            type.text = "$childSectionName:"
                            typeValue.text = childValue
                        }
                    }
                }
            }
        }

        return headerLayout
    }

    companion object {

    }
}
