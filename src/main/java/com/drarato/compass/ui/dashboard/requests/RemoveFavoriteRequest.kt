/*
 * Use case that removes a location from a provider's favourites. It mirrors the add request and
 * returns the same add/remove response type through handleSingle.
 */
package com.drarato.compass.ui.dashboard.requests

import com.drarato.compass.application.performance.PerformanceTracker
import com.drarato.compass.network.ProviderHubAPI
import com.drarato.compass.network.response.dashboard.AddRemoveFavoriteLocationResponse
import com.drarato.compass.ui.BaseUseCase
import io.reactivex.rxjava3.core.Single

class RemoveFavoriteRequest(performanceTracker: PerformanceTracker, api: ProviderHubAPI) :
    BaseUseCase<RemoveFavoriteRequest.RemoveFavoriteValues, AddRemoveFavoriteLocationResponse>(
        performanceTracker,
        api
    ) {

    lateinit var values: RemoveFavoriteValues

    class RemoveFavoriteValues(val locationMasterID: Int, val providerMasterID: Int) : BaseUseCase.RequestValues

    /**
     * Copies requestValues into the public values field first. Both ids then go to
     * removeFavoriteLocation, location id before provider id.
     */
    fun buildRequest(): Single<AddRemoveFavoriteLocationResponse> {
        values = requestValues
        val response = apiService.removeFavoriteLocation(values.locationMasterID, values.providerMasterID)
        return handleSingle(response, BaseUseCase.ErrorResponseMapper(AddRemoveFavoriteLocationResponse::class.java))
    }
}
