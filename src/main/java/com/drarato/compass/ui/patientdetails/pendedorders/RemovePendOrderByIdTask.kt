/*
 * Builds the request that removes one pended order for a patient and location. buildRequest passes
 * the patient ID, location ID and order ID to removePendedOrder and routes the Single through
 * handleSingle with an ErrorResponseMapper for RemovePendOrderResponse.
 */
package com.drarato.compass.ui.patientdetails.pendedorders

import com.drarato.compass.application.performance.PerformanceTracker
import com.drarato.compass.network.ProviderHubAPI
import com.drarato.compass.network.response.patientdetail.RemovePendOrderResponse
import com.drarato.compass.ui.BaseUseCase
import io.reactivex.rxjava3.core.Single

class RemovePendOrderByIdTask constructor(
    performanceTracker: PerformanceTracker,
    api: ProviderHubAPI
) : BaseUseCase<RemovePendOrderByIdTask.RemovePendOrderParams, RemovePendOrderResponse>(performanceTracker, api) {

    /**
     * Must be assigned before buildRequest is called, or reading it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var values: RemovePendOrderParams

    fun buildRequest(): Single<RemovePendOrderResponse> {
        return apiService.removePendedOrder(
            values.patientMasterId,
            values.locationMasterId,
            values.orderId
        ).handleSingle(ErrorResponseMapper(RemovePendOrderResponse::class.java))
    }

    class RemovePendOrderParams constructor(
        val patientMasterId: String,
        val locationMasterId: Int,
        val orderId: Int
    ) : RequestValues
}
