package com.drarato.compass.ui.orders.unsigned.search

import com.drarato.compass.application.performance.PerformanceTracker
import com.drarato.compass.network.ProviderHubAPI
import com.drarato.compass.network.response.orders.UnsignedOrderResponse
import com.drarato.compass.ui.BaseUseCase
import io.reactivex.rxjava3.core.Observable

/**
 * Loads the provider's unsigned orders; it takes no request values.
 */
class UnsignedOrderUseCase(performanceTracker: PerformanceTracker, api: ProviderHubAPI) :
    BaseUseCase<BaseUseCase.RequestValues, UnsignedOrderResponse>(performanceTracker, api) {

    fun execute(): Observable<UnsignedOrderResponse> {
        return handleObservable(
            apiService.getUnsignedOrder(),
            ErrorResponseMapper(UnsignedOrderResponse::class.java)
        )
    }
}
