/*
 * Contract for a hospitalisation screen: shows a summary or a none state and patient details,
 * hides details, confirms a save and closes.
 */
package com.drarato.compass.ui.patientdetails.contracts

import com.drarato.compass.network.response.hospitalisationlist.HospitalisationSummary
import com.drarato.compass.ui.RequestView

interface HospitalisationView :RequestView {
    fun showHospitalisation(hospitalisation: HospitalisationSummary)
    fun showNoHospitalisation()
    fun showPatientDetails(patientName: String, dob: String, sex: String, isSelfResponse:Boolean?)
    fun hideDetails()
    fun showSaved()
    fun close()
}
