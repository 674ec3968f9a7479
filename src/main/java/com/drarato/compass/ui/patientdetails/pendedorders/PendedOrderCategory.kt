/*
 * Holds only the display name of a pended-order category header.
 */
package com.drarato.compass.ui.patientdetails.pendedorders

class PendedOrderCategory(
    val name: String
)
