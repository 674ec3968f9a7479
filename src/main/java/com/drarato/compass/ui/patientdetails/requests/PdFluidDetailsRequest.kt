/*
 * Fetches PD fluid details for one patient and episode of care. buildObservable copies the request
 * values and calls getPdFluidDetails with both IDs, then returns the Single passed through
 * handleSingle with an error mapper for PdFluidDetailsResponse.
 */
package com.drarato.compass.ui.patientdetails.requests

import com.drarato.compass.application.performance.PerformanceTracker
import com.drarato.compass.network.ProviderHubAPI
import com.drarato.compass.network.response.patientdetail.PdFluidDetailsResponse
import com.drarato.compass.ui.BaseUseCase
import com.drarato.compass.ui.BaseUseCase.ErrorResponseMapper
import io.reactivex.rxjava3.core.Single

class PdFluidDetailsRequest constructor(performanceTracker: PerformanceTracker, api: ProviderHubAPI) : BaseUseCase<PdFluidDetailsRequest.PdFluidDetailsValues, PdFluidDetailsResponse>(performanceTracker, api) {

    /**
     * Assigned only inside buildObservable, so reading it before the first call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var values: PdFluidDetailsValues

    fun buildObservable(): Single<PdFluidDetailsResponse> {
        this.values = this.requestValues

        val observable = api.getPdFluidDetails(values.patientMasterID, values.episodeOfCareID)
        return handleSingle(observable, ErrorResponseMapper(PdFluidDetailsResponse::class.java))
    }

    class PdFluidDetailsValues(val patientMasterID: String, val episodeOfCareID: String) : BaseUseCase.RequestValues
}
