package com.drarato.compass.ui.orders.unsigned.search

import com.drarato.compass.application.performance.PerformanceTracker
import com.drarato.compass.network.ProviderHubAPI
import com.drarato.compass.network.response.orders.SignOrderResponse
import com.drarato.compass.ui.BaseUseCase
import io.reactivex.rxjava3.core.Observable

/**
 * Signs the orders whose ids are set in SignParams.
 */
class SignOrderUseCase(performanceTracker: PerformanceTracker, api: ProviderHubAPI) :
    BaseUseCase<SignOrderUseCase.SignParams, SignOrderResponse>(performanceTracker, api) {

    fun execute(): Observable<SignOrderResponse> {
        return handleObservable(
            apiService.signOrder(requestValues.orderIds),
            ErrorResponseMapper(SignOrderResponse::class.java)
        )
    }

    class SignParams(val orderIds: List<String?>) : RequestValues
}
