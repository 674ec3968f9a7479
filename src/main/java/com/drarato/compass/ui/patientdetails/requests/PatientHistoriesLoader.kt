/*
 * Builds a Single that fetches a patient's histories by master ID. The Single is wrapped by the
 * base class's handleSingle with an error mapper typed to PatientHistoriesResponse.
 */
package com.drarato.compass.ui.patientdetails.requests

import com.drarato.compass.application.performance.PerformanceTracker
import com.drarato.compass.network.ProviderHubAPI
import com.drarato.compass.network.response.patientdetail.PatientHistoriesResponse
import com.drarato.compass.ui.BaseUseCase
import io.reactivex.rxjava3.core.Single

class PatientHistoriesLoader(
        performanceTracker: PerformanceTracker,
        api: ProviderHubAPI
)
    : BaseUseCase<PatientHistoriesLoader.Params, PatientHistoriesResponse>(performanceTracker, api) {

    /**
     * This is public and lateinit, so reading it before it is set, here by createRequest, throws
     * UninitializedPropertyAccessException.
     */
    lateinit var values: Params

    fun createRequest(): Single<PatientHistoriesResponse> {
        values = requestValues

        return handleSingle(
                api.getPatientHistories(values.patientMasterId),
                ErrorResponseMapper(PatientHistoriesResponse::class.java)
        )
    }

    class Params(val patientMasterId: String) : RequestValues
}
