/*
 * Wraps the API's getPendingErxContent call for the location in requestValues, passing it through
 * handleSingle with an error mapper for PendingErxResponse. requestValues must be set before
 * execute is called.
 */
package com.drarato.compass.ui.home.pendingErx

import com.drarato.compass.application.performance.PerformanceTracker
import com.drarato.compass.network.ProviderHubAPI
import com.drarato.compass.network.response.onboarding.PendingErxResponse
import com.drarato.compass.ui.BaseUseCase
import io.reactivex.rxjava3.core.Single

class PendingErxUseCase(
    performanceTracker: PerformanceTracker,
    api: ProviderHubAPI
): BaseUseCase<PendingErxUseCase.LocationRequestValues, PendingErxResponse>(performanceTracker, api) {

    fun execute(): Single<PendingErxResponse> {
        return handleSingle(apiService.getPendingErxContent(requestValues.location), BaseUseCase.ErrorResponseMapper(
            PendingErxResponse::class.java
        ))
    }

    /**
     * Carries the location id string sent to the API.
     */
    class LocationRequestValues(val location: String): BaseUseCase.RequestValues

}
