/*
 * Builds the request that loads a patient's pended orders for one location. buildRequest passes
 * the patient and location IDs to getPendedOrders and routes the Single through handleSingle with
 * an ErrorResponseMapper for PendedOrdersResponse.
 */
package com.drarato.compass.ui.patientdetails.pendedorders

import com.drarato.compass.application.performance.PerformanceTracker
import com.drarato.compass.network.ProviderHubAPI
import com.drarato.compass.network.response.patientdetail.PendedOrdersResponse
import com.drarato.compass.ui.BaseUseCase
import io.reactivex.rxjava3.core.Single

/**
 * @class FetchPendedOrdersTask
 * @description Use-case for fetching pended orders from network
 */
class FetchPendedOrdersTask constructor(
    performanceTracker: PerformanceTracker,
    api: ProviderHubAPI
) : BaseUseCase<FetchPendedOrdersTask.PendedOrdersParams, PendedOrdersResponse>(performanceTracker, api) {

    /**
     * Must be assigned before buildRequest is called, or reading it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var values: PendedOrdersParams

    fun buildRequest(): Single<PendedOrdersResponse> {
        return apiService.getPendedOrders(
            values.patientMasterID,
            values.locationMasterID
        ).handleSingle(ErrorResponseMapper(PendedOrdersResponse::class.java))
    }

    // Request values
    class PendedOrdersParams constructor(
        val patientMasterID: String,
        val locationMasterID: Int
    ) : RequestValues
}
