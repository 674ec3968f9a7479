/*
 * Contract for a screen that displays a list of additional diagnoses and can stop its loading
 * indicator.
 */
package com.drarato.compass.ui.patientdetails.contracts

import com.drarato.compass.ui.RequestView
import com.drarato.compass.ui.patientdetails.model.AdditionalDiagnosesItem

interface AdditionalDiagnosesView :RequestView{
    fun showAdditionalDiagnosesList(additionalDiagnoses: List<AdditionalDiagnosesItem>)
    fun hideLoading()
}
