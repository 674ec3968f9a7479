/*
 * Builds the footer view for a dialysis prescription block by inflating a fixed layout and filling
 * its last-update text from the child entries captured at construction. createFooter needs no
 * other call first, and each call inflates a new view.
 */
package com.drarato.compass.ui.prescription.containers

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.drarato.compass.R
import com.drarato.compass.ui.prescription.delayorder.DynamicContainerParameters

class DialysisRxFooter(dynamicContainerParameters: DynamicContainerParameters) {

    private val context = dynamicContainerParameters.context
    private val children = dynamicContainerParameters.child?.children

    fun createFooter(): ConstraintLayout {
        val footerLayout = View.inflate(
            context,
            R.layout.dialysis_rx_footer_container,
            null
        ) as ConstraintLayout
        footerLayout.layoutParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        )

        val lastUpdated = footerLayout.findViewById<TextView>(R.id.dialysis_rx_footer_last_update)


        children?.let {
            if (it.isNotEmpty())
            // Only the first child is read, and a null value shows as an empty string. A null or
            // empty children list leaves the layout's own text in place.
            lastUpdated.text = it[0].value ?: ""
        }

        return footerLayout
    }

    companion object {

    }
}
