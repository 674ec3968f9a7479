/*
 * Fetches PD access details for one patient and episode of care. buildObservable copies the
 * request values and calls getPdPatientDetailsAccess with the patient master ID and
 * episode-of-care ID, then returns the Single passed through handleSingle with an error mapper for
 * PdAccessDetailsResponse.
 */
package com.drarato.compass.ui.patientdetails.requests

import com.drarato.compass.application.performance.PerformanceTracker
import com.drarato.compass.network.ProviderHubAPI
import com.drarato.compass.network.response.patientdetail.AccessDetailsSitesResponse
import com.drarato.compass.network.response.patientdetail.PdAccessDetailsResponse
import com.drarato.compass.ui.BaseUseCase
import com.drarato.compass.ui.BaseUseCase.ErrorResponseMapper
import io.reactivex.rxjava3.core.Single

class PdAccessDetailsRequest constructor(performanceTracker: PerformanceTracker, api: ProviderHubAPI) : BaseUseCase<PdAccessDetailsRequest.PdAccessDetailsValues, PdAccessDetailsResponse>(performanceTracker, api) {

    /**
     * Assigned only inside buildObservable, so reading it before the first call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var values: PdAccessDetailsValues

    fun buildObservable(): Single<PdAccessDetailsResponse> {
        this.values = this.requestValues

        val observable = api.getPdPatientDetailsAccess(values.patientMasterID, values.episodeOfCareID)
        return handleSingle(observable, ErrorResponseMapper(PdAccessDetailsResponse::class.java))
    }

    class PdAccessDetailsValues(val patientMasterID: String, val episodeOfCareID: String) : BaseUseCase.RequestValues
}
