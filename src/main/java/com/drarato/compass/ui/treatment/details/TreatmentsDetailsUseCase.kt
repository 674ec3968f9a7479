/*
 * Fetches treatment details for one patient from the API as a Single, reading the patient id from
 * requestValues, which the caller must set before calling execute.
 */
package com.drarato.compass.ui.treatment.details

import com.drarato.compass.application.performance.PerformanceTracker
import com.drarato.compass.network.ProviderHubAPI
import com.drarato.compass.network.response.patientdetail.TreatmentsDetailsResponse
import com.drarato.compass.ui.BaseUseCase
import io.reactivex.rxjava3.core.Single

class TreatmentsDetailsUseCase(performanceTracker: PerformanceTracker, api: ProviderHubAPI) :
    BaseUseCase<TreatmentsDetailsUseCase.TreatmentsDetailsParams, TreatmentsDetailsResponse>(performanceTracker, api) {
    private lateinit var values: TreatmentsDetailsParams
    fun execute(): Single<TreatmentsDetailsResponse> {
        // requestValues is copied when execute runs, so a value set afterwards affects only the
        // next call.
        values = requestValues
        val treatmentsDetails = apiService.getTreatmentsDetails(values.patientMasterID)
        return handleSingle(treatmentsDetails, ErrorResponseMapper(TreatmentsDetailsResponse::class.java))
    }

    /**
     * Carries the single patientMasterID path value for the request.
     */
    class TreatmentsDetailsParams(val patientMasterID: String) : RequestValues
}
