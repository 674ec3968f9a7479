/*
 * Use case that marks a location as a favourite for a provider. The API Single goes through the
 * base class's handleSingle with an error mapper built for the same add/remove response type.
 */
package com.drarato.compass.ui.dashboard.requests

import com.drarato.compass.application.performance.PerformanceTracker
import com.drarato.compass.network.ProviderHubAPI
import com.drarato.compass.network.response.dashboard.AddRemoveFavoriteLocationResponse
import com.drarato.compass.ui.BaseUseCase
import io.reactivex.rxjava3.core.Single

class AddFavoriteRequest(performanceTracker: PerformanceTracker, api: ProviderHubAPI) :
    BaseUseCase<AddFavoriteRequest.AddFavoriteValues, AddRemoveFavoriteLocationResponse>(
        performanceTracker,
        api
    ) {

    lateinit var values: AddFavoriteValues

    class AddFavoriteValues(val locationMasterID: Int, val providerMasterID: Int) : BaseUseCase.RequestValues

    /**
     * Copies requestValues into the public values field before building the call, so callers can
     * read which ids were sent. Both ids go to addFavoriteLocation in this order.
     */
    fun buildRequest(): Single<AddRemoveFavoriteLocationResponse> {
        values = requestValues
        val response = apiService.addFavoriteLocation(values.locationMasterID, values.providerMasterID)
        return handleSingle(response, BaseUseCase.ErrorResponseMapper(AddRemoveFavoriteLocationResponse::class.java))
    }
}
