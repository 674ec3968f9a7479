/*
 * Loads medication-management content for a patient identified by MRN and a location string, as a
 * Single of ManageMedsErxResponse. createObservable reads both values straight from requestValues
 * without storing them. It then applies handleSingle with an error mapper for the same response
 * class.
 */
package com.drarato.compass.ui.patientdetails.requests

import com.drarato.compass.application.performance.PerformanceTracker
import com.drarato.compass.network.ProviderHubAPI
import com.drarato.compass.network.response.onboarding.ManageMedsErxResponse
import com.drarato.compass.ui.BaseUseCase
import io.reactivex.rxjava3.core.Single

class ManageMedsErxFetcher(performanceTracker: PerformanceTracker,
                           api: ProviderHubAPI)
    : BaseUseCase<ManageMedsErxFetcher.ManageMedsErxValues, ManageMedsErxResponse>(performanceTracker, api) {

    fun createObservable(): Single<ManageMedsErxResponse> {
        return apiService.getMedsContent(requestValues.patientMRN,
            requestValues.location)
            .handleSingle(ErrorResponseMapper(ManageMedsErxResponse::class.java))
    }

    class ManageMedsErxValues(val patientMRN: String,
                              val location: String) : RequestValues
}
