package com.drarato.compass.ui.prescription

import com.drarato.compass.ui.request.RequestListener

/**
 * A request listener that can also fetch PD access details using a patient master id and a care
 * id.
 */
interface PdAccessCallback : RequestListener {
    fun getPdPatientDetailsAccess(patientMasterId: String, patientCareId: String)
}
