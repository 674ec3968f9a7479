/*
 * Submits a void request for a patient's problem list under a care ID and reports only completion
 * or failure. The base class is typed with CompassResponse, but createObservable returns a
 * Completable via handleCompletable, so no response body reaches the caller. It reads
 * requestValues directly and passes the care ID, then the patient ID, then the request body.
 */
package com.drarato.compass.ui.patientdetails.requests

import com.drarato.compass.application.performance.PerformanceTracker
import com.drarato.compass.network.ProviderHubAPI
import com.drarato.compass.network.request.VoidProblemListRequest
import com.drarato.compass.network.response.CompassResponse
import com.drarato.compass.ui.BaseUseCase
import io.reactivex.rxjava3.core.Completable

class VoidProblemListSubmitter(performanceTracker: PerformanceTracker,
                               api: ProviderHubAPI
) : BaseUseCase<VoidProblemListSubmitter.VoidProblemListValues, CompassResponse>(performanceTracker, api) {

    fun createObservable(): Completable {
        return apiService.submitVoidProblemList(
            requestValues.careId,
            requestValues.patientMasterId,
            requestValues.voidProblemListRequest
        ).handleCompletable()
    }

    class VoidProblemListValues(val careId: String,
                                val patientMasterId: String,
                                val voidProblemListRequest: VoidProblemListRequest) : RequestValues
}
