/*
 * Asks ProviderHubAPI whether the more frequent dialysis form of one document is valid,
 * identifying the document by a Long id. buildObservable needs requestValues set first and hands
 * the call to handleSingle with an error mapper for ValidateMoreFrequentDialysisResponse.
 */
package com.drarato.compass.ui.notes.task

import com.drarato.compass.application.performance.PerformanceTracker
import com.drarato.compass.network.ProviderHubAPI
import com.drarato.compass.network.response.notes.ValidateMoreFrequentDialysisResponse
import com.drarato.compass.ui.BaseUseCase
import io.reactivex.rxjava3.core.Single

/**
 * An async task to get validity status for more frequent dialysis form
 * {@link ValidateMoreFrequentDialysisResponse}
 */
class ValidateMoreFrequentDialysisUseCase(
    performanceTracker: PerformanceTracker,
    api: ProviderHubAPI
) : BaseUseCase<ValidateMoreFrequentDialysisUseCase.RequestValues, ValidateMoreFrequentDialysisResponse>(performanceTracker, api) {

    class RequestValues(val documentId: Long) : BaseUseCase.RequestValues

    fun buildObservable(): Single<ValidateMoreFrequentDialysisResponse> {
        // The document id is the only value sent with the request.
        val api = apiService.validateMoreFrequentDialysis(requestValues.documentId)
        return handleSingle(api, BaseUseCase.ErrorResponseMapper(ValidateMoreFrequentDialysisResponse::class.java))
    }
}
