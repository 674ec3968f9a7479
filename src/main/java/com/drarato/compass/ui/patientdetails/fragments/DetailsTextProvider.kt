/*
 * Declares a contract for objects that expose a read-only details string.
 */
package com.drarato.compass.ui.patientdetails.fragments

interface DetailsTextProvider {
    val detailsText: String
}
