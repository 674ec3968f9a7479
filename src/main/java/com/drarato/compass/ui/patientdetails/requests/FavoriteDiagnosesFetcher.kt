/*
 * Loads a provider's favorite diagnoses as a Single, reusing AdditionalDiagnosesResponse as its
 * result type. createObservable copies requestValues into a field, sends only the provider ID,
 * then applies handleSingle with an error mapper built for that same response class.
 */
package com.drarato.compass.ui.patientdetails.requests

import com.drarato.compass.application.performance.PerformanceTracker
import com.drarato.compass.network.ProviderHubAPI
import com.drarato.compass.network.response.patientdetail.AdditionalDiagnosesResponse
import com.drarato.compass.ui.BaseUseCase
import io.reactivex.rxjava3.core.Single

class FavoriteDiagnosesFetcher(performanceTracker: PerformanceTracker,
                               api: ProviderHubAPI)
    : BaseUseCase<FavoriteDiagnosesFetcher.FavoriteDiagnosesValues, AdditionalDiagnosesResponse>(performanceTracker, api) {

    private lateinit var values: FavoriteDiagnosesValues

    fun createObservable(): Single<AdditionalDiagnosesResponse> {
        values = requestValues
        return apiService.getFavoriteDiagnoses(values.providerMasterId)
            .handleSingle(ErrorResponseMapper(AdditionalDiagnosesResponse::class.java))
    }

    /**
     * Unlike the patient-keyed fetchers in this package, the key here is a numeric Long provider
     * ID rather than a String.
     */
    class FavoriteDiagnosesValues(val providerMasterId: Long): RequestValues
}
