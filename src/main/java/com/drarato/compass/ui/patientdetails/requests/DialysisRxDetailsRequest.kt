/*
 * Fetches dialysis Rx details for a patient, an episode of care and a modality type.
 * buildObservable copies the request values into a local field and calls getDialysisRxDetails with
 * all three, then returns the Single passed through handleSingle with an error mapper for
 * DialysisRxDetailsResponse.
 */
package com.drarato.compass.ui.patientdetails.requests

import com.drarato.compass.application.performance.PerformanceTracker
import com.drarato.compass.network.ProviderHubAPI
import com.drarato.compass.network.response.patientdetail.DialysisRxDetailsResponse
import com.drarato.compass.ui.BaseUseCase
import com.drarato.compass.ui.BaseUseCase.ErrorResponseMapper
import io.reactivex.rxjava3.core.Single

class DialysisRxDetailsRequest constructor(performanceTracker: PerformanceTracker, api: ProviderHubAPI) : BaseUseCase<DialysisRxDetailsRequest.DialysisRxDetailsValues, DialysisRxDetailsResponse>(performanceTracker, api) {

    /**
     * Set on each buildObservable call, so access before the first call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var values: DialysisRxDetailsRequest.DialysisRxDetailsValues

    fun buildObservable(): Single<DialysisRxDetailsResponse> {
        this.values = this.requestValues

        val observable = api.getDialysisRxDetails(values.patientMasterID, values.episodeOfCareID, values.modalityTypeId)
        return handleSingle(observable, ErrorResponseMapper(DialysisRxDetailsResponse::class.java))
    }

    /**
     * modalityTypeId is an Int, unlike the two String IDs, and goes to the API as the third
     * argument.
     */
    class DialysisRxDetailsValues(val patientMasterID: String, val episodeOfCareID: String, val modalityTypeId: Int) : BaseUseCase.RequestValues
}
