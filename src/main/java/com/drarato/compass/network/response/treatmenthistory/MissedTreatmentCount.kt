/*
 * Missed-treatment counters and last missed date, each set independently of the others.
 */
package com.drarato.compass.network.response.treatmenthistory

class MissedTreatmentCount {
    var lastMissedTreatmentDate: String? = null
    var treatmentsMissed30Days = 0
    var treatmentsMissed60Days = 0
}
