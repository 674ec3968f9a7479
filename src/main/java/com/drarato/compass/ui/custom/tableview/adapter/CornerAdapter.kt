/*
 * Sets the row-header width from a dimension resource. It also supplies a corner view labelled
 * with the diagnosis description, aligned to the end.
 */
package com.drarato.compass.ui.custom.tableview.adapter

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.drarato.compass.R
import com.drarato.compass.ui.custom.tableview.adapter.formatter.Formatters

class CornerAdapter(context: Context, formatters: Formatters) :
    CompassTableAdapter(context, formatters) {
    /**
     * This writes to the Formatters' tableSizeSpec, so any code reading that same spec sees the
     * new width.
     */
    init {
        // Row header width comes from a dimension resource.
        formatters.tableSizeSpec.rowHeaderWidth = context.getResources().getDimensionPixelSize(R.dimen.hhd_treatment_table_column_width)
    }

    override fun onCreateCornerView(): View {
        // The layout is inflated without a parent, so layout params declared on its root are not
        // applied.
        val corner = LayoutInflater.from(context).inflate(R.layout.table_view_simple_corner_layout, null)
        val cornerHeaderTextView = corner.findViewById<TextView>(R.id.corner_header)
        cornerHeaderTextView.text = cornerHeaderTextView.context.getString(R.string.diagnosis_description)
        cornerHeaderTextView.gravity = Gravity.END or Gravity.CENTER_VERTICAL
        return corner
    }
}
