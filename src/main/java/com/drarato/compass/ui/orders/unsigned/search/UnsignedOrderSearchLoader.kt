/*
 * Sends the request held in its SearchParams to the unsigned-orders search endpoint. The Retrofit
 * Single goes through BaseUseCase.handleSingle, with an error mapper built on
 * UnsignedOrderResponse. requestValues is read on each call, so the caller sets parameters before
 * calling loadUnsignedOrders.
 */
package com.drarato.compass.ui.orders.unsigned.search

import com.drarato.compass.application.performance.PerformanceTracker
import com.drarato.compass.network.ProviderHubAPI
import com.drarato.compass.network.request.SearchUnsignedOrdersRequest
import com.drarato.compass.network.response.orders.UnsignedOrderResponse
import com.drarato.compass.ui.BaseUseCase
import io.reactivex.rxjava3.core.Single
import retrofit2.Response

open class UnsignedOrderSearchLoader(
    performanceTracker: PerformanceTracker,
    api: ProviderHubAPI
) : BaseUseCase<UnsignedOrderSearchLoader.SearchParams, UnsignedOrderResponse>(performanceTracker, api) {

    /**
     * Holds the parameters of the latest call and is overwritten on every load.
     */
    private lateinit var values: SearchParams

    open fun loadUnsignedOrders(): Single<UnsignedOrderResponse> {
        values = requestValues
        val single: Single<Response<UnsignedOrderResponse>> =
            apiService.searchUnsignedOrders(values.request)

        return handleSingle(single, BaseUseCase.ErrorResponseMapper(UnsignedOrderResponse::class.java))
    }

    /**
     * Wraps the search request body so it can serve as BaseUseCase request values.
     */
    class SearchParams(val request: SearchUnsignedOrdersRequest)
        : BaseUseCase.RequestValues
}
