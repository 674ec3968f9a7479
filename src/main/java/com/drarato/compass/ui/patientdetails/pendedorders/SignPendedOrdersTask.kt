/*
 * Use case that signs a patient's pended orders: buildUseCase sends the request body from values
 * for that patient ID through the API, wrapped by handleSingle with an error mapper typed to
 * SignPendedOrdersResponse.
 */
package com.drarato.compass.ui.patientdetails.pendedorders

import com.drarato.compass.application.performance.PerformanceTracker
import com.drarato.compass.network.ProviderHubAPI
import com.drarato.compass.network.request.SignPendedOrdersRequest
import com.drarato.compass.network.response.patientdetail.SignPendedOrdersResponse
import com.drarato.compass.ui.BaseUseCase
import io.reactivex.rxjava3.core.Single

class SignPendedOrdersTask(
    performanceTracker: PerformanceTracker,
    api: ProviderHubAPI
) : BaseUseCase<SignPendedOrdersTask.SignPendedOrdersValues, SignPendedOrdersResponse>(
    performanceTracker, api
) {
    /**
     * Set this before each buildUseCase call, because it is read when the Single is built and so
     * the latest assignment decides the patient and request.
     */
    lateinit var values: SignPendedOrdersValues

    fun buildUseCase(): Single<SignPendedOrdersResponse> {
        return handleSingle(
            apiService.signPendedOrders(values.patientMasterID,
                values.signPendedOrdersRequest),
            ErrorResponseMapper(
                SignPendedOrdersResponse::class.java
            )
        )
    }

    class SignPendedOrdersValues(
        val patientMasterID: String, val signPendedOrdersRequest: SignPendedOrdersRequest
    ) : RequestValues
}
