/*
 * Holds one treatment-history entry with every value as a nullable String except
 * hasLowTreatmentTime; fields that PriorAverages keeps as Int, such as edw or postWeight, must be
 * parsed here before any arithmetic.
 */
package com.drarato.compass.network.response.treatmenthistory

class TreatmentReturnObject {
    var actualTreatmentTime: String? = null
    var averageDeliveredBFR: String? = null
    var clinicID: String? = null
    var edw: String? = null
    var edwDeviation: String? = null
    var fluidRemoved: String? = null
    var hasLowTreatmentTime = false
    var meanKECN: String? = null
    var postSittingBloodPressure: String? = null
    var postStandingBloodPressure: String? = null
    var postWeight: String? = null
    var preSittingBloodPressure: String? = null
    var preStandingBloodPressure: String? = null
    var preWeight: String? = null
    var prescribedTreatmentTime: String? = null
    var treatmentDate: String? = null
}
