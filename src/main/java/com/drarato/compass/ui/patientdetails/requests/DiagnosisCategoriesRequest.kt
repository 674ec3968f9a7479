/*
 * Loads diagnosis categories for one care ID. buildObservable reads careId straight from the base
 * use case's requestValues, keeping no local copy, and calls getDiagnosisCategoriesInfo, then
 * hands the Single to handleSingle with an error mapper for DiagnosisCategoriesResponse.
 */
package com.drarato.compass.ui.patientdetails.requests

import com.drarato.compass.application.performance.PerformanceTracker
import com.drarato.compass.network.ProviderHubAPI
import com.drarato.compass.network.response.patientdetail.DiagnosisCategoriesResponse
import com.drarato.compass.ui.BaseUseCase
import com.drarato.compass.ui.BaseUseCase.ErrorResponseMapper
import io.reactivex.rxjava3.core.Single

class DiagnosisCategoriesRequest constructor(performanceTracker: PerformanceTracker, api: ProviderHubAPI) : BaseUseCase<DiagnosisCategoriesRequest.DiagnosisCategoriesValues, DiagnosisCategoriesResponse>(performanceTracker, api) {

    fun buildObservable(): Single<DiagnosisCategoriesResponse> {
        val observable = api.getDiagnosisCategoriesInfo(requestValues.careId)
        return handleSingle(observable, ErrorResponseMapper(DiagnosisCategoriesResponse::class.java))
    }

    /**
     * careId is the only input and goes to the API unchanged.
     */
    class DiagnosisCategoriesValues(val careId: String) : BaseUseCase.RequestValues
}
