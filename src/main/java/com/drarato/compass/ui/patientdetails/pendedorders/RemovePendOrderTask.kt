/*
 * Use case that clears a patient's pended orders at one location: buildUseCase wraps the API call
 * for the IDs in values with handleSingle and an error mapper typed to RemovePendOrderResponse.
 */
package com.drarato.compass.ui.patientdetails.pendedorders

import com.drarato.compass.application.performance.PerformanceTracker
import com.drarato.compass.network.ProviderHubAPI
import com.drarato.compass.network.response.patientdetail.RemovePendOrderResponse
import com.drarato.compass.ui.BaseUseCase
import io.reactivex.rxjava3.core.Single

class RemovePendOrderTask(
    performanceTracker: PerformanceTracker,
    api: ProviderHubAPI
) : BaseUseCase<RemovePendOrderTask.RemovePendOrderValues, RemovePendOrderResponse>(
    performanceTracker, api
) {
    /**
     * Assign this before buildUseCase, or reading it throws UninitializedPropertyAccessException.
     */
    lateinit var values: RemovePendOrderValues

    fun buildUseCase(): Single<RemovePendOrderResponse> {
        return handleSingle(
            apiService.clearPendedOrders(values.patientMasterId, values.locationMasterID),
            ErrorResponseMapper(
                RemovePendOrderResponse::class.java
            )
        )
    }

    class RemovePendOrderValues(
        val patientMasterId: String, val locationMasterID: Int
    ) : RequestValues
}
