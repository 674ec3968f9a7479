/*
 * Callbacks that submit an order property with a weight in kilograms for a patient episode, either
 * pending it or pending and finishing it, plus a loading toggle.
 */
package com.drarato.compass.ui.prescription.delayorder

import com.drarato.compass.ui.summarydetails.fluid.editableOrderProperty.EditablePropertyItem

interface EditableOrderListener {
  fun submitPendAndFinish(
    patientMasterId: String,
    episodeOfCareId: String,
    orderProperty: EditablePropertyItem,
    weightKg: Float,
  )

  fun submitPendOrder(
    patientMasterId: String,
    episodeOfCareId: String,
    orderProperty: EditablePropertyItem,
    weightKg: Float,
  )

  fun setLoading(loading: Boolean)
}
