/*
 * Contract for a screen whose only extra call shows patient alerts.
 */
package com.drarato.compass.ui.patientdetails.contracts

import com.drarato.compass.ui.RequestView

interface PatientAlertsView :RequestView{

    fun showAlerts()

}
