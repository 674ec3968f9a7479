/*
 * Submits a problem-list resolution for a care ID and patient. buildObservable reads careId,
 * patientMasterId and the ResolveProblemListRequest body straight from requestValues and calls
 * submitResolveProblemList in that order. It then returns the Single passed through handleSingle
 * with an error mapper for ResolveProblemListResponse.
 */
package com.drarato.compass.ui.patientdetails.requests

import com.drarato.compass.application.performance.PerformanceTracker
import com.drarato.compass.network.ProviderHubAPI
import com.drarato.compass.network.request.ResolveProblemListRequest
import com.drarato.compass.network.response.patientdetail.ResolveProblemListResponse
import com.drarato.compass.ui.BaseUseCase
import com.drarato.compass.ui.BaseUseCase.ErrorResponseMapper
import io.reactivex.rxjava3.core.Single

class ResolveProblemListSubmitRequest constructor(performanceTracker: PerformanceTracker, api: ProviderHubAPI) : BaseUseCase<ResolveProblemListSubmitRequest.ResolveProblemListValues, ResolveProblemListResponse>(performanceTracker, api) {

    fun buildObservable(): Single<ResolveProblemListResponse> {
        val observable = api.submitResolveProblemList(requestValues.careId, requestValues.patientMasterId, requestValues.resolveProblemListRequest)
        return handleSingle(observable, ErrorResponseMapper(ResolveProblemListResponse::class.java))
    }

    /**
     * The care ID comes before the patient ID here, and both are String, so the compiler does not
     * catch the two being swapped in a constructor call.
     */
    class ResolveProblemListValues(val careId: String,
                                   val patientMasterId: String,
                                   val resolveProblemListRequest: ResolveProblemListRequest) : BaseUseCase.RequestValues
}
