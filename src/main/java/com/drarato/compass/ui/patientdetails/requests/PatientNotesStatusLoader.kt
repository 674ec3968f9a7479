/*
 * Builds a Single for the status of a patient's available notes, keyed by patient, modality and
 * episode of care. createRequest stores the inherited requestValues in values, then passes the API
 * call and a PatientNotesStatusResponse error mapper to handleSingle.
 */
package com.drarato.compass.ui.patientdetails.requests

import com.drarato.compass.application.performance.PerformanceTracker
import com.drarato.compass.network.ProviderHubAPI
import com.drarato.compass.network.response.notes.PatientNotesStatusResponse
import com.drarato.compass.ui.BaseUseCase
import io.reactivex.rxjava3.core.Single

class PatientNotesStatusLoader(
        performanceTracker: PerformanceTracker,
        api: ProviderHubAPI
)
    : BaseUseCase<PatientNotesStatusLoader.Params, PatientNotesStatusResponse>(performanceTracker, api) {

    private lateinit var values: Params

    fun createRequest(): Single<PatientNotesStatusResponse> {
        values = requestValues

        // The API takes modalityTypeId before episodeOfCareId, the reverse of the Params order.
        // Both are Strings, so swapping them here would still compile.
        return handleSingle(
                api.getPatientAvailableNotesStatus(
                        values.patientMasterId,
                        values.modalityTypeId,
                        values.episodeOfCareId
                ),
                ErrorResponseMapper(PatientNotesStatusResponse::class.java)
        )
    }

    class Params(
            val patientMasterId: String,
            val modalityTypeId: String,
            val episodeOfCareId: String
    ) : RequestValues
}
