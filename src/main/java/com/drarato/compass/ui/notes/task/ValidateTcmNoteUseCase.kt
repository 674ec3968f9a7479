/*
 * Validates the TCM note of one document through ProviderHubAPI, returning a Single of
 * ValidateTcmNoteResponse. The document id comes from requestValues, which must be set before
 * buildObservable. Errors pass through handleSingle with a mapper for the response class.
 */
package com.drarato.compass.ui.notes.task

import com.drarato.compass.application.performance.PerformanceTracker
import com.drarato.compass.network.ProviderHubAPI
import com.drarato.compass.network.response.notes.ValidateTcmNoteResponse
import com.drarato.compass.ui.BaseUseCase
import io.reactivex.rxjava3.core.Single

class ValidateTcmNoteUseCase(
    performanceTracker: PerformanceTracker,
    api: ProviderHubAPI
) : BaseUseCase<ValidateTcmNoteUseCase.RequestValues, ValidateTcmNoteResponse>(performanceTracker, api) {

    class RequestValues(val documentId: Long) : BaseUseCase.RequestValues

    fun buildObservable(): Single<ValidateTcmNoteResponse> {
        val api = apiService.validateTcmNote(requestValues.documentId)
        return handleSingle(api, BaseUseCase.ErrorResponseMapper(ValidateTcmNoteResponse::class.java))
    }
}
