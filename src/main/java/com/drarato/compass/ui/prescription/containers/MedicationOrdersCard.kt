/*
 * Builds a card with a title, an optional link to all medications and a list of order rows. It
 * falls back to a no-records message when there are no orders. Construction inflates the layout
 * and assigns the lateinit views first, then binds the text, the link and the rows. Clicking the
 * link logs an analytics event and asks the navigator to open the medication link action.
 */
package com.drarato.compass.ui.prescription.containers

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.view.isVisible
import com.drarato.compass.R
import com.drarato.compass.network.response.patientdetail.OrderResponse
import com.drarato.compass.ui.notes.view.NoteActionListener
import com.drarato.compass.ui.patientdetails.requests.ElementType
import com.drarato.compass.util.AnalyticsTracker
import com.drarato.compass.util.resources.ContextStringProvider

class MedicationOrdersCard(
    context: Context,
    private val navigator: NoteActionListener?,
    private val medicationOrdersCardTitle: String,
    private val pageName: String,
    private val noRecordsFoundText: String,
    private val showLink: Boolean,
    private val orders: List<OrderResponse>?
) : CardView(context) {

    private lateinit var titleTv: TextView
    private lateinit var linkTv: TextView
    private lateinit var rowLayout: LinearLayout
    private lateinit var noRecordsLayout: LinearLayout
    private lateinit var noRecordsTv: TextView
    private val resourcesProvider = ContextStringProvider(context)

    init {
        initViews()
        bindData()
    }

    /**
     * The event uses the caller's pageName as its screen; with a null navigator, the click only
     * logs.
     */
    private fun onViewAllClicked(view: View) {
        AnalyticsTracker.instance.logEvent(
            "orders",
            pageName,
            "button",
            "view_all_meds"
        )
        navigator?.onNoteAction(ElementType.TreatmentMedicationLink, null, 0, null)
    }

    /**
     * Sets match-parent width, wrapped height and margin_micro on each side, as LinearLayout
     * params.
     */
    private fun applyMargins() {
        val marginMicro = context.resources.getDimensionPixelSize(R.dimen.margin_micro)
        val layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        layoutParams.setMargins(marginMicro, marginMicro, marginMicro, marginMicro)
        this.layoutParams = layoutParams
    }

    private fun initViews() {
        applyMargins()
        inflate(context, R.layout.medication_orders_layout, this)

        titleTv = findViewById(R.id.title_tv)
        linkTv = findViewById(R.id.link_tv)
        rowLayout = findViewById(R.id.row_layout)
        noRecordsLayout = findViewById(R.id.no_records_layout)
        noRecordsTv = findViewById(R.id.no_records_tv)
    }

    private fun bindData() {
        titleTv.text = medicationOrdersCardTitle
        linkTv.text = resourcesProvider.getString(R.string.view_all_medications_link)
        noRecordsTv.text = noRecordsFoundText
        // The link keeps its click listener even when showLink hides it.
        linkTv.isVisible = showLink
        linkTv.setOnClickListener { onViewAllClicked(it) }
        // A non-empty list gets one header row, built from a null order with the header flag set,
        // followed by one row per order in list order. A null or empty list only reveals the
        // no-records layout and adds no rows.
        if (orders != null && orders.isNotEmpty()) {
            val headerOrder = OrderItemView().createView(context, null, true)
            rowLayout.addView(headerOrder)
            for (order in orders) {
                val item = OrderItemView().createView(context, order, false)
                rowLayout.addView(item)
            }
        } else {
            noRecordsLayout.visibility = View.VISIBLE
        }
    }
}
