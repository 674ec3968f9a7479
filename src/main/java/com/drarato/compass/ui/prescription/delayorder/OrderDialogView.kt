/*
 * Contract for an order dialog that is shown on a possibly null activity and can be dismissed.
 */
package com.drarato.compass.ui.prescription.delayorder

import androidx.fragment.app.FragmentActivity

interface OrderDialogView {

    fun showDialog(activity: FragmentActivity?)

    fun dismiss()
}
