package com.drarato.compass.ui.clinical.treatment.pd

import com.drarato.compass.application.performance.PerformanceTracker
import com.drarato.compass.network.ProviderHubAPI
import com.drarato.compass.network.response.patientdetail.PdTreatmentsDetailsResponse
import com.drarato.compass.ui.BaseUseCase
import io.reactivex.rxjava3.core.Single

/**
 * Loads a patient's peritoneal dialysis treatments.
 */
class PdTreatmentsFetcher(performanceTracker: PerformanceTracker, api: ProviderHubAPI) :
    BaseUseCase<PdTreatmentsFetcher.Params, PdTreatmentsDetailsResponse>(performanceTracker, api) {

    fun execute(): Single<PdTreatmentsDetailsResponse> {
        return handleSingle(
            apiService.getPdTreatmentsDetails(requestValues.patientMasterID),
            ErrorResponseMapper(PdTreatmentsDetailsResponse::class.java)
        )
    }

    class Params(val patientMasterID: String) : RequestValues
}
