/*
 * Fetches fluid details for one patient as a Single of HdFluidDetailsResponse. createObservable
 * stores the current requestValues in a field, calls getHdFluidDetails with the patient ID alone,
 * and passes the result through handleSingle with an error mapper for the same response type.
 */
package com.drarato.compass.ui.patientdetails.requests

import com.drarato.compass.application.performance.PerformanceTracker
import com.drarato.compass.network.ProviderHubAPI
import com.drarato.compass.network.response.patientdetail.HdFluidDetailsResponse
import com.drarato.compass.ui.BaseUseCase
import io.reactivex.rxjava3.core.Single

class HdFluidDetailsFetcher(performanceTracker: PerformanceTracker,
                            api: ProviderHubAPI)
    : BaseUseCase<HdFluidDetailsFetcher.HdFluidDetailsValues, HdFluidDetailsResponse>(performanceTracker, api) {

    private lateinit var values: HdFluidDetailsValues

    fun createObservable(): Single<HdFluidDetailsResponse> {
        values = requestValues
        return apiService.getHdFluidDetails(values.patientMasterID)
            .handleSingle(ErrorResponseMapper(HdFluidDetailsResponse::class.java))
    }

    class HdFluidDetailsValues(val patientMasterID: String) : RequestValues
}
