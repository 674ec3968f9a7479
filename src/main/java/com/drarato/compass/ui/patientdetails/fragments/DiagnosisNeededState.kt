/*
 * Lets a caller read and set whether a diagnosis is required.
 */
package com.drarato.compass.ui.patientdetails.fragments

interface DiagnosisNeededState {
    fun isNeeded(): Boolean
    fun setNeeded(needed: Boolean)
}
