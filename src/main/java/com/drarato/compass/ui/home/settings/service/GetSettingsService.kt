/*
 * Wraps the API's settings request as a use case that emits a PrescriptionResponse and takes no
 * request values.
 */
package com.drarato.compass.ui.home.settings.service

import com.drarato.compass.application.performance.PerformanceTracker
import com.drarato.compass.network.ProviderHubAPI
import com.drarato.compass.network.response.prescription.PrescriptionResponse
import com.drarato.compass.ui.BaseUseCase
import io.reactivex.rxjava3.core.Observable

class GetSettingsService(performanceTracker: PerformanceTracker, api: ProviderHubAPI) :
    BaseUseCase<BaseUseCase.RequestValues, PrescriptionResponse>(performanceTracker, api) {

    /**
     * Needs no parameters, so it can run without setting requestValues; error handling is left to
     * handleObservable, with a mapper typed to PrescriptionResponse.
     */
    fun createCall(): Observable<PrescriptionResponse> {
        return handleObservable(
            apiService.settings,
            ErrorResponseMapper(PrescriptionResponse::class.java)
        )
    }
}
