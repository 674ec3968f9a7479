/*
 * Describes one hospital stay with its dates, duration and diagnoses.
 */
package com.drarato.compass.network.response.hospitalisationlist

import com.google.gson.annotations.SerializedName
import com.squareup.moshi.Json

class HospitalisationSummary {
    var admissionDates: String? = null

    var diagnoses: List<Diagnosis>? = null

    var duration: String? = null

    /**
     * Gson and Moshi annotations both map the key fhirResourceID here.
     */
    @SerializedName("fhirResourceID")
    @Json(name = "fhirResourceID")
    var fhirResourceId: String? = null
}
