/*
 * A card that lists dialysis orders, built entirely at construction time. The init block first
 * inflates dialysis_orders_layout into the card and caches its views. It then either shows the
 * no-records layout or fills the table container with, for each order, a summary label, a
 * DialysisRxTableView and a divider between orders. Because the order list is a constructor value
 * and is bound only once, showing different orders requires a new card.
 */
package com.drarato.compass.ui.prescription.containers

import android.content.Context
import android.graphics.Typeface
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import com.drarato.compass.R
import com.drarato.compass.network.response.patientdetail.DialysisRxDetailsResponse
import com.drarato.compass.util.UiUtils

class DialysisOrdersCard(
    context: Context,
    private val orders: List<DialysisRxDetailsResponse.DialysisOrder>?
) : CardView(context) {

    /**
     * Receives the summary, table and divider views in order, and is hidden when there are no
     * orders.
     */
    private lateinit var tableContainer: LinearLayout
    private lateinit var progressBar: ProgressBar
    private lateinit var noRecordsLayout: LinearLayout


    /**
     * The order matters: bindOrders reads the lateinit views that initViews assigns, so swapping
     * these calls would throw UninitializedPropertyAccessException.
     */
    init {
        initViews()
        bindOrders()
    }

    /**
     * Sizes the card to full width and wrap-content height, with margin_micro on every side.
     */
    private fun applyMargins() {
        val marginsMicro = resources.getDimensionPixelSize(R.dimen.margin_micro)
        val layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        layoutParams.setMargins(marginsMicro, marginsMicro, marginsMicro, marginsMicro)
        this.layoutParams = layoutParams
    }


    private fun createOrderSummaryView(
        context: Context,
        summary: String?
    ): TextView {
        return TextView(context).apply {
            // getDimension(...).toInt() truncates the pixel value, so a dimension of 7.5px becomes
            // 7, unlike getDimensionPixelSize used elsewhere in this class.
            val marginForProtocolLabel = resources.getDimension(R.dimen.margin_normal).toInt()
            val marginSmall = resources.getDimension(R.dimen.margin_micro).toInt()
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                // A micro left margin and a normal top margin put space above each order's
                // summary.
                setMargins(marginSmall, marginForProtocolLabel, 0, 0)
            }

            setTypeface(
                Typeface.create(
                    context.getString(R.string.font_roboto_medium),
                    Typeface.NORMAL
                ),
                Typeface.NORMAL
            )

            setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.text_color_primary
                )
            )

            // COMPLEX_UNIT_PX is used because getDimension already returns pixels; passing that
            // value with a scaled unit would scale it twice.
            setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                resources.getDimension(R.dimen.sub_heading_text)
            )

            // Show empty text if summary is null or empty
            text = if (summary.isNullOrEmpty()) "" else summary
        }
    }


    private fun initViews() {
        applyMargins()
        inflate(context, R.layout.dialysis_orders_layout, this)
        noRecordsLayout = findViewById(R.id.no_records_layout)
        progressBar = findViewById(R.id.dialysis_orders_progress)
        tableContainer = findViewById(R.id.dialysis_orders_table_container)
    }

    private fun bindOrders() {
        // A null list and an empty list are treated the same and show only the no-records layout.
        if (orders.isNullOrEmpty()) {
            noRecordsLayout.visibility = View.VISIBLE
            tableContainer.visibility = View.GONE
        } else {
            noRecordsLayout.visibility = View.GONE
            tableContainer.visibility = View.VISIBLE

            val verticalMargin = resources.getDimensionPixelSize(R.dimen.margin_normal)
            val horizontalMargin = resources.getDimensionPixelSize(R.dimen.margin_extra_large)
            // The divider is one dp tall, converted to pixels for the current display.
            val dividerHeight = UiUtils.dpToPx(context, 1f).toInt()

            // A single params instance is made once and passed for every table, so all tables get
            // the same vertical margins.
            val rxTableViewParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                setMargins(0, verticalMargin, 0, verticalMargin)
            }

            val dividerParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                dividerHeight
            ).apply {
                // Dividers are inset by margin_extra_large on both sides and have no bottom
                // margin, so the next summary's own top margin supplies that spacing.
                setMargins(horizontalMargin, verticalMargin, horizontalMargin, 0)
            }

            // Children are appended in a fixed sequence per order: three orders give three
            // summaries, three tables and two dividers, for eight views in all.
            orders.forEachIndexed { index, order ->
                val summaryView = createOrderSummaryView(context, order.orderSummary)
                tableContainer.addView(summaryView)

                val rxTableView = DialysisRxTableView(context, order)
                tableContainer.addView(rxTableView, rxTableViewParams)

                // Divider only for non-last item
                if (index != orders.size - 1) {
                    // A divider is skipped only for the last index, so with three orders dividers
                    // follow indexes 0 and 1.
                    val divider = DividerView().createDivider(context)
                    tableContainer.addView(divider, dividerParams)
                }
            }
        }
    }

}
