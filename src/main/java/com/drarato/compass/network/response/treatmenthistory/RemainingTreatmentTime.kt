/*
 * Remaining time is split into hours and minutes, both defaulting to 0.
 */
package com.drarato.compass.network.response.treatmenthistory

class RemainingTreatmentTime {
    var hours = 0
    var minutes = 0
}
