/*
 * Fetches medication information for a patient, filtered by a medication type and a care ID, as a
 * Single of MedicationResponse. createObservable first copies requestValues into a field, then
 * passes the patient ID, the type and the care ID in that order. The order matters because all
 * three are Strings, so a swap would still compile.
 */
package com.drarato.compass.ui.patientdetails.requests

import com.drarato.compass.application.performance.PerformanceTracker
import com.drarato.compass.network.ProviderHubAPI
import com.drarato.compass.network.response.patientdetail.MedicationResponse
import com.drarato.compass.ui.BaseUseCase
import io.reactivex.rxjava3.core.Single

class MedicationInfoFetcher(performanceTracker: PerformanceTracker,
                            api: ProviderHubAPI)
    : BaseUseCase<MedicationInfoFetcher.MedicationInfoValues, MedicationResponse>(performanceTracker, api) {

    private lateinit var values: MedicationInfoValues

    fun createObservable(): Single<MedicationResponse> {
        values = requestValues
        return apiService.getMedicationInfo(
            values.patientMasterId,
            values.medicationType,
            values.careId)
            .handleSingle(ErrorResponseMapper(MedicationResponse::class.java))
    }

    class MedicationInfoValues(val patientMasterId: String,
                               val medicationType: String,
                               val careId: String) : RequestValues
}
