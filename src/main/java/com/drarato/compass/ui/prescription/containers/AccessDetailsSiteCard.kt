/*
 * Builds a card for one access site. It inflates its layout and fills text rows from the site's
 * fields. It picks a body image drawable by name and appends an InfectionCardView for each
 * infection below a delimiter. Construction runs initViews, then bindSiteDetails, then
 * addInfectionDetails; the later two read the lateinit views that initViews assigns, so that order
 * must hold. A provider icon opens a ContactInformationDialog through the hosting activity's
 * fragment manager and logs an analytics event.
 */
package com.drarato.compass.ui.prescription.containers

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.drarato.compass.R
import com.drarato.compass.network.response.patientdetail.AccessDetailsSite
import com.drarato.compass.ui.BaseActivity
import com.drarato.compass.ui.prescription.dialog.ContactInformationDialog
import com.drarato.compass.util.AnalyticsTracker
import com.drarato.compass.util.resources.ContextStringProvider

@SuppressLint("ViewConstructor")
class AccessDetailsSiteCard(
    context: Context,
    private val site: AccessDetailsSite?,
    private val resourcesProvider: ContextStringProvider
) : CardView(context) {

    private lateinit var typeTv: TextView
    private lateinit var subTypeTv: TextView
    private lateinit var statusTv: TextView
    private lateinit var statusUpdateTv: TextView
    private lateinit var statusReasonTv: TextView
    private lateinit var locationTv: TextView
    private lateinit var anatomicalPositionTv: TextView
    private lateinit var placedDateTv: TextView
    private lateinit var infectionsDelimiterTv: TextView
    private lateinit var prescriptionItemIv: ImageView
    private lateinit var providerIv: ImageView
    private lateinit var accessDetailsSiteContainer: LinearLayout
    private val tracker = AnalyticsTracker.instance

    init {
        initViews()
        bindSiteDetails()
        addInfectionDetails()
    }

    /**
     * Fills and shows the view only for non-blank text. For null, empty or whitespace-only text it
     * leaves the view's text and visibility as the layout inflated them, so the layout decides how
     * an absent field looks.
     */
    private fun setTextIfNotBlank(textView: TextView, text: String?) {
        if (!text.isNullOrBlank()) {
            textView.visibility = View.VISIBLE
            textView.text = text
        }
    }

    private fun bindSiteDetails() {
        setTextIfNotBlank(typeTv, site?.type)
        setTextIfNotBlank(subTypeTv, site?.subType)
        setTextIfNotBlank(locationTv, site?.location)
        setTextIfNotBlank(anatomicalPositionTv, site?.anatomicalPosition)
        setTextIfNotBlank(placedDateTv, site?.placedDate)
        setTextIfNotBlank(statusTv, site?.status)
        // The status date and reason get a label from resources, joined by one space. For example,
        // a label "Reason:" and a reason "Clotted" give "Reason: Clotted". Each row is set only
        // when its raw value is non-null.
        site?.statusUpdatedDate?.let { updatedDate ->
            val finalText = String.format(
                "%s %s",
                resourcesProvider.getString(R.string.access_status_updated_label),
                updatedDate
            )
            setTextIfNotBlank(statusUpdateTv, finalText)
        }
        site?.statusReason?.let { statusReason ->
            val finalText = String.format(
                "%s %s",
                resourcesProvider.getString(R.string.access_reason_label),
                statusReason
            )
            setTextIfNotBlank(statusReasonTv, finalText)
        }
        // The body image drawable is looked up by name
        val resId = context.resources.getIdentifier(
            "ic_access_${site?.bodyImage}",
            "drawable",
            context.packageName
        )
        // getIdentifier returns 0 when no drawable matches the built name. A null site or
        // bodyImage builds the name ic_access_null.
        prescriptionItemIv.setImageResource(resId)
    }

    private fun addInfectionDetails() {
        val infections = site?.infection
        // When the list is null or empty, nothing is added and the delimiter keeps its inflated
        // visibility. Only the first infection view gets the header text; later ones get null, so
        // the label appears once above the group.
        if (!infections.isNullOrEmpty()) {
            infectionsDelimiterTv.visibility = View.VISIBLE
            for ((index, infectionDetails) in infections.withIndex()) {
                val headerText = if (index == 0) {
                    resourcesProvider.getString(R.string.access_infections_label)
                } else {
                    null
                }
                val isLast = index != infections.size - 1
                val infectionView = InfectionCardView(
                    context,
                    infectionDetails,
                    headerText,
                    isLast
                )
                accessDetailsSiteContainer.addView(infectionView)
            }
        }
    }

    private fun setupProviderClick() {
        providerIv.setOnClickListener(this::onProviderClicked)
    }

    /**
     * When the card's context is not a BaseActivity, nothing happens, not even the analytics
     * event. commitAllowingStateLoss lets the dialog transaction commit even after the activity
     * has saved its state.
     */
    private fun onProviderClicked(view: View) {
        if (context is BaseActivity) {
            trackContactClick()
            val activity = context as BaseActivity
            val fragmentTransaction = activity.supportFragmentManager.beginTransaction()
            val dialog = ContactInformationDialog.newInstance(
                site?.providerContactInfo
            )
            dialog.isCancelable = true
            fragmentTransaction.add(
                dialog,
                ContactInformationDialog.getTag()
            ).commitAllowingStateLoss()
        }
    }

    /**
     * Gives the card match-parent width, wrapped height and margin_micro on every side, as
     * LinearLayout params.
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
        inflate(context, R.layout.access_details_site_layout, this)
        typeTv = findViewById(R.id.type_tv)
        subTypeTv = findViewById(R.id.subType_tv)
        statusTv = findViewById(R.id.status_tv)
        statusUpdateTv = findViewById(R.id.status_update_tv)
        statusReasonTv = findViewById(R.id.status_reason_tv)
        locationTv = findViewById(R.id.location_tv)
        anatomicalPositionTv = findViewById(R.id.anatomical_position_tv)
        placedDateTv = findViewById(R.id.placed_date_tv)
        prescriptionItemIv = findViewById(R.id.prescription_item_iv)
        accessDetailsSiteContainer = findViewById(R.id.access_details_site_container)
        providerIv = findViewById(R.id.provider_iv)
        infectionsDelimiterTv = findViewById(R.id.infections_delimiter_tv)
        // The provider icon becomes visible only when there is at least one telecom entry, but the
        // click listener is attached either way.
        val telecom = site?.providerContactInfo?.telecom
        if (!telecom.isNullOrEmpty()) {
            providerIv.visibility = View.VISIBLE
        }
        setupProviderClick()
    }

    private fun trackContactClick() {
        val eventName = "contact_information"
        tracker.logEvent(
            "access_details",
            "access_details",
            "button",
            eventName
        )
    }
}
