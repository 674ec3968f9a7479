/*
 * Checks order status for a patient at a location, under a care ID and an editable property, as a
 * Single of ValidateOrdersResponse. Because values is public, other code can read the inputs of
 * the most recent call. Reading it before the first call throws, since it is lateinit. Results
 * pass through handleSingle with a matching error mapper.
 */
package com.drarato.compass.ui.patientdetails.requests

import com.drarato.compass.application.performance.PerformanceTracker
import com.drarato.compass.network.ProviderHubAPI
import com.drarato.compass.network.response.patientdetail.ValidateOrdersResponse
import com.drarato.compass.ui.BaseUseCase
import io.reactivex.rxjava3.core.Single

class ValidateOrdersFetcher(
    performanceTracker: PerformanceTracker,
    api: ProviderHubAPI
) : BaseUseCase<ValidateOrdersFetcher.ValidateOrdersValues, ValidateOrdersResponse>(performanceTracker, api) {

    /**
     * Taken from requestValues on every createObservable call.
     */
    lateinit var values: ValidateOrdersValues

    fun createObservable(): Single<ValidateOrdersResponse> {
        values = requestValues
        return apiService.getOrdersStatus(
            values.patientMasterID,
            values.locationMasterID,
            values.careId,
            values.editablePropertyId
        ).handleSingle(ErrorResponseMapper(ValidateOrdersResponse::class.java))
    }

    /**
     * Two Int IDs sit between two String IDs, so swapping either same-typed pair would still
     * compile.
     */
    class ValidateOrdersValues(
        val patientMasterID: String,
        val locationMasterID: Int,
        val careId: String,
        val editablePropertyId: Int
    ) : RequestValues
}
