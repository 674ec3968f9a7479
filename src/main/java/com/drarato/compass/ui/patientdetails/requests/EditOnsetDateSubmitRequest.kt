/*
 * Submits an edited onset date for a care ID and patient. buildObservable sends the
 * EditOnsetDateRequest body through submitEditOnsetDate and returns the result through
 * handleCompletable, so callers receive only completion or an error and never a response value.
 */
package com.drarato.compass.ui.patientdetails.requests

import com.drarato.compass.application.performance.PerformanceTracker
import com.drarato.compass.network.ProviderHubAPI
import com.drarato.compass.network.request.EditOnsetDateRequest
import com.drarato.compass.network.response.patientdetail.EditOnsetDateResponse
import com.drarato.compass.ui.BaseUseCase
import io.reactivex.rxjava3.core.Completable

/**
 * EditOnsetDateResponse appears only as the generic result type, and buildObservable never
 * produces one.
 */
class EditOnsetDateSubmitRequest constructor(performanceTracker: PerformanceTracker, api: ProviderHubAPI) : BaseUseCase<EditOnsetDateSubmitRequest.EditOnsetDateValues, EditOnsetDateResponse>(performanceTracker, api) {

    fun buildObservable(): Completable {
        val observable = api.submitEditOnsetDate(requestValues.careId, requestValues.patientMasterId, requestValues.editOnsetDateRequest)
        return handleCompletable(observable)
    }

    class EditOnsetDateValues(val careId: String,
                              val patientMasterId: String,
                              val editOnsetDateRequest: EditOnsetDateRequest) : BaseUseCase.RequestValues
}
