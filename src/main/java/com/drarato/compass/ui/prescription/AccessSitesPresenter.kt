/*
 * Declares the presenter contract for loading access sites for one patient, episode of care and
 * modality.
 */
package com.drarato.compass.ui.prescription

import com.drarato.compass.ui.RequestPresenter

interface AccessSitesPresenter : RequestPresenter.Listener {
    fun getPatientDetailsAccess(patientMasterId: String, episodeOfCareId: String, modalityTypeId: Int)
}
