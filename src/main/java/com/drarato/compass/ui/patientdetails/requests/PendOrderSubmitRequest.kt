/*
 * Submits a pend order for a patient and episode of care. buildObservable copies the request
 * values and sends both IDs with the PendOrderRequest body to pendOrder, then returns the Single
 * passed through handleSingle with an error mapper for PendOrderResponse.
 */
package com.drarato.compass.ui.patientdetails.requests

import com.drarato.compass.application.performance.PerformanceTracker
import com.drarato.compass.network.ProviderHubAPI
import com.drarato.compass.network.request.PendOrderRequest
import com.drarato.compass.network.response.patientdetail.PendOrderResponse
import com.drarato.compass.ui.BaseUseCase
import com.drarato.compass.ui.BaseUseCase.ErrorResponseMapper
import io.reactivex.rxjava3.core.Single

class PendOrderSubmitRequest constructor(performanceTracker: PerformanceTracker, api: ProviderHubAPI) : BaseUseCase<PendOrderSubmitRequest.PendOrderSubmitValues, PendOrderResponse>(performanceTracker, api) {

    /**
     * Assigned only inside buildObservable, so reading it before the first call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var values: PendOrderSubmitValues

    fun buildObservable(): Single<PendOrderResponse> {
        this.values = this.requestValues

        val observable = api.pendOrder(values.patientMasterID, values.episodeOfCareID, values.pendOrderRequest)
        return handleSingle(observable, ErrorResponseMapper(PendOrderResponse::class.java))
    }

    /**
     * The PendOrderRequest body is forwarded unchanged as the third argument.
     */
    class PendOrderSubmitValues(val patientMasterID: String, val episodeOfCareID: String, val pendOrderRequest: PendOrderRequest) : BaseUseCase.RequestValues
}
