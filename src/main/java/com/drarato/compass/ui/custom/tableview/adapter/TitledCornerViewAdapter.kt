/*
 * Replaces the corner with a simple view labeled with the treatment_started string and inherits
 * everything else from CompassTableAdapter.
 */
package com.drarato.compass.ui.custom.tableview.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.drarato.compass.R
import com.drarato.compass.ui.custom.tableview.adapter.formatter.Formatters

class TitledCornerViewAdapter(context: Context, formatters: Formatters) :
    CompassTableAdapter(context, formatters) {

    override fun onCreateCornerView(): View {
        // A null root means the layout's root layout_ attributes are not applied, and a new view
        // is inflated on every call.
        val cornerView: View =
            LayoutInflater.from(context).inflate(R.layout.table_view_simple_corner_layout, null)

        val cornerHeader: TextView = cornerView.findViewById(R.id.corner_header)

        cornerHeader.text = cornerHeader.context.getString(R.string.treatment_started)

        return cornerView
    }

}
