/*
 * A request view for delay orders that adds a way to close its dialog.
 */
package com.drarato.compass.ui.prescription.delayorder

import com.drarato.compass.ui.RequestView

interface DelayOrderView : RequestView {
    fun dismissDialog()
}
