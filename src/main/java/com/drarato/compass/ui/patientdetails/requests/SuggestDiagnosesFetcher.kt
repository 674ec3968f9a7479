/*
 * Asks the API for additional-diagnosis suggestions that match a search term and returns them as a
 * Single of SuggestDiagnosesResponse. createObservable copies requestValues into a field and sends
 * the term unchanged, with no trimming or empty check here, then applies handleSingle with a
 * matching error mapper.
 */
package com.drarato.compass.ui.patientdetails.requests

import com.drarato.compass.application.performance.PerformanceTracker
import com.drarato.compass.network.ProviderHubAPI
import com.drarato.compass.network.response.patientdetail.SuggestDiagnosesResponse
import com.drarato.compass.ui.BaseUseCase
import io.reactivex.rxjava3.core.Single

class SuggestDiagnosesFetcher(performanceTracker: PerformanceTracker,
                              api: ProviderHubAPI)
    : BaseUseCase<SuggestDiagnosesFetcher.SuggestDiagnosesValues, SuggestDiagnosesResponse>(performanceTracker, api) {

    private lateinit var values: SuggestDiagnosesValues

    fun createObservable(): Single<SuggestDiagnosesResponse> {
        values = requestValues
        return apiService.suggestAdditionalDiagnoses(values.term)
            .handleSingle(ErrorResponseMapper(SuggestDiagnosesResponse::class.java))
    }

    class SuggestDiagnosesValues(val term: String): RequestValues
}
