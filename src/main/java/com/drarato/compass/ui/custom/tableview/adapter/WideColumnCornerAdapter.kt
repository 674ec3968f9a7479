/*
 * Widens the table's default column to pd_treatment_table_column_width and shows a corner labeled
 * with the treatment_started string; all other behavior comes from CompassTableAdapter.
 */
package com.drarato.compass.ui.custom.tableview.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.drarato.compass.R
import com.drarato.compass.ui.custom.tableview.adapter.formatter.Formatters

class WideColumnCornerAdapter(context: Context, formatters: Formatters) :
    CompassTableAdapter(context, formatters) {

    /**
     * init runs after the CompassTableAdapter constructor, so the base constructor still sees the
     * previous defaultColumnWidth; getDimensionPixelSize already returns pixels.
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
