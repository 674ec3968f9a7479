/*
 * Contract for a diagnoses editing screen: shows additional diagnoses, empty or no-diagnosis
 * states and name suggestions, toggles saving, and reports a successful save.
 */
package com.drarato.compass.ui.patientdetails.contracts

import com.drarato.compass.ui.RequestView
import com.drarato.compass.ui.patientdetails.model.AdditionalDiagnosesItem

interface DiagnosesView :RequestView{
    fun showAdditionalDiagnoses(additionalDiagnoses: List<AdditionalDiagnosesItem>)
    fun showEmptyState()
    fun showNoDiagnoses()
    fun showDiagnosisNames(suggestions: List<String>)
    fun setSaveEnabled(enabled:Boolean)

    fun onSaveSuccess()
}
