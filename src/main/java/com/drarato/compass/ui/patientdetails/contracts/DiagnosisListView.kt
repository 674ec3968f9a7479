/*
 * Contract for a screen that receives and displays a list of diagnosis response objects.
 */
package com.drarato.compass.ui.patientdetails.contracts

import com.drarato.compass.network.response.patientdetail.DiagnosisResponseObject
import com.drarato.compass.ui.RequestView

interface DiagnosisListView :RequestView {
    fun showDiagnoses(diagnoses: List<DiagnosisResponseObject>)
}
