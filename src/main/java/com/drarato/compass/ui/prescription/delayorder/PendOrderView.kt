/*
 * Extends RequestView with pend-order outcomes: a finished count, a pended count, or a key-value
 * error tied to the edited order property.
 */
package com.drarato.compass.ui.prescription.delayorder

import com.drarato.compass.ui.RequestView
import com.drarato.compass.ui.summarydetails.fluid.editableOrderProperty.EditablePropertyItem

interface PendOrderView : RequestView {

  fun showFinishedCount(finishedCount: Int)

  fun showPendedCount(pendedCount: Int)

  fun showOrderError(key: String, value: String, orderProperty: EditablePropertyItem)
}
