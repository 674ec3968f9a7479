/*
 * Searches additional diagnoses for a visit date and a search term. buildObservable takes the
 * values held by the BaseUseCase and calls searchAdditionalDiagnoses on ProviderHubAPI, then
 * passes the resulting Single to handleSingle with an error mapper for
 * AdditionalDiagnosesResponse.
 */
package com.drarato.compass.ui.patientdetails.requests

import com.drarato.compass.application.performance.PerformanceTracker
import com.drarato.compass.network.ProviderHubAPI
import com.drarato.compass.network.response.patientdetail.AdditionalDiagnosesResponse
import com.drarato.compass.ui.BaseUseCase
import com.drarato.compass.ui.BaseUseCase.ErrorResponseMapper
import io.reactivex.rxjava3.core.Single

/**
 * To get the Additional Diagnoses
 */
class AdditionalDiagnosesSearchRequest  constructor(performanceTracker: PerformanceTracker, api: ProviderHubAPI) : BaseUseCase<AdditionalDiagnosesSearchRequest.AdditionalDiagnosesValues, AdditionalDiagnosesResponse>(performanceTracker, api) {

    /**
     * Assigned only inside buildObservable, so reading it before the first call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var values: AdditionalDiagnosesValues

    fun buildObservable(): Single<AdditionalDiagnosesResponse> {

        // Refreshed on every build, so a later call picks up any newer request values.
        this.values = this.requestValues

        val observable = api.searchAdditionalDiagnoses(values.visitDate, values.term)
        return handleSingle(observable, ErrorResponseMapper(AdditionalDiagnosesResponse::class.java))
    }

    class AdditionalDiagnosesValues(val visitDate: String,val term : String) : BaseUseCase.RequestValues
}
