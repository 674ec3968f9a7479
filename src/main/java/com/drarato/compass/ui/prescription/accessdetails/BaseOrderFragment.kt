/*
 * A base for order-section fragments that shows notice banners, reads the patient, episode and
 * modality from its arguments, and chains two dialogs. An edited property opens an order status
 * warning dialog, and that dialog's callback reopens the property dialog with the same item. Call
 * loadArguments before the dialog methods, because each of them does nothing while the fields it
 * needs are null.
 */
package com.drarato.compass.ui.prescription.accessdetails

import android.content.Intent
import com.drarato.compass.R
import com.drarato.compass.network.response.patientlist.EpisodeOfCareFHIRId
import com.drarato.compass.ui.custom.peekbar.NotificationBanner
import com.drarato.compass.ui.fluid.FluidOrderView
import com.drarato.compass.ui.patientdetails.PatientDetailsActivity
import com.drarato.compass.ui.prescription.dialog.OrderStatusWarningDialog
import com.drarato.compass.ui.prescription.dialog.PendOrderWeightDialog
import com.drarato.compass.ui.summarydetails.fluid.editableOrderProperty.EditablePropertyItem

abstract class BaseOrderFragment : BaseSectionFragment(),
    FluidOrderView
{

    var patientMasterId: String? = null
    // This starts at 0 rather than null, and Bundle.getInt also returns 0 when the key is missing.
    var modalityTypeId: Int? = 0
    var episodeOfCare: EpisodeOfCareFHIRId? = null

    override fun showError(message: String) {
        val banner = NotificationBanner.Builder()
        banner.setMessage(message)
        banner.setDismissable(true)
        banner.setBackgroundColorRes(R.color.labs_table_red)
        banner.setDuration(-2)
        showPeekBar(banner)
    }

    // Inside PatientDetailsActivity this shows the count banner and switches tabs. Any other host
    // receives the count as a result and is finished.
    override fun onTabSelected(pendedOrderCount: Int) {
        if (activity is PatientDetailsActivity)
        {
            onRowClicked(pendedOrderCount)
            (activity as PatientDetailsActivity).selectTab("Orders")
        } else
        {
            val intent = Intent()
            intent.putExtra(
                "pended_orders_count",
                pendedOrderCount
            )
            // The caller must read the "pended_orders_count" extra under result code 515.
            activity?.setResult(515, intent)
            activity?.finish()
        }
    }

    override fun onRowClicked(numberOfOrders: Int) {
        // Only a count of exactly 1 uses the singular text, so 0 and 3 both use the plural.
        val numberOfRecords: String =
            if (numberOfOrders == 1) {
                getString(R.string.pending_number_of_orders_pended_singular)
            } else {
                getString(R.string.pending_number_of_orders_pended_plural)
            }

        // The chosen string resource must contain a placeholder that accepts an Int. For example,
        // a count of 3 fills the plural text with 3.
        val message = String.format(
                numberOfRecords,
                numberOfOrders
            )
        val banner = NotificationBanner.Builder()
        banner.setMessage(message)
        banner.setDismissable(true)
        banner.setBackgroundColorRes(R.color.transplant_status_on_list)
        banner.setDuration(0)
        showPeekBar(banner)
    }

    fun loadArguments() {
        val args = this.arguments
        if (args != null)
        {
            patientMasterId = args.getString("patient_master_id")
            modalityTypeId = args.getInt("modality_type_id")
            episodeOfCare = args.getParcelable("episode_of_care")
        }
    }

    fun openOrderPropertyDialog(
        orderProperty: EditablePropertyItem,
        displayOrderDelayAlert: Boolean
    ) {
        // Copying into locals lets the null checks smart-cast these mutable properties.
        val patientMasterId = patientMasterId
        val episodeOfCare = episodeOfCare

        if (patientMasterId != null && episodeOfCare != null)
        {
            val dialog = PendOrderWeightDialog.Factory.newInstance(
                    patientMasterId,
                    episodeOfCare.episodeOfCareID as String,
                    orderProperty,
                    displayOrderDelayAlert
                )
            // This fragment is set as the listener, so the dialog's callbacks, including
            // onPropertyEdited, come back here.
            dialog.show(childFragmentManager, getTag())
            dialog.setListener(this)
        }
    }

    override fun onPropertyEdited(
        key: String,
        value: String,
        orderProperty: EditablePropertyItem,
        displayOrderDelayAlert: Boolean
    ) {
        // When patientMasterId is null, no warning dialog appears. The dialog's callback reopens
        // the property dialog with the same item and delay flag.
        patientMasterId?.let { patientMasterId ->
            val dialog = OrderStatusWarningDialog.Factory.newInstance(
                    patientMasterId,
                    key,
                    value
                ) { openOrderPropertyDialog(orderProperty, displayOrderDelayAlert) }
            dialog.show(childFragmentManager, getTag())
            dialog.setListener(this)
        }
    }
}
