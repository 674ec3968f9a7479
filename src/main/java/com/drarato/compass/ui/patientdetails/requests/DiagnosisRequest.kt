/*
 * Loads diagnosis information for a patient within one care ID. buildObservable reads
 * patientMasterID and careId directly from requestValues and calls getDiagnosisInfo in that order,
 * then returns the Single passed through handleSingle with an error mapper for DiagnosisResponse.
 */
package com.drarato.compass.ui.patientdetails.requests

import com.drarato.compass.application.performance.PerformanceTracker
import com.drarato.compass.network.ProviderHubAPI
import com.drarato.compass.network.response.patientdetail.DiagnosisResponse
import com.drarato.compass.ui.BaseUseCase
import com.drarato.compass.ui.BaseUseCase.ErrorResponseMapper
import io.reactivex.rxjava3.core.Single

class DiagnosisRequest constructor(performanceTracker: PerformanceTracker, api: ProviderHubAPI) : BaseUseCase<DiagnosisRequest.DiagnosisValues, DiagnosisResponse>(performanceTracker, api) {

    fun buildObservable(): Single<DiagnosisResponse> {
        val observable = api.getDiagnosisInfo(requestValues.patientMasterID, requestValues.careId)
        return handleSingle(observable, ErrorResponseMapper(DiagnosisResponse::class.java))
    }

    class DiagnosisValues(val patientMasterID: String, val careId: String) : BaseUseCase.RequestValues
}
