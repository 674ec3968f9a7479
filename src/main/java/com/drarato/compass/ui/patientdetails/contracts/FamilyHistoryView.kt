/*
 * Contract for a family history screen: shows an untyped history list and reports an entry,
 * possibly null, as updated or added.
 */
package com.drarato.compass.ui.patientdetails.contracts

import com.drarato.compass.network.response.patientdetail.PatientHistoriesResponse
import com.drarato.compass.ui.RequestView

interface FamilyHistoryView :RequestView {
    fun showHistoryList(history: List<Any>)
    fun showFamilyHistoryUpdated(value: PatientHistoriesResponse.FamilyHistory?)
    fun showFamilyHistoryAdded(value: PatientHistoriesResponse.FamilyHistory?)
}
