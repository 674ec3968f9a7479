/*
 * Sets a wider default column width from pd_treatment_table_column_width and supplies a corner
 * view titled with the treatment_started string, leaving the rest to CompassTableAdapter.
 */
package com.drarato.compass.ui.custom.tableview.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.drarato.compass.R
import com.drarato.compass.ui.custom.tableview.adapter.formatter.Formatters

class WideColumnCornerViewAdapter(context: Context, formatters: Formatters) :
    CompassTableAdapter(context, formatters) {

    /**
     * The base constructor has finished before this runs, so it reads the old default width; the
     * resource value is converted to whole pixels by getDimensionPixelSize.
     */
    init {
        formatters.tableSizeSpec.defaultColumnWidth =
            context.resources.getDimensionPixelSize(R.dimen.pd_treatment_table_column_width)
    }

    override fun onCreateCornerView(): View {
        val cornerView: View =
            LayoutInflater.from(context).inflate(R.layout.table_view_simple_corner_layout, null)

        val cornerHeader: TextView = cornerView.findViewById(R.id.corner_header)

        cornerHeader.text = cornerHeader.context.getString(R.string.treatment_started)

        return cornerView
    }

}
