/*
 * Open mutable holder for one set of access, prescription, blood pressure, weight and timing
 * values, used as the element type of both ReturnObject lists and as the base of
 * ChairsideTreatments. Numeric fields default to 0 and most others to null, so an unset number
 * reads as 0 rather than null.
 */
package com.drarato.compass.network.response.treatmenthistory

open class PriorAverages {
    var accessFlow = 0
    var accessLocation: String? = null
    var accessLocationTypeID: String? = null
    var accessPlacementDate: String? = null
    var accessType: String? = null
    var actualTreatmentTime: String? = null
    var averageDeliveredBFR = 0
    var averageDeliveredDFR = 0
    /**
     * cacheHeader and cacheHeaderID are assigned separately; nothing here keeps the ID equal to
     * cacheHeader's id, which is an Int while this is a Long.
     */
    var cacheHeader: CacheHeader? = null
    var cacheHeaderID: Long = 0
    var dialysate: String? = null
    var dialysisRxBicarbonate: String? = null
    var dialysisRxCalcium: String? = null
    var dialysisRxDextrose: String? = null
    var dialysisRxMagnesium: String? = null
    var dialysisRxPotassium: String? = null
    var dialysisRxSodium: String? = null
    var dialyzer: String? = null
    var edw = 0
    var edwDeviation = 0
    var edwDeviationOutOfRange = false
    var fluidRemoved = 0
    var hoursOn: Long = 0
    var isCurrentlyDialyzing = false
    var meanKECN = 0
    var missedTreatment = false
    var missedTreatmentCount: MissedTreatmentCount? = null
    var modality: String? = null
    var orderedBFR: String? = null
    var orderedDFR: String? = null
    /**
     * Each blood pressure is kept both as a String and as separate systolic and diastolic Ints,
     * and the class never derives one from the other.
     */
    var postSittingBloodPressure: String? = null
    var postSittingDiastolicBloodPressure = 0
    var postSittingSystolicBloodPressure = 0
    var postStandingBloodPressure: String? = null
    var postStandingDiastolicBloodPressure = 0
    var postStandingSystolicBloodPressure = 0
    var postWeight = 0
    var preSittingBloodPressure: String? = null
    var preSittingDiastolicBloodPressure = 0
    var preSittingSystolicBloodPressure = 0
    var preStandingBloodPressure: String? = null
    var preStandingDiastolicBloodPressure = 0
    var preStandingSystolicBloodPressure = 0
    var preWeight = 0
    var prescribedTreatmentTime: String? = null
    var priorMissedTreatments: String? = null
    var remainingTreatmentTime: RemainingTreatmentTime? = null
    var spktV = 0
    var treatmentDate: String? = null
    var ultraFiltrationRate = 0
    var weightChange = 0
}
