/*
 * Request listener that can also ask for PD access details, given the patient master and care ids.
 */
package com.drarato.compass.ui.prescription

import com.drarato.compass.ui.RequestPresenter

interface PdAccessCallback : RequestPresenter.Listener {
    fun getPdPatientDetailsAccess(patientMasterId: String, patientCareId: String)
}
