/*
 * Table adapter for the treatments tab. When created, it sets the default column width from a
 * treatments-specific dimension, and it supplies a corner view whose header shows the
 * treatment-started string.
 */
package com.drarato.compass.ui.patientdetail.hhdtreatments

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.drarato.compass.R
import com.drarato.compass.ui.custom.tableview.adapter.CompassTableAdapter
import com.drarato.compass.ui.custom.tableview.adapter.formatter.Formatters

class TreatmentsTableFormatter(context: Context, formatters: Formatters) :
    CompassTableAdapter(context, formatters) {
    init {
        // Changes the Formatters object that was passed in, so anything holding the same object
        // sees this width.
        formatters.tableSizeSpec.defaultColumnWidth =
            context.getResources()
                .getDimensionPixelSize(R.dimen.hhd_treatment_table_column_width)
    }

    override fun onCreateCornerView(): View {
        val cornerView = LayoutInflater.from(context).inflate(R.layout.table_view_simple_corner_layout, null)
        val cornerHeader = cornerView.findViewById<TextView>(R.id.corner_header)
        cornerHeader.text = cornerHeader.context.getString(R.string.treatment_started)
        return cornerView
    }
}
