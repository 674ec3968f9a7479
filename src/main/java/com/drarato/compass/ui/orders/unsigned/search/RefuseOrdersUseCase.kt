package com.drarato.compass.ui.orders.unsigned.search

import com.drarato.compass.application.performance.PerformanceTracker
import com.drarato.compass.network.ProviderHubAPI
import com.drarato.compass.network.request.RefuseOrdersRequest
import com.drarato.compass.network.response.orders.RefuseOrdersResponse
import com.drarato.compass.ui.BaseUseCase
import io.reactivex.rxjava3.core.Single

/**
 * Refuses the orders of the request set in RefuseRequestValues, with its reason.
 */
class RefuseOrdersUseCase(performanceTracker: PerformanceTracker, api: ProviderHubAPI) :
    BaseUseCase<RefuseOrdersUseCase.RefuseRequestValues, RefuseOrdersResponse>(performanceTracker, api) {

    fun execute(): Single<RefuseOrdersResponse> {
        return handleSingle(
            apiService.refuseOrders(requestValues.request),
            ErrorResponseMapper(RefuseOrdersResponse::class.java)
        )
    }

    class RefuseRequestValues(val request: RefuseOrdersRequest) : RequestValues
}
