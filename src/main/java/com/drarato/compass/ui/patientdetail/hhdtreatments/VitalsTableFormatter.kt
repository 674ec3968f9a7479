/*
 * Table adapter for the vitals tab that differs from the base only by setting, at creation, the
 * default column width from a vitals-specific dimension.
 */
package com.drarato.compass.ui.patientdetail.hhdtreatments

import android.content.Context
import com.drarato.compass.R
import com.drarato.compass.ui.custom.tableview.adapter.CompassTableAdapter
import com.drarato.compass.ui.custom.tableview.adapter.formatter.Formatters

class VitalsTableFormatter(context: Context, formatters: Formatters) :
    CompassTableAdapter(context, formatters) {
    init {
        // Writes into the given Formatters object itself, so its size spec keeps this width.
        formatters.tableSizeSpec.defaultColumnWidth =
            context.getResources()
                .getDimensionPixelSize(R.dimen.hhd_treatment_vitals_table_column_width)
    }
}
