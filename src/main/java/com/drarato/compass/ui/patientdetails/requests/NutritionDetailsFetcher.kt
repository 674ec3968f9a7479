/*
 * Fetches nutrition details for one patient and episode of care as a Single of
 * NutritionDetailsResponse. createObservable stores requestValues in a field, then passes the
 * patient ID before the episode-of-care ID. Both are Strings, so swapping them would compile
 * silently. Errors go through handleSingle with a mapper for the same response type.
 */
package com.drarato.compass.ui.patientdetails.requests

import com.drarato.compass.application.performance.PerformanceTracker
import com.drarato.compass.network.ProviderHubAPI
import com.drarato.compass.network.response.patientdetail.NutritionDetailsResponse
import com.drarato.compass.ui.BaseUseCase
import io.reactivex.rxjava3.core.Single

class NutritionDetailsFetcher(performanceTracker: PerformanceTracker,
                              api: ProviderHubAPI)
    : BaseUseCase<NutritionDetailsFetcher.NutritionDetailsValues, NutritionDetailsResponse>(performanceTracker, api) {

    private lateinit var values: NutritionDetailsValues

    fun createObservable(): Single<NutritionDetailsResponse> {
        values = requestValues
        return apiService.getNutritionDetails(
            values.patientMasterID,
            values.episodeOfCareID)
            .handleSingle(ErrorResponseMapper(NutritionDetailsResponse::class.java))
    }

    class NutritionDetailsValues(val patientMasterID: String,
                                 val episodeOfCareID: String) : RequestValues
}
