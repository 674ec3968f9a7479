/*
 * Builds one row view for a telecom entry by inflating a layout and showing the number. When both
 * type ids are present, it also sets a type label, an icon and the number's color. A number that
 * is not type 2 on a device with a SIM becomes tappable, logs an analytics event and passes the
 * number to PhoneCallListener.
 */
package com.drarato.compass.ui.prescription

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.drarato.compass.R
import com.drarato.compass.application.featureflags.TelecomTypeMapper
import com.drarato.compass.network.response.patientdetail.AccessDetailsSite
import com.drarato.compass.util.AnalyticsTracker
import com.drarato.compass.util.AndroidUtils

class TelecomRowView(
    context: Context,
    private val telecom: AccessDetailsSite.Telecom?,
    private val phoneCallListener: PhoneCallListener
) : LinearLayout(context) {

    private lateinit var numberTv: TextView
    private lateinit var telecomTypeTv: TextView
    private lateinit var telecomTypeIv: ImageView

    /**
     * initViews must run first, because bindTelecom reads the lateinit views, which throw if
     * accessed before initViews assigns them.
     */
    init {
        initViews()
        bindTelecom()
    }

    private fun initViews() {
        View.inflate(context, R.layout.telecom_row_layout, this)
        numberTv = findViewById(R.id.number_tv)
        telecomTypeTv = findViewById(R.id.telecom_type_tv)
        telecomTypeIv = findViewById(R.id.telecom_type_iv)
    }

    private fun bindTelecom() {
        val value = telecom?.value
        numberTv.setText(value)
        val descriptorTypeId = telecom?.telecomTypeDescriptorTypeID
        val typeId = telecom?.telecomTypeID
        // With a null telecom or either id null, only the number text is set, and the label, icon,
        // color and click handler keep the layout's state.
        if (descriptorTypeId == null || typeId == null) {
            return
        }
        telecomTypeTv.setText(TelecomTypeMapper.getTelecomTypeText(descriptorTypeId))

        // typeId 2 gets the print icon and a black, non-clickable number, while every other typeId
        // gets the phone icon.
        if (typeId == 2) {
            numberTv.setTextColor(context.getColor(R.color.black))
            telecomTypeIv.setBackground(context.getDrawable(R.drawable.ic_print))
        } else {
            telecomTypeIv.setBackground(context.getDrawable(R.drawable.ic_phone))
            // The number is tappable only when hasSim is true; otherwise it stays black with no
            // listener.
            if (AndroidUtils.hasSim(context)) {
                numberTv.setTextColor(context.getColor(R.color.table_view_expanded_cell_alpha_color))
                numberTv.setOnClickListener {
                    AnalyticsTracker.instance.logEvent(
                        "contact_information",
                        "access_details",
                        "click_to_call",
                        "call_now"
                    )
                    // The value is read again at tap time; if it is null, the event has already
                    // been logged but no call is passed on.
                    val phone = telecom?.value ?: return@setOnClickListener
                    phoneCallListener.onPhoneCall(phone)
                }
            } else {
                numberTv.setTextColor(context.getColor(R.color.black))
            }
        }
    }

    interface PhoneCallListener {
        fun onPhoneCall(phoneNumber: String)
    }

}
