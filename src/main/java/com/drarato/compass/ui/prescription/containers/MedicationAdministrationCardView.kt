/*
 * Builds a card that shows a title above a row holding one MedicationAdministrationView per
 * administration, or shows a no-records layout when the list is null or empty. Layout params are
 * set before the layout is inflated, and the child views are added in list order.
 */
package com.drarato.compass.ui.prescription.containers

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.drarato.compass.R
import com.drarato.compass.network.response.patientdetail.MedicationAdministration

class MedicationAdministrationCardView(
    context: Context,
    private val medicationAdministrationCardTitle: String,
    private val administrations: List<MedicationAdministration>?
) : CardView(context) {

    private lateinit var titleTv: TextView
    private lateinit var rowLayout: LinearLayout
    private lateinit var noRecordsLayout: LinearLayout

    init {
        bindViews()
        bindData()
    }

    private fun bindViews() {
        applyLayoutParams()
        inflate(context, R.layout.medication_administration_layout, this)
        titleTv = findViewById(R.id.title_tv)
        rowLayout = findViewById(R.id.row_layout)
        noRecordsLayout = findViewById(R.id.no_records_layout)
    }

    private fun applyLayoutParams() {
        // The same margin_micro pixel size is applied to all four sides, and the params fill the
        // parent's width and wrap the content height.
        val margin = context.resources.getDimensionPixelSize(R.dimen.margin_micro)
        val layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        layoutParams.setMargins(margin, margin, margin, margin)
        this.layoutParams = layoutParams
    }

    private fun bindData() {
        titleTv.text = medicationAdministrationCardTitle

        if (administrations.isNullOrEmpty()) {
            noRecordsLayout.visibility = View.VISIBLE;
        } else {
            // weightSum equals the number of rows, so three administrations give 3f, and the child
            // layout weights share the row against that total.
            rowLayout.weightSum = administrations.size.toFloat()
            for (administration in administrations) {
                val view = MedicationAdministrationView(context, administration).createView()
                rowLayout.addView(view)
            }
        }
    }
}
