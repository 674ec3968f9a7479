/*
 * Builds the request for a patient's access sites as an RxJava Observable. Params carries the
 * patient, episode-of-care and modality identifiers. createRequest copies the inherited
 * requestValues into values, then gives the API stream and an error mapper to the base class's
 * handleObservable.
 */
package com.drarato.compass.ui.patientdetails.requests

import com.drarato.compass.application.performance.PerformanceTracker
import com.drarato.compass.network.ProviderHubAPI
import com.drarato.compass.network.response.patientdetail.AccessDetailsSitesResponse
import com.drarato.compass.ui.BaseUseCase
import io.reactivex.rxjava3.core.Observable

class AccessDetailsSitesLoader(
        performanceTracker: PerformanceTracker,
        api: ProviderHubAPI
)
    : BaseUseCase<AccessDetailsSitesLoader.Params, AccessDetailsSitesResponse>(performanceTracker, api) {

    private lateinit var values: Params

    fun createRequest(): Observable<AccessDetailsSitesResponse> {
        values = requestValues

        // The three identifiers go to getPatientDetailsAccess in the same order they are declared
        // in Params, so the argument order here follows the Params order.
        return handleObservable(
                api.getPatientDetailsAccess(
                        values.patientMasterID,
                        values.episodeOfCareID,
                        values.modalityTypeId
                ),
                ErrorResponseMapper(AccessDetailsSitesResponse::class.java)
        )
    }

    class Params(
            val patientMasterID: String,
            val episodeOfCareID: String,
            val modalityTypeId: Int
    ) : RequestValues
}
