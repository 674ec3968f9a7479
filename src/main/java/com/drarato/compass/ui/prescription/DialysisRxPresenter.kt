/*
 * Contract for requesting a dialysis prescription by patient, episode and modality, with retry
 * callbacks.
 */
package com.drarato.compass.ui.prescription

import com.drarato.compass.ui.RequestPresenter

interface DialysisRxPresenter : RequestPresenter.Listener {
    fun getDialysisRxDetails(patientMasterID: String, episodeOfCareId: String, modalityTypeId: Int)
}
