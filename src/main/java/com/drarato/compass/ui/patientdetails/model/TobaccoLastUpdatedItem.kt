/*
 * Holds the date text for the tobacco last-updated entry.
 */
package com.drarato.compass.ui.patientdetails.model

class TobaccoLastUpdatedItem(val dateValue: String)
