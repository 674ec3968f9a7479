/*
 * Both lists hold PriorAverages, so averages and treatments share one shape.
 */
package com.drarato.compass.network.response.treatmenthistory

class ReturnObject {
    var priorAverages: List<PriorAverages>? = null
    var priorTreatments: List<PriorAverages>? = null
}
